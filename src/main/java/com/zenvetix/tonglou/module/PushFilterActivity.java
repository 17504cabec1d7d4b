/*
 * Routes an incoming push message, passed in as a JSON string, to the dialog or screen that
 * matches its numeric type. onCreate decodes the message and uses the foreground flag to pick one
 * of two handlers. The foreground handler mostly shows an alert whose button runs a carpool query
 * and then opens a detail or publish screen. The background handler opens a screen either directly
 * or after a query. Each handler returns whether the activity can finish at once; false means an
 * open dialog now decides when it ends, through the shared keepOpenOnDismiss flag, dismissListener
 * and cancelListener.
 */
package com.zenvetix.tonglou.module;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zenvetix.tonglou.app.IPushMessageNames;
import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.app.push.PushMessage;
import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.bean.NewsBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.BadgeMananger;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.module.carpool.demand.DemandWaitQiangDanActivity;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.module.share.ShareObject;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.news.GetNewsByIdRequest;
import com.zenvetix.tonglou.network.news.GetNewsByIdResponse;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.List;

/**
 * The activity ends through finish() on several paths: a null or unreadable message, a handler
 * returning true, a back key, a cancel button, a successful query callback, or a dialog dismissal
 * with no pending query.
 */
public class PushFilterActivity extends CommonActivity implements IPushMessageNames
{
    /**
     * Intent extra key for a boolean that selects the foreground handler; onCreate treats a
     * missing value as true.
     */
    public final static String KEY_B_IS_FOREGROUND = "KEY_B_IS_FOREGROUND";
    /**
     * Intent extra key for the push message as a JSON string, which onCreate decodes back into a
     * PushMessage.
     */
    public final static String KEY_O_PUSH_MESSAGE = "KEY_O_PUSH_MESSAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // Defaults to true, so an intent that lacks the flag is handled as a foreground push.
            boolean isForeground = getIntent().getBooleanExtra(KEY_B_IS_FOREGROUND, true);
            String jsonString = getIntent().getStringExtra(KEY_O_PUSH_MESSAGE);

            // A missing extra, or JSON that yields no object, gives null and the activity ends
            // without showing anything; any exception thrown while parsing or handling lands in
            // the catch below and also ends it.
            PushMessage pushMessage = JsonUtil.fromJsonString(jsonString, PushMessage.class);
            if (pushMessage == null)
            {
                finish();
            }
            else
            {
                // A handler returns true when it leaves nothing on screen; false keeps the
                // activity alive under a dialog whose listeners will finish it later.
                if (isForeground)
                {
                    if (handleForeground(pushMessage))
                    {
                        finish();
                    }
                }
                else
                {
                    if (handleBackground(pushMessage))
                    {
                        finish();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back ends the activity directly instead of running the superclass's default back
        // handling.
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = false;

        // Consumes the release of the back key by finishing; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            handled = true;
        }
        else
        {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean handled = false;

        // Intercepts back events, both press and release, before they reach onKeyUp or
        // onBackPressed, so finish may run on the press and again on the release of one back key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            finish();
            handled = true;
        }
        else
        {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    /**
     * Shows the in-app reaction to a push while the app is in front, switching on the message
     * type. It returns false for the types that open an alert (67, 69, 39, 66, 68), so the
     * dialog's listeners own the activity's lifetime, and true for the rest, so onCreate finishes
     * at once. The retry buttons on network errors call this method again with the same message,
     * which repeats the whole case, including any badge update or notification it posts.
     */
    private boolean handleForeground(final PushMessage message)
    {
        boolean handled = true;

        switch (message.getType())
        {
        case 67:
        case 69:
        {
            // The demand id comes from payload key dmdid and is parsed with 0 as the fallback
            // argument; the query below runs with whatever value comes back.
            final String demandId = message.getPayload().get("dmdid");

            final long id = DataUtil.parseLongFromString(demandId, 0l);

            // The positive button sets keepOpenOnDismiss, so dismissListener leaves the activity
            // running while the demand is fetched; the negative button finishes through
            // cancelListener.
            ViewUtil.showAlert(getActivity(), null, message.getAlert(), "抢单", "取消",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            // Must be set before the dismiss that follows this click, because
                            // dismissListener reads the flag and then clears it.
                            PushFilterActivity.this.keepOpenOnDismiss = true;
                            PushFilterActivity.this.showLoading();

                            CarpoolManager.getInstance().queryDemandByDemandId(PushFilterActivity.this.getActivity(),
                                    id,
                                    new AbstractManager.INetworkDataListener<CarpoolDemandBean>()
                                    {
                                        @Override
                                        public void actionFinish(final boolean success, final CarpoolDemandBean data,
                                                final HttpResponse httpResponse)
                                        {
                                            // The loading indicator is hidden on both outcomes,
                                            // before either the navigation or the error dialog.
                                            PushFilterActivity.this.hideLoading();

                                            if (success)
                                            {
                                                // On success this opens the QiangDan detail screen
                                                // for the fetched demand and then ends this
                                                // activity, whose work is done.
                                                FlowUtil.startQiangDanDetail(PushFilterActivity.this.getActivity(), data);
                                                PushFilterActivity.this.finish();
                                            }
                                            else
                                            {
                                                //失败处理
                                                ViewUtil.showNetworkError(PushFilterActivity.this.getActivity(),
                                                        httpResponse, new DialogInterface.OnClickListener()
                                                        {
                                                            // Retry re-enters handleForeground, which shows the
                                                            // original alert again rather than repeating only
                                                            // the query; the cancel button finishes.
                                                            @Override
                                                            public void onClick(final DialogInterface dialog,
                                                                    final int which)
                                                            {
                                                                //重试
                                                                PushFilterActivity.this.handleForeground(message);
                                                            }
                                                        }, cancelListener);
                                            }
                                        }
                                    });
                        }
                    }, cancelListener, dismissListener, false, false);

            // A dialog is now open, so onCreate must not finish yet.
            handled = false;
        }
            break;

        case 39:

            handled = false;

            // Posts the order update notification with no payload, then shows a one-button alert;
            // pressing that button runs cancelListener and dismissing runs dismissListener, and
            // either one finishes.
            NotificationCenter.getInstance().postNotification("NOTIFICATION_CARPOOL_ORDER_UPDATE", null);

            ViewUtil.showAlert(getActivity(), null, message.getAlert(), "我知道了", null, cancelListener, null,
                    dismissListener, false, false);

            break;

        case 66:

            // Sets the passenger order badge count to 1 rather than adding to it, and redraws the
            // badges before any dialog is shown.
            BadgeMananger.getInstance().setCarpoolPassengerOrderBadgeCount(1);
            BadgeMananger.getInstance().updateBadges();

            //更新乘客订单
            NotificationCenter.getInstance().postNotification("NOTIFICATION_CARPOOL_ORDER_UPDATE", null);

            final String orderId = message.getPayload().get("orid");
            final long orderID = DataUtil.parseLongFromString(orderId, 0l);

            //上一个页面是否为等待抢单页面
            boolean isWaitQiangDanDisplay = false;
            // Checks the entry before the last in the running list, but only when the list holds
            // more than two names. For example, with [A, DemandWaitQiangDanActivity,
            // PushFilterActivity] the size of 3 passes, index 1 contains the simple class name,
            // and the one-button alert is used. With exactly two names the check is skipped and
            // the two-button alert is used.
            List<String> runningActivityNames = MainApplication.getInstance().getRunningActivityNames();
            if (runningActivityNames != null && runningActivityNames.size() > 2)
            {
                String preActivityName = runningActivityNames.get(runningActivityNames.size() - 2);
                if (preActivityName.contains(DemandWaitQiangDanActivity.class.getSimpleName()))
                {
                    isWaitQiangDanDisplay = true;
                }
            }

            if (isWaitQiangDanDisplay)
            {
                // Only a pay button is offered here, with no second button; its click sets
                // keepOpenOnDismiss so the order query can complete before the activity closes.
                ViewUtil.showAlert(getActivity(), null, message.getAlert(), "现在支付", null,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which)
                            {
                                //现在支付
                                PushFilterActivity.this.keepOpenOnDismiss = true;
                                PushFilterActivity.this.showLoading();

                                CarpoolManager.getInstance().queryOrder(PushFilterActivity.this.getActivity(), orderID,
                                        new AbstractManager.INetworkDataListener<CarpoolOrderBean>()
                                        {
                                            @Override
                                            public void actionFinish(final boolean success, final CarpoolOrderBean data,
                                                    final HttpResponse httpResponse)
                                            {
                                                PushFilterActivity.this.hideLoading();

                                                // On success the order detail opens and this
                                                // activity ends; on failure the network error dialog
                                                // offers retry, which re-runs this whole case, or
                                                // cancel.
                                                if (success)
                                                {
                                                    FlowUtil.startOrderDetail(PushFilterActivity.this.getActivity(),
                                                            data);
                                                    PushFilterActivity.this.finish();
                                                }
                                                else
                                                {
                                                    //失败处理
                                                    ViewUtil.showNetworkError(PushFilterActivity.this.getActivity(),
                                                            httpResponse, new DialogInterface.OnClickListener()
                                                            {
                                                                @Override
                                                                public void onClick(final DialogInterface dialog,
                                                                        final int which)
                                                                {
                                                                    //重试
                                                                    PushFilterActivity.this.handleForeground(message);
                                                                }
                                                            }, cancelListener);
                                                }
                                            }
                                        });
                            }
                        }, null, dismissListener, false, false);
            }
            else
            {
                // Away from the wait screen, the alert adds a second button that finishes through
                // cancelListener; the pay button runs the same order query as above.
                ViewUtil.showAlert(getActivity(), null, message.getAlert(), "现在支付", "我知道了",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which)
                            {
                                //现在支付
                                PushFilterActivity.this.showLoading();

                                CarpoolManager.getInstance().queryOrder(PushFilterActivity.this.getActivity(), orderID,
                                        new AbstractManager.INetworkDataListener<CarpoolOrderBean>()
                                        {
                                            @Override
                                            public void actionFinish(final boolean success, final CarpoolOrderBean data,
                                                    final HttpResponse httpResponse)
                                            {
                                                PushFilterActivity.this.hideLoading();

                                                if (success)
                                                {
                                                    FlowUtil.startOrderDetail(PushFilterActivity.this.getActivity(),
                                                            data);
                                                    PushFilterActivity.this.finish();
                                                }
                                                else
                                                {
                                                    //失败处理
                                                    ViewUtil.showNetworkError(PushFilterActivity.this.getActivity(),
                                                            httpResponse, new DialogInterface.OnClickListener()
                                                            {
                                                                @Override
                                                                public void onClick(final DialogInterface dialog,
                                                                        final int which)
                                                                {
                                                                    //重试
                                                                    PushFilterActivity.this.handleForeground(message);
                                                                }
                                                            }, cancelListener);
                                                }
                                            }
                                        });
                            }
                        }, cancelListener, dismissListener, false, false);
            }

            // Both branches leave a dialog open, so finishing is left to its listeners.
            handled = false;

            break;

        // These types only post the order update notification; handled stays true, so onCreate
        // finishes straight away with no dialog.
        case 48:
        case 63:
        case 64:

            //更新乘客订单
            NotificationCenter.getInstance().postNotification("NOTIFICATION_CARPOOL_ORDER_UPDATE", null);

            break;

        case 68:
        {
            // Reads three payload keys: dmdid for the query, type to choose the publish screen,
            // and desc, which becomes the alert text in place of the message's own alert.
            final String demandId = message.getPayload().get("dmdid");
            final String demandType = message.getPayload().get("type");
            final String demandDescribe = message.getPayload().get("desc");

            final long id = DataUtil.parseLongFromString(demandId, 0l);
            ViewUtil.showAlert(getActivity(), null, demandDescribe, "预约", "取消",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            PushFilterActivity.this.showLoading();

                            CarpoolManager.getInstance().queryDemandByDemandId(PushFilterActivity.this.getActivity(),
                                    id,
                                    new AbstractManager.INetworkDataListener<CarpoolDemandBean>()
                                    {
                                        @Override
                                        public void actionFinish(final boolean success, final CarpoolDemandBean data,
                                                final HttpResponse httpResponse)
                                        {
                                            PushFilterActivity.this.hideLoading();
                                            if (success)
                                            {
                                                // WORK and HOME both open the work-and-home publish
                                                // screen with the fetched demand, and TEMP opens the
                                                // general publish screen with type TEMP. Any other
                                                // type opens nothing, and the activity finishes
                                                // after the checks in every case.
                                                if (demandType.equals("WORK"))
                                                {
                                                    FlowUtil.startPublishDemandWorkAndHomeWithData(PushFilterActivity.this.getActivity(), data);
                                                }
                                                if (demandType.equals("HOME"))
                                                {
                                                    FlowUtil.startPublishDemandWorkAndHomeWithData(PushFilterActivity.this.getActivity(), data);
                                                }
                                                if (demandType.equals("TEMP"))
                                                {
                                                    FlowUtil.startPublishDemandWithData(PushFilterActivity.this.getActivity(), "TEMP", data);
                                                }
                                                PushFilterActivity.this.finish();
                                            }
                                            else
                                            {
                                                //失败处理
                                                ViewUtil.showNetworkError(PushFilterActivity.this.getActivity(),
                                                        httpResponse, new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(final DialogInterface dialog,
                                                                    final int which)
                                                            {
                                                                //重试
                                                                PushFilterActivity.this.handleForeground(message);
                                                            }
                                                        }, cancelListener);
                                            }
                                        }
                                    });
                        }
                    }, cancelListener, dismissListener, false, false);

            // The dialog now owns the activity's lifetime, as in the other alert cases.
            handled = false;
        }
            break;

        // Opens settings and keeps handled true, so the activity finishes right after starting it.
        case 71:

            FlowUtil.startSettingsFromActivity(getActivity());

            break;

        // Unlisted types return true and finish without any visible reaction.
        default:

            handled = true;

            break;

        }

        return handled;
    }

    /**
     * Reacts to a push while the app is not in front, by starting a screen either directly or once
     * a query succeeds. handled is never set to false, so onCreate finishes this activity as soon
     * as the switch returns. The queries it starts report back later and start their screens
     * through getActivity() or the context captured here. A failed query opens nothing.
     */
    private boolean handleBackground(final PushMessage message)
    {
        boolean handled = true;

        // Captured as a final local so that the anonymous callbacks below can use it.
        final Context context = getActivity();

        switch (message.getType())
        {
        case 0:

            // The URL sits under payload key u; a missing or empty value opens nothing.
            String visitUrl = message.getPayload().get("u");

            if (visitUrl != null && visitUrl.length() > 0)
            {
                if (!visitUrl.startsWith("http://") && !visitUrl.startsWith("https://"))
                {
                    visitUrl = "http://" + visitUrl;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(visitUrl));
                // FLAG_ACTIVITY_NEW_TASK starts the viewer in a new task rather than on top of
                // this short-lived activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            break;

        case 39:
            // The order is fetched first because the history list to open depends on the current
            // user's role in it, passenger or driver.
            final String orderId = message.getPayload().get("orid");
            final long orderID = DataUtil.parseLongFromString(orderId, 0l);
            CarpoolManager.getInstance().queryOrder(getActivity(), orderID, new AbstractManager.INetworkDataListener<CarpoolOrderBean>()
            {
                @Override
                public void actionFinish(final boolean success, final CarpoolOrderBean data, final HttpResponse httpResponse)
                {
                    if (success)
                    {
                        if (CarpoolManager.isCurrentUserAsPassengerInOrder(data))
                        {
                            FlowUtil.startOrderHistoryList(getActivity(), "PASSENGER");
                        }
                        else
                        {
                            FlowUtil.startOrderHistoryList(getActivity(), "DRIVER");
                        }
                    }
                }
            });
            break;
        case 48:
        case 63:
        case 64:

            // Uses the same role test as type 39, but the order's history state chooses between
            // the history list and the current order list.
            final String orderId1 = message.getPayload().get("orid");

            final long orderID1 = DataUtil.parseLongFromString(orderId1, 0l);

            CarpoolManager.getInstance().queryOrder(getActivity(), orderID1, new AbstractManager.INetworkDataListener<CarpoolOrderBean>()
            {
                @Override
                public void actionFinish(final boolean success, final CarpoolOrderBean data, final HttpResponse httpResponse)
                {
                    if (success)
                    {
                        if (CarpoolManager.isOrderInHistory(data))
                        {
                            if (CarpoolManager.isCurrentUserAsPassengerInOrder(data))
                            {
                                FlowUtil.startOrderHistoryList(getActivity(), "PASSENGER");
                            }
                            else
                            {
                                FlowUtil.startOrderHistoryList(getActivity(), "DRIVER");
                            }
                        }
                        else
                        {
                            if (CarpoolManager.isCurrentUserAsPassengerInOrder(data))
                            {
                                FlowUtil.startOrderList(getActivity(), "PASSENGER");
                            }
                            else
                            {
                                FlowUtil.startOrderList(getActivity(), "DRIVER");
                            }
                        }
                    }
                }
            });
            break;

        case 68:
            final String demandId = message.getPayload().get("dmdid");
            final String demandType = message.getPayload().get("type");

            final long id = DataUtil.parseLongFromString(demandId, 0l);

            // The callback hides this indicator and calls finish once the demand query returns
            // successfully.
            this.showLoading();

            CarpoolManager.getInstance().queryDemandByDemandId(getActivity(), id, new AbstractManager.INetworkDataListener<CarpoolDemandBean>()
            {
                @Override
                public void actionFinish(final boolean success, final CarpoolDemandBean data, final HttpResponse httpResponse)
                {
                    PushFilterActivity.this.hideLoading();
                    if (success)
                    {
                        // Unlike the foreground case, these publish screens open without the
                        // fetched demand; the query result only decides whether anything opens.
                        if (demandType.equals("WORK"))
                        {
                            FlowUtil.startPublishDemandWorkAndHome(getActivity());
                        }
                        if (demandType.equals("HOME"))
                        {
                            FlowUtil.startPublishDemandWorkAndHome(getActivity());
                        }
                        if (demandType.equals("TEMP"))
                        {
                            FlowUtil.startPublishDemand(getActivity(), "TEMP");
                        }
                        finish();

                    }
                }
            });
            break;

        case 67:
        case 69:
            // Opens the QiangDan detail for the demand only if the query succeeds; a failure shows
            // nothing.
            final String demand_Id = message.getPayload().get("dmdid");

            final long demand_id = DataUtil.parseLongFromString(demand_Id, 0l);

            CarpoolManager.getInstance().queryDemandByDemandId(getActivity(), demand_id,
                    new AbstractManager.INetworkDataListener<CarpoolDemandBean>()
                    {
                        @Override
                        public void actionFinish(final boolean success, final CarpoolDemandBean data,
                                final HttpResponse httpResponse)
                        {
                            if (success)
                            {
                                FlowUtil.startQiangDanDetail(getActivity(), data);
                            }
                        }
                    });
            break;

        // Types 58 and 59 both open the evaluation list for the current user id taken from
        // ContextManager.
        case 58:
            FlowUtil.startCarpoolUserEvaluateList(context, ContextManager.getInstance().getCurrentUserId());

            break;

        case 59:
            FlowUtil.startCarpoolUserEvaluateList(context, ContextManager.getInstance().getCurrentUserId());

            break;

        case 66:

            // Same badge update as in the foreground handler: the count is set to 1 and the badges
            // are redrawn before the order is fetched.
            BadgeMananger.getInstance().setCarpoolPassengerOrderBadgeCount(1);
            BadgeMananger.getInstance().updateBadges();

            final String orderId2 = message.getPayload().get("orid");
            final long orderID2 = DataUtil.parseLongFromString(orderId2, 0l);
            CarpoolManager.getInstance().queryOrder(getActivity(), orderID2, new AbstractManager.INetworkDataListener<CarpoolOrderBean>()
            {
                @Override
                public void actionFinish(final boolean success, final CarpoolOrderBean data, final HttpResponse httpResponse)
                {
                    if (success)
                    {
                        //判断这个行程是否在历史列表
                        if (CarpoolManager.isOrderInHistory(data))
                        {
                            if (CarpoolManager.isCurrentUserAsPassengerInOrder(data))
                            {
                                FlowUtil.startOrderHistoryList(getActivity(), "PASSENGER");
                            }
                            else
                            {
                                FlowUtil.startOrderHistoryList(getActivity(), "DRIVER");
                            }
                        }
                        else
                        {
                            // An order that is not in history opens its detail screen directly
                            // instead of a list.
                            FlowUtil.startOrderDetail(getActivity(), data);
                        }
                    }
                }
            });
            break;

        case 51:
        case 52:

            // nid must be non-empty and parse as a long; otherwise Long.valueOf throws
            // NumberFormatException, which the catch prints, and nothing opens.
            final String newsId = message.getPayload().get("nid");

            if (newsId != null && newsId.length() > 0)
            {
                try
                {
                    final Long newsID = Long.valueOf(newsId);

                    //发送消息给服务器
                    NetworkTask.execute(new GetNewsByIdRequest(context, newsID), new IActionListener()
                    {
                        @Override
                        public void actionFinished(final HttpRequest httpRequest, final HttpResponse httpResponse)
                        {
                            // Only an OK status with a decoded news item leads anywhere. The
                            // item's title, content, photo, URL and weibo text are copied into a
                            // ShareObject, which is passed as JSON under the shareObject extra to
                            // the web view that loads the news URL.
                            if (httpResponse.isStatusOK())
                            {
                                NewsBean news = new GetNewsByIdResponse(httpResponse).getNews();
                                if (news != null)
                                {
                                    ShareObject so = new ShareObject();
                                    so.setTitle(news.getTitle());
                                    so.setContent(news.getContent());
                                    so.setImage(news.getPhoto());
                                    so.setUrl(news.getUrl());
                                    so.setSinaDesc(news.getWeiboContent());

                                    Intent extras = new Intent();
                                    extras.putExtra("shareObject", JsonUtil.toJsonString(so));

                                    FlowUtil.startWebView(context, news.getUrl(), news.getTitle(), extras);
                                }
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            break;

        case 71:

            FlowUtil.startSettingsFromActivity(getActivity());

            break;

        case 54:

            // uid must parse as a long. The user is fetched first and the profile opens only when
            // that fetch succeeds; the fetched data itself is not passed on.
            String userId = message.getPayload().get("uid");

            if (userId != null && userId.length() > 0)
            {
                try
                {
                    final long uid = Long.valueOf(userId);

                    UserManager.getInstance().fetchUser(context, uid, false, new AbstractManager.INetworkDataListener<UserInfoBean>()
                    {
                        @Override
                        public void actionFinish(final boolean success, final UserInfoBean data,
                                final HttpResponse httpResponse)
                        {
                            if (success)
                            {
                                FlowUtil.startUserProfile(context, uid);
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            break;

        case 53:

            // The score page opens only when ContextManager holds a non-empty SSO token; otherwise
            // this type opens nothing.
            String ssoToken = ContextManager.getInstance().getSsoToken();

            if (ssoToken != null && ssoToken.length() > 0)
            {
                FlowUtil.startWebView(context, SystemConfigManager.getInstance().getScorePageUrl(), null);
            }

            break;

        case 5:

            FlowUtil.startHome(context, 2);

            break;

        // Other types open nothing, and handled is still true.
        default:
            break;
        }

        return handled;
    }

    /**
     * Set by a button that starts a query, so the following dismiss keeps this activity open.
     */
    private boolean keepOpenOnDismiss = false;

    /**
     * Any dialog closing, by button, back or outside touch, ends this activity, unless a button
     * just started a query.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
    {
        @Override
        public void onDismiss(final DialogInterface dialog)
        {
            // A pay or order click sets the flag to true; the dismiss that follows sees true,
            // keeps the activity, and resets the flag to false, so the next dismissal of an alert
            // finishes the activity as usual.
            if (!PushFilterActivity.this.keepOpenOnDismiss)
            {
                PushFilterActivity.this.finish();
            }
            PushFilterActivity.this.keepOpenOnDismiss = false;
        }
    };

    /**
     * Shared by the negative alert buttons and by the cancel button of network error dialogs; it
     * finishes whatever the state of keepOpenOnDismiss.
     */
    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(final DialogInterface dialog, final int which)
        {
            PushFilterActivity.this.finish();
        }
    };
}
