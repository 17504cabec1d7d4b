/*
 * Builds the account settings screen, which shows the current user's avatar, nickname, sex,
 * mobile, zone and certification badge, blacklist count and upgrade state, and lets the user
 * change or open each of them. Most click handlers first pass through requestPermission, which
 * asks CertManager and runs the given action only when it is granted. Profile fields are re-read
 * from ContextManager's current user in onStart, so edits made on other screens show when the user
 * returns. The blacklist count comes from a network query run at creation and again when the
 * blacklist screen returns. Logout calls the server, then schedules a relaunch of the app.
 */
package com.zenvetix.tonglou.module.setting;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CertManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.business.UpgradeManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.module.CommonPickPhotoActivity;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.List;

public class SettingsActivity extends CommonPickPhotoActivity {
  /**
   * Set to 0 before each blacklist query and set to the result size on the UI thread. It decides
   * whether tapping the blacklist row opens anything.
   */
  private int blacklistCount = 0; // 黑名单数量

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);

    // Runs at creation rather than in onStart, so the network query is not repeated on every
    // return to the screen. Request code 10026 in onActivityResult triggers the only other
    // refresh.
    updateBlacklist();
  }

  @Override
  protected void onStart() {
    super.onStart();

    // These refreshes read only local state, so repeating them on each start is cheap and picks up
    // changes made elsewhere.
    updateAvatar();
    updateNickName();
    updateSex();
    updateMobile();
    updateZone();
    updateUpgrade();
  }

  public void onLogout(View v) {
    // A null or empty configured prompt falls back to the built-in warning text.
    String prompt = SystemConfigManager.getInstance().getLogoutPrompt();
    if (prompt == null || prompt.length() == 0) {
      prompt = "退出账号会丢失当前历史消息。";
    }
    ViewUtil.showAlert(getActivity(), prompt, "退出账号", getString(R.string.cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        startLogout();
      }
    });
  }

  public void onChangeAvatar(View v) {
    // Only the success callback is given, so a denied request shows the permission error dialog
    // and nothing else.
    requestPermission(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.avatar_alert_title);
        builder.setItems(R.array.image_picker, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The index follows the order of R.array.image_picker: 0 picks from the album, 1 uses
            // the camera, and any other index does nothing.
            switch (which) {
              case 0:
                startPickAlbumAndCropForAvatar(0);
                break;

              case 1:
                startCameraCaptureAndCropForAvatar(0);
                break;

              default:
                break;
            }
          }
        });
        builder.setPositiveButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
      }
    }, null, null);
  }

  @Override
  protected void onPickPhotoFinish(int action, int result, final String path) {
    // A cancelled or failed pick leaves the stored photo alone. The avatar redraw is posted
    // through runOnUiThread, which runs it at once when already on the main thread.
    if (result == RESULT_OK) {
      LoginManager.getInstance().setUserPhoto(this, path);
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          updateAvatar();
        }
      });
    }
  }

  public void onChangeNickname(View v) {
    requestPermission(new Runnable() {
      @Override
      public void run() {
        // The request code 10024 is matched in onActivityResult to refresh the nickname on
        // RESULT_OK.
        FlowUtil.startModifyNickName(getActivity(), 10024);
      }
    }, null, null);
  }

  public void onChangeSex(View v) {
    requestPermission(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View titleView = LayoutInflater.from(getActivity()).inflate(R.layout.common_custom_alert_dialog_title, null);
        TextView titleTextView = (TextView) titleView.findViewById(R.id.alertTitle);
        titleTextView.setText(R.string.sex_alert_title);
        titleTextView.setSingleLine(false);
        titleTextView.setTextColor(getResources().getColor(R.color.warning_red));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        builder.setCustomTitle(titleView);
        builder.setItems(R.array.sex_picker, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // 1: 男, 2: 女
            int sex = 1;
            // The choice maps to a sex value: index 0 gives 1 and index 1 gives 2. Any other index
            // keeps the default 1, so for example which = 5 is sent as 1.
            switch (which) {
              case 0:
                sex = 1;
                break;
              case 1:
                sex = 2;
                break;
              default:
                break;
            }
            // hideLoading runs whatever the result. updateSex re-reads the current user, so the
            // label shows whatever ContextManager holds after the call, whether or not it
            // succeeded.
            showLoading();
            ContextManager.getInstance().modifySex(getActivity(), sex, new AbstractManager.INetworkDataListener<Void>() {
              @Override
              public void actionFinish(boolean result, Void data, HttpResponse response) {
                hideLoading();
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    updateSex();
                  }
                });
              }
            });
          }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
      }
    }, null, null);
  }


  public void onChangeZone(View v) {
    requestPermission(new Runnable() {
      @Override
      public void run() {
        final UserInfoBean user = ContextManager.getInstance().getCurrentUser();
        // WAIT_VERIFY and VERIFIED each open their own flow, and IN_VERIFY does nothing. Any other
        // status, including null, opens the certification web page with isUncert set to true.
        String zoneStatus = user.getZoneStatus();
        if ("WAIT_VERIFY".equals(zoneStatus)) {
          // 等待认证
          FlowUtil.startCerting(getActivity());
        } else if ("VERIFIED".equals(zoneStatus)) {
          // 已认证
          FlowUtil.startCerted(getActivity());
        } else if ("IN_VERIFY".equals(zoneStatus)) {
          // 认证中
        } else {
          // 未认证转到网页认证
          Intent extras = new Intent();
          extras.putExtra("isUncert", true);
          FlowUtil.startWebView(getActivity(), SystemConfigManager.getInstance().getCertPageUrl(), getString(R.string.title_cert_uncert), extras);
        }
      }
    }, null, null);
  }

  // 检查黑名单
  public void onClickBlacklist(View v) {
    requestPermission(new Runnable() {
      @Override
      public void run() {
        // With a count of 0, because the query is pending, failed or returned an empty list, the
        // tap is ignored.
        if (blacklistCount > 0) {
          FlowUtil.startBlacklist(getActivity(), 10026);
        }
      }
    }, null, null);
  }

  public void onClickFeedback(View v) {
    requestPermission(new Runnable() {
      @Override
      public void run() {
        FlowUtil.startFeedback(getActivity(), "FEEDBACK", "意见反馈", "您的问题我们将第一时间处理并反馈。");
      }
    }, null, null);
  }

  public void onClickUpgrade(final View v) {
    // On a network error the spinner is hidden and the dialog's retry calls this method again with
    // the same view, starting a fresh check.
    showLoading();
    UpgradeManager.getInstance().checkUpgradeByHand(getActivity(), new UpgradeManager.CheckVersionListener() {
      @Override
      public void networkError() {
        hideLoading();
        ViewUtil.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            onClickUpgrade(v);
          }
        }, null);
      }

      @Override
      public void checkVersionCallback(boolean isLastVersion, boolean isForce, String suggest, String updateUrl) {
        hideLoading();
        // The upgrade screen gets the same boolean as isForce, so a forced update opens with true
        // and an optional one with false.
        if (isLastVersion) {
          // 提示已是最新版本
          ViewUtil.showToastMessage(getActivity(), "已更新至最新版本");
        } else {
          // 跳转升级页面
          if (isForce) {
            FlowUtil.startUpgrade(getActivity(), true, suggest, updateUrl);
          } else {
            FlowUtil.startUpgrade(getActivity(), false, suggest, updateUrl);
          }
        }
      }
    });

  }

  public void onClickAbout(View v) {
    FlowUtil.startAbout(getActivity());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 10024 refreshes the nickname and 10021 refreshes the zone, each only on RESULT_OK. 10026
    // reloads the blacklist for any result code. 10025 and 10028 are consumed with no action, and
    // every other code goes to the superclass.
    switch (requestCode) {
      case 10024:
        if (resultCode == RESULT_OK) {
          updateNickName();
        }
        break;

      case 10021:
        if (resultCode == RESULT_OK) {
          updateZone();
        }
        break;

      case 10026:
        updateBlacklist();
        break;

      case 10025:
      case 10028:
        break;

      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  private void updateAvatar() {
    final LazyLoadingImageView imageView = (LazyLoadingImageView) findViewById(R.id.avatar);
    LoginManager.getInstance().preparePhotoImageView(imageView);
  }

  private void updateNickName() {
    TextView textView = (TextView) findViewById(R.id.nickname);
    textView.setText(ContextManager.getInstance().getCurrentUser().getNickName());
  }

  private void updateSex() {
    TextView textView = (TextView) findViewById(R.id.sex);
    // A sex value of 2 shows female, and any other value, including 0, shows male.
    textView.setText(ContextManager.getInstance().getCurrentUser().getSex() == 2 ? getString(R.string.sex_female) : getString(R.string.sex_male));
  }

  private void updateMobile() {
    TextView textView = (TextView) findViewById(R.id.mobile);
    textView.setText(ContextManager.getInstance().getCurrentUser().getMobile());
  }

  private void updateZone() {
    UserInfoBean currentUser = ContextManager.getInstance().getCurrentUser();
    TextView textView = (TextView) findViewById(R.id.zone_name);
    textView.setText(currentUser.getZoneName());

    ImageView imageView = (ImageView) findViewById(R.id.cert_status);
    ViewUtil.prepareUserVerifiedImageView(imageView, currentUser);
  }

  private void updateUpgrade() {
    TextView titleTextView = (TextView) findViewById(R.id.versionTitle);
    TextView noTextView = (TextView) findViewById(R.id.versionNO);
    ImageView newVerIconView = (ImageView) findViewById(R.id.versionBadge);
    // Reads the flag UpgradeManager keeps, so a manual check made on this screen changes the label
    // only on the next onStart.
    boolean hasNewVersion = UpgradeManager.getInstance().hasNewVersion;
    if (hasNewVersion) {
      titleTextView.setText("立刻更新");
      noTextView.setText("有新版本");
      newVerIconView.setVisibility(View.VISIBLE);
    } else {
      titleTextView.setText("当前是最新版本");
      noTextView.setText("V" + MainApplication.getPackageVersion());
      newVerIconView.setVisibility(View.GONE);
    }
  }

  private void updateBlacklist() {
    final TextView textView = (TextView) findViewById(R.id.blacklist);
    // Clearing the text and count first means an empty or failed query leaves no stale number, and
    // blacklist taps stay ignored.
    textView.setText("");
    blacklistCount = 0;
    UserManager.getInstance().queryBlackUser(getActivity(), new AbstractManager.INetworkDataListener<List<Long>>() {
      @Override
      public void actionFinish(boolean result, final List<Long> data, HttpResponse response) {
        // On null or empty data the method returns early, without touching the container's
        // visibility.
        if (data == null || data.size() <= 0) {
          return;
        }
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The count is written inside the UI runnable together with the text, so the click
            // check and the displayed number change at the same time.
            blacklistCount = data.size();
            textView.setText("" + blacklistCount);
            findViewById(R.id.blacklist_container).setVisibility(View.VISIBLE);
          }
        });
      }
    });
  }

  private void startLogout() {
    showLoading();
    LoginManager.getInstance().requestLogout(getActivity(), new AbstractManager.INetworkDataListener<Void>() {
      @Override
      public void actionFinish(boolean result, Void data, HttpResponse response) {
        // The spinner is hidden before the result is checked, so it is also hidden on failure.
        hideLoading();

        if (result) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // The runnable passed to FlowUtil.startLogout sets the relaunch alarm.
              FlowUtil.startLogout(getActivity(), new Runnable() {
                @Override
                public void run() {
                  // 退出登录后安排重新启动应用
                  AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                  PendingIntent restartIntent = PendingIntent.getActivity(getActivity(), 0,
                      getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName()), 0);
                  // ELAPSED_REALTIME counts from boot and does not wake the device, so the launch
                  // intent fires 15000 ms after this call or when the device next wakes.
                  mgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 15000, restartIntent); // 15秒之后重启
                }
              });
            }
          });
        } else {
          // The retry button calls startLogout again, which shows the spinner and repeats the
          // server request.
          ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              startLogout();
            }
          }, null);

        }
      }
    });
  }

  private void requestPermission(final Runnable grantSuccessCallback, final Runnable grantFailCallback, final Runnable failConfirmCallback) {
    // The fail callback runs before the error dialog appears, and failConfirmCallback runs only
    // when the dialog button is pressed. Each callback is skipped when null, and every caller here
    // passes only the success callback.
    CertManager.getInstance().requestPermission(18, new CertManager.IPermissionListener() {

      @Override
      public void onResult(boolean granted, int errorCode, String detail) {
        if (granted) {
          // 请求成功
          if (grantSuccessCallback != null) {
            grantSuccessCallback.run();
          }
        } else {
          if (grantFailCallback != null) {
            grantFailCallback.run();
          }
          // 请求失败
          ViewUtil.showPermissionErrorDialog(getActivity(), errorCode, detail, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (failConfirmCallback != null) {
                failConfirmCallback.run();
              }
            }
          });
        }
      }
    });
  }

}
