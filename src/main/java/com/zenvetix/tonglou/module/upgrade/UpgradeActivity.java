/*
 * Shows an upgrade prompt built from the launching intent's isForced, notes and downloadUrl
 * extras, unless UpgradeManager reports the app is exiting, in which case the activity just
 * finishes. The notes are rendered as HTML in a non-cancelable AlertDialog whose positive button
 * opens downloadUrl in a viewer. A forced upgrade adds only an exit button, while an optional one
 * adds do-not-remind and ignore buttons that call UpgradeManager. Dismissing the dialog finishes
 * the activity.
 */
package com.zenvetix.tonglou.module.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.business.UpgradeManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.util.FlowUtil;

import java.lang.reflect.Field;

public class UpgradeActivity extends CommonActivity {

    @Override
    protected void memoryCheck() {
        // skip memory check
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        boolean isForced = intent.getBooleanExtra("isForced", false);
        String notes = intent.getStringExtra("notes");
        String downloadUrl = intent.getStringExtra("downloadUrl");
        // Checked before any dialog is built, so nothing is shown while the app is on its way out.
        if (UpgradeManager.getInstance().isExit()) {
            finish();
        } else {
            constructUpgradeMessageBox(isForced, notes, downloadUrl);
        }
    }

    private void constructUpgradeMessageBox(final boolean isForced, String notes, final String downloadUrl) {
        Spanned text = Html.fromHtml(notes);

        int messageId = R.string.upgrade_title;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(messageId).setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only for a forced upgrade, the private mShowing field declared on the
                        // dialog's superclass is cleared by reflection before the download starts;
                        // if the field is missing or inaccessible, the exception is only printed
                        // and the download still proceeds.
                        if (isForced) {
                            try {
                                Field field = dialog.getClass().getSuperclass()
                                        .getDeclaredField("mShowing");
                                field.setAccessible(true);
                                // 将mShowing变量设为false，表示对话框已关闭
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        Uri uri = Uri.parse(downloadUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // NEW_TASK is required because the intent is started from the application
                        // context rather than from this activity; NO_HISTORY keeps the opened
                        // viewer out of the back stack once the user leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                    }
                });

        if (isForced) {
            dialogBuilder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    FlowUtil.startExit(UpgradeActivity.this, true);
                }
            });
        } else {
            dialogBuilder.setNeutralButton(R.string.do_not_remind,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            UpgradeManager.getInstance().dontRemind(UpgradeActivity.this.getActivity());
                        }
                    });
            // Ignore only clears UpgradeManager's state, whereas the neutral button asks it not to
            // remind again for this activity.
            dialogBuilder.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    UpgradeManager.getInstance().clear();
                }
            });
        }
        dialogBuilder.setMessage(text);

        Dialog dialog = dialogBuilder.create();
        // Both the back key and taps outside the dialog are disabled, so only a button can close
        // it.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        // Any dismissal ends this activity, so the activity lives only as long as its dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                UpgradeActivity.this.finish();
            }
        });

    }

}
