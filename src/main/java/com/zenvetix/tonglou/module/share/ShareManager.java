/*
 * Singleton that shares a ShareObject to WeChat chat, WeChat Timeline or Sina Weibo, chosen by a
 * bit mask. share stores the mask in the type field and calls shareImpl. When the mask is exactly
 * 1, 2 or 16, shareImpl shares straight away. Any other positive mask shows a choice of the
 * selected targets: a dialog when no anchor view is given, otherwise a PopupMenu on the UI thread.
 * Each target method downloads the image first when one is set, stores the bytes in the
 * ShareObject, and only then calls the platform helper.
 */
package com.zenvetix.tonglou.module.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.network.DownloadImageRequest;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.util.SinaWeiBoAPIHelper;
import com.zenvetix.tonglou.util.ViewUtil;
import com.zenvetix.tonglou.util.WXAPIHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ShareManager extends AbstractManager {
    private static ShareManager instance;
    /**
     * Bit flags meant to be OR-ed together; TYPE_ALL is 19 = 1 | 2 | 16, the WeChat chat, WeChat
     * Timeline and Weibo bits.
     */
    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_WECHAT_FEED = 2;
    public static final int TYPE_QQ_FEED = 8;
    public static final int TYPE_QQ = 4;
    public static final int TYPE_WEIBO = 16;
    public static final int TYPE_ALL = 19;
    /**
     * Shared instance state: it is written by share and read again when the popup is built, so it
     * holds the mask from the most recent share call.
     */
    private int type;
    
    private boolean isInitialized = false;

    /**
     * Created lazily on the first call; every later call returns the same instance.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    private ShareManager() {
    }

    @Override
    protected void initDelegate(Context context) {
        // isMemoryReleased reports false only after this has run.
        isInitialized = true;
    }

    @Override
    protected boolean isMemoryReleased() {
        return !isInitialized;
    }

    @Override
    public void clear() {

    }

    /**
     * With no image URL it shares at once. Otherwise it downloads the image at 200x200 first and
     * shares only if bytes came back, or shows a network error if none did. shareWeChatFeed
     * follows the same flow for the Timeline.
     */
    private void shareWeChat(final Activity context, final ShareObject shareObject) {
        Logger.logEvent("WZ_E20_SHARE_IN_WECHAT", context);
        if (shareObject.getImage() == null) {
            WXAPIHelper.getInstance().startShareViaWeixinSession(context, shareObject);
        } else {
            // shareImpl's default branch starts a download with these same arguments before the
            // user picks a target.
            DownloadImageRequest task = new DownloadImageRequest(context, shareObject.getImage(), 200, 200, true);
            com.zenvetix.tonglou.network.NetworkTask.execute(task, new IActionListener() {
                @Override
                public void actionFinished(HttpRequest request, HttpResponse response) {
                    byte[] data = response.getResponse();
                    if (data != null) {
                        shareObject.setImageData(data);
                        WXAPIHelper.getInstance().startShareViaWeixinSession(context, shareObject);
                    } else {
                        ViewUtil.showNetworkErrorMessage(context);
                    }
                }
            });
        }

    }

    /**
     * Same flow as shareWeChat, but the result goes to the WeChat Timeline helper.
     */
    private void shareWeChatFeed(final Activity context, final ShareObject shareObject) {
        Logger.logEvent("WZ_E20_SHARE_IN_WECHAT_FEED", context);
        if (shareObject.getImage() == null) {
            WXAPIHelper.getInstance().startShareViaWeixinTimeline(context, shareObject);
        } else {
            DownloadImageRequest task = new DownloadImageRequest(context, shareObject.getImage(), 200, 200, true);
            com.zenvetix.tonglou.network.NetworkTask.execute(task, new IActionListener() {
                @Override
                public void actionFinished(HttpRequest request, HttpResponse response) {
                    byte[] data = response.getResponse();
                    if (data != null) {
                        shareObject.setImageData(data);
                        WXAPIHelper.getInstance().startShareViaWeixinTimeline(context, shareObject);
                    } else {
                        ViewUtil.showNetworkErrorMessage(context);
                    }
                }
            });
        }

    }

    /**
     * Unlike the WeChat paths, the download uses the two-argument DownloadImageRequest
     * constructor, with no 200x200 size.
     */
    private void shareWeibo(final Activity context, final ShareObject shareObject) {
        Logger.logEvent("WZ_E20_SHARE_IN_SINA_WEIBO", context);
        if (shareObject.getImage() == null) {
            SinaWeiBoAPIHelper.getInstance().startShare(context, shareObject);
        } else {
            // No width or height arguments are passed here.
            DownloadImageRequest task = new DownloadImageRequest(context, shareObject.getImage());
            com.zenvetix.tonglou.network.NetworkTask.execute(task, new IActionListener() {
                @Override
                public void actionFinished(HttpRequest request, HttpResponse response) {
                    byte[] data = response.getResponse();
                    if (data != null) {
                        shareObject.setImageData(data);
                        SinaWeiBoAPIHelper.getInstance().startShare(context, shareObject);
                    } else {
                        ViewUtil.showNetworkErrorMessage(context);
                    }
                }
            });
        }
    }

    /**
     * A non-positive type does nothing. A single supported flag shares directly. Any other value,
     * for example 3 (chat | Timeline), reaches the default branch and lists only the flags that
     * are set.
     */
    private void shareImpl(final Activity context, final ShareObject shareObject, final View anchorView) {
        if (type > 0) {
            // 只有单个类型时不显示选择对话框,直接进行分享
            switch (type) {
                case TYPE_WECHAT:
                    shareWeChat(context, shareObject);
                    break;
                case TYPE_WECHAT_FEED:
                    shareWeChatFeed(context, shareObject);
                    break;
                case TYPE_WEIBO:
                    shareWeibo(context, shareObject);
                    break;

                default:
                    // Starts the image download with no listener before the user has picked a
                    // target; each share method still downloads the image again itself.
                    if (shareObject.getImage() != null) {
                        NetworkTask.execute(new DownloadImageRequest(context, shareObject.getImage(), 200, 200, true),
                                null);
                    }
                    // A null anchor selects the titled dialog; otherwise an anchored PopupMenu is
                    // used.
                    if (anchorView == null ) {
                        final ArrayList<String> itemTitles = new ArrayList<String>();
                        // 与itemTitles一一对应的分享类型
                        final ArrayList<Integer> itemTypes = new ArrayList<Integer>();
                        if ((type & TYPE_WECHAT) > 0) {
                            itemTitles.add("微信");
                            itemTypes.add(TYPE_WECHAT);
                        }
                        if ((type & TYPE_WECHAT_FEED) > 0) {
                            itemTitles.add("微信朋友圈");
                            itemTypes.add(TYPE_WECHAT_FEED);
                        }
                        if ((type & TYPE_WEIBO) > 0) {
                            itemTitles.add("新浪微博");
                            itemTypes.add(TYPE_WEIBO);
                        }

                        ViewUtil.showPopupMenu(context, "分享", itemTitles, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Guards the index before looking up itemTypes, so only a listed
                                // position triggers a share.
                                if (which >= 0 && which < itemTitles.size()) {
                                    switch (itemTypes.get(which)) {
                                        case TYPE_WECHAT:
                                            shareWeChat(context, shareObject);
                                            break;
                                        case TYPE_WECHAT_FEED:
                                            shareWeChatFeed(context, shareObject);
                                            break;
                                        case TYPE_WEIBO:
                                            shareWeibo(context, shareObject);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            }
                        });
                    } else {
                        // The PopupMenu is built and shown in a Runnable passed to runOnUiThread,
                        // because it is a view tied to the anchor.
                        Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                PopupMenu popupMenu = new PopupMenu(context, anchorView);
                                // 通过反射让弹出菜单显示图标
                                try {
                                    Field[] fields = popupMenu.getClass().getDeclaredFields();
                                    for (Field field : fields) {
                                        if ("mPopup".equals(field.getName())) {
                                            field.setAccessible(true);
                                            Object menuPopupHelper = field.get(popupMenu);
                                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon",
                                                    boolean.class);
                                            setForceIcons.invoke(menuPopupHelper, true);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if ((type & TYPE_WECHAT) > 0) {
                                    // Item ids 1, 2 and 3 here must match the cases in
                                    // onMenuItemClick below.
                                    popupMenu.getMenu().add(0, 1, 0, "微信").setIcon(R.drawable.share_wx);
                                }
                                if ((type & TYPE_WECHAT_FEED) > 0) {
                                    popupMenu.getMenu().add(0, 2, 0, "微信朋友圈").setIcon(R.drawable.share_wx_moment);
                                }
                                if ((type & TYPE_WEIBO) > 0) {
                                    popupMenu.getMenu().add(0, 3, 0, "新浪微博").setIcon(R.drawable.share_sina);
                                }

                                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        switch (item.getItemId()) {
                                            case 1:
                                                shareWeChat(context, shareObject);
                                                break;
                                            case 2:
                                                shareWeChatFeed(context, shareObject);
                                                break;
                                            case 3:
                                                shareWeibo(context, shareObject);
                                                break;

                                            default:
                                                break;
                                        }
                                        // Returns false, which reports the click as not consumed
                                        // to the PopupMenu listener contract.
                                        return false;
                                    }
                                });
                                popupMenu.show();
                            }
                        };

                        context.runOnUiThread(run);
                    }

                    break;
            }
        }

    }

    /***
     * 进行分享,如果type仅为一项支持的类型，如type设为TYPE_WECHAT, 则直接分享至微信<br>
     * 否则显示选择菜单由用户选择分享方式
     * 
     * @param context
     *            当前Activity
     * @param shareObject
     *            分享内容
     * @param type
     *            分享类型参考TYPE_WECHAT,TYPE_WECHAT_FEED,TYPE_WEIBO, 也可以用按位或|选择多种类型
     * @param anchorView
     *            弹出菜单的锚点, 为null时显示选择对话框
     */
    public void share(final Activity context, final ShareObject shareObject, int type, final View anchorView) {
        // Overwrites the shared mask before every share, so a popup built later reads this value.
        this.type = type;
        shareImpl(context, shareObject, anchorView);
    }
}
