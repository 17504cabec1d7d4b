/*
 * Phone-number sign-in screen: the user types a phone number, requests a verification code, enters
 * it and signs in, and the flow then goes on to nickname registration or to the home screen. Every
 * text change and every agreement toggle runs updateLoginButtonUi. That method sets the confirm
 * button's label and enabled state and stores loginAction, which onConfirmButtonClicked then
 * carries out. A code request sets requestingVerifyCode and, on success, starts a countdown that
 * clears the flag again when it runs out. An SMS receiver, registered in onCreate and unregistered
 * in onDestroy, fills the code field from incoming messages.
 */
package com.zenvetix.tonglou.module.login;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CertManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.TimerUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginInputPhoneNumAcitivity extends LoginBaseActivity {

    /**
     * Values of loginAction. onConfirmButtonClicked switches on them, and any other value falls to
     * the default branch and does nothing.
     */
    private static final int ACTION_SEND_SMS = 0;
    private static final int ACTION_SEND_VOICE = 1;
    private static final int ACTION_LOGIN = 2;

    private Button loginButton;
    private EditText phoneEditText;
    private EditText verifyCodeEditText;
    private TextView countdownTextView;
    private ToggleButton userAgreementCheckButton;
    private TextView userAgreementButton;
    private TextView useRuleButton;
    private TimerTask timerTask;
    /**
     * Expected code length. The confirm button is enabled for login only when the trimmed code has
     * exactly this many characters, and the SMS parser likewise extracts five digits.
     */
    private int verifyCodeLength = 5;

    /**
     * 验证码发送成功
     */
    private boolean smsVerifyCodeSent = false;
    /**
     * True from the start of a code request until the request fails or the countdown ends. While
     * it is true, updateLoginButtonUi keeps the button disabled, so a second request cannot start.
     */
    private boolean requestingVerifyCode = false;
    /**
     * Remaining countdown ticks. startVerifyCodeTimer resets it to 60, and each timer tick
     * decrements it on the UI thread.
     */
    private int countdown;

    /**
     * 当前输入框所代表的操作
     */
    private int loginAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_input_phone_num);

        loginButton = (Button) findViewById(R.id.confirm);

        phoneEditText = (EditText) findViewById(R.id.input_phone_num_edit_text);
        // Highlights the phone icon only while the phone field has focus; the verify code field
        // does the same for its own icon below.
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                findViewById(R.id.mobile_icon).setSelected(hasFocus);
            }
        });
        // Re-evaluates the button on every edit, so loginAction matches the current inputs before
        // the next click.
        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonUi();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        verifyCodeEditText = (EditText) findViewById(R.id.input_verify_code_edit_text);
        verifyCodeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonUi();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        verifyCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                findViewById(R.id.verify_code_icon).setSelected(hasFocus);
            }
        });

        // Sets the initial icon state directly, since the focus listeners report only later focus
        // changes.
        findViewById(R.id.mobile_icon).setSelected(true);
        findViewById(R.id.verify_code_icon).setSelected(false);

        countdownTextView = (TextView) findViewById(R.id.countdown_text_view);

        userAgreementCheckButton = (ToggleButton) findViewById(R.id.user_agreement_check_button);
        userAgreementButton = (TextView) findViewById(R.id.user_agreement);
        userAgreementButton.setClickable(true);
        // Adds the underline to the existing paint flags with a bitwise OR, so the flags already
        // set are kept.
        userAgreementButton.setPaintFlags(userAgreementButton.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        userAgreementButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlowUtil.startWebView(getActivity(), SystemConfigManager.getInstance()
                        .getAgreementPageUrl(), null);
            }
        });

        useRuleButton = (TextView) findViewById(R.id.use_rule);
        useRuleButton.setClickable(true);
        useRuleButton.setPaintFlags(userAgreementButton.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        useRuleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlowUtil.startWebView(getActivity(), SystemConfigManager.getInstance()
                        .getAboutRuleUrl(), null);
            }
        });

        // Registered here and unregistered in onDestroy. The receiver writes into
        // verifyCodeEditText, and pairing the two calls ties it to this activity's lifetime.
        registSmsLisenter();
        // The keyboard request is posted with a 500 ms delay, so it runs after onCreate has
        // returned rather than during it.
        MainApplication.getInstance().getHandler().postDelayed(new Runnable() {

            public void run() {
                ViewUtil.showSoftKeyboard(getActivity(), phoneEditText);
            }
        }, 500);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the task stops further ticks, which would otherwise keep posting runnables
        // that touch this activity's views.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        unRegistSmsListener();
    }

    /**
     * Carries out whatever loginAction updateLoginButtonUi last stored. The clicked view is
     * disabled at once so a second click cannot submit again. The login path re-enables it when
     * the response arrives, while the code-request paths leave the button state to
     * updateLoginButtonUi. The retry buttons in the error dialogs call this method again with the
     * same view, so a retry reruns whichever action is current at that moment.
     */
    public void onConfirmButtonClicked(final View view) {
        view.setEnabled(false);
        final String phone = phoneEditText.getText().toString().trim();
        // Moves focus to the code field so the code can be typed as soon as it arrives.
        if (loginAction == ACTION_SEND_SMS || loginAction == ACTION_SEND_VOICE) {
            verifyCodeEditText.requestFocus();
        }

        switch (loginAction) {
            case ACTION_SEND_SMS: {
                // 请求验证码
                requestingVerifyCode = true;
                // requestingVerifyCode is already true at this call, so the button is disabled
                // while the request runs.
                updateLoginButtonUi();
                showLoading();

                LoginManager.getInstance().sendSmsVerifyCodeRequest(getActivity(), phone,
                        new AbstractManager.INetworkDataListener<ResponseBean>() {

                            @Override
                            public void actionFinish(final boolean success,
                                    ResponseBean response, HttpResponse httpResponse) {

                                // View updates are posted through runOnUiThread so they run on the
                                // UI thread, whichever thread delivers the callback.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        hideLoading();
                                        if (success) {
                                            // This code already runs on the UI thread, so the
                                            // nested runOnUiThread executes its body immediately.
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    ViewUtil.showSoftKeyboard(getActivity(),
                                                            verifyCodeEditText);
                                                }
                                            });
                                            // Records that a code was sent. The countdown started
                                            // next keeps requestingVerifyCode true until it runs
                                            // out.
                                            smsVerifyCodeSent = true;
                                            startVerifyCodeTimer();
                                        }
                                        else {
                                            // On failure the flag is cleared and the button
                                            // refreshed at once, so the user can request again
                                            // without waiting for a countdown.
                                            requestingVerifyCode = false;
                                            updateLoginButtonUi();
                                            ViewUtil.showNetworkErrorDialog(getActivity(),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                int which) {
                                                            onConfirmButtonClicked(view);
                                                        }
                                                    }, null);
                                        }
                                    }
                                });

                            }
                        });
                break;
            }
            case ACTION_SEND_VOICE: {
                Logger.logEvent("WZ_E20_REGISTER_VOICE_CODE", getActivity());
                requestingVerifyCode = true;
                updateLoginButtonUi();
                showLoading();

                LoginManager.getInstance().sendVoiceVerifyCodeRequest(getActivity(), phone,
                        new AbstractManager.INetworkDataListener<ResponseBean>() {

                            @Override
                            public void actionFinish(final boolean success,
                                    ResponseBean response, HttpResponse httpResponse) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        hideLoading();
                                        if (success) {
                                            // Unlike the SMS path, success here starts the
                                            // countdown and shows a notice, but smsVerifyCodeSent
                                            // is not set.
                                            startVerifyCodeTimer();
                                            ViewUtil.showAlert(getActivity(), "获取语音验证码",
                                                    "验证码将以电话形式通知，请注意接听", null,
                                                    "好的", null, null, false);
                                        }
                                        else {
                                            requestingVerifyCode = false;
                                            updateLoginButtonUi();
                                            ViewUtil.showNetworkErrorDialog(getActivity(),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                int which) {
                                                            onConfirmButtonClicked(view);
                                                        }
                                                    }, null);
                                        }
                                    }
                                });
                            }
                        });
                break;
            }
            case ACTION_LOGIN: {
                // This branch is reached only when updateLoginButtonUi saw a non-empty code. The
                // button was enabled only when the code had exactly verifyCodeLength characters.
                String verifyCode = verifyCodeEditText.getText().toString().trim();
                showLoading();

                LoginManager.getInstance().sendSignInRequest(this, phone, verifyCode,
                        new AbstractManager.INetworkDataListener<ResponseBean>() {

                            @Override
                            public void actionFinish(final boolean success,
                                    final ResponseBean response, final HttpResponse httpResponse) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        hideLoading();
                                        // Re-enabled before branching, so the user can act again
                                        // after any outcome.
                                        view.setEnabled(true);
                                        // A null response is treated as a transport failure and
                                        // offers a retry that resends the sign-in.
                                        if (response == null) {
                                            ViewUtil.showNetworkErrorDialog(getActivity(),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                int which) {
                                                            onConfirmButtonClicked(view);
                                                        }
                                                    }, null);
                                        }
                                        else {
                                            // On success, needRegist decides the next screen. When
                                            // it is true, nickname registration starts; otherwise
                                            // a permission request runs and then the home screen
                                            // opens.
                                            if (response.isSuccess()) {
                                                // 首次登录，需要注册账号
                                                if (LoginManager.getInstance().needRegist(
                                                        getApplicationContext())) {
                                                    LoginManager.getInstance()
                                                            .startRegisterNickName(getActivity());
                                                }
                                                else {

                                                    CertManager.getInstance();
                                                    // If permission is granted, resources are loaded
                                                    // between showLoading and hideLoading and the home
                                                    // screen starts. If it is denied, a permission error
                                                    // dialog appears, and its button clears
                                                    // ContextManager and then stores this activity into
                                                    // it.
                                                    CertManager.requestPermission(
                                                            1,
                                                            new CertManager.IPermissionListener() {

                                                                @Override
                                                                public void onResult(boolean result,
                                                                        int code, String errMsg) {
                                                                    if (result) {
                                                                        showLoading();
                                                                        FlowUtil.loadResource(getActivity());
                                                                        hideLoading();
                                                                        FlowUtil.startHome(getActivity());
                                                                    }
                                                                    else {
                                                                        ViewUtil.showPermissionErrorDialog(
                                                                                getActivity(),
                                                                                code,
                                                                                errMsg,
                                                                                new DialogInterface.OnClickListener() {

                                                                                    @Override
                                                                                    public void onClick(
                                                                                            DialogInterface dialog,
                                                                                            int which) {
                                                                                        ContextManager
                                                                                                .getInstance()
                                                                                                .clear();
                                                                                        ContextManager
                                                                                                .getInstance()
                                                                                                .store(getActivity());
                                                                                    }
                                                                                });
                                                                    }
                                                                }
                                                            });
                                                }
                                            }
                                            else {
                                                // Status "-1" is reported as a network error built
                                                // from the raw HTTP response. Any other failure
                                                // status sends the user to nickname registration.
                                                if ("-1".equals(response.getStatus())) {
                                                    ViewUtil.showNetworkErrorMessage(getActivity(),
                                                            httpResponse);
                                                }
                                                else {
                                                    // 未注册，先注册
                                                    LoginManager.getInstance()
                                                            .startRegisterNickName(getActivity());
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        });
                break;
            }
            default:
                break;
        }

    }

    /**
     * Sets the button from the checkbox, then updateLoginButtonUi recomputes it. When unchecked,
     * both agree on disabled; when checked, the input rules decide.
     */
    public void onUserAgreemenCheckChanged(View v) {
        findViewById(R.id.confirm).setEnabled(userAgreementCheckButton.isChecked());
        updateLoginButtonUi();
    }

    /**
     * Decides the button label, enabled state and loginAction from the inputs, checked in order.
     * If the agreement is unchecked, or the phone fails DataUtil.isPhoneNum, the button is
     * disabled and the method returns with loginAction unchanged. With an empty code the action
     * becomes ACTION_SEND_VOICE, and the button is enabled unless a request is in progress. With
     * any code typed the action becomes ACTION_LOGIN, enabled only at exactly verifyCodeLength
     * characters: "1234" disables it and "12345" enables it.
     */
    private void updateLoginButtonUi() {
        Button confirmButton = (Button) findViewById(R.id.confirm);
        if (!userAgreementCheckButton.isChecked()) {
            confirmButton.setEnabled(false);
            return;
        }

        String phone = phoneEditText.getText().toString().trim();
        if (!DataUtil.isPhoneNum(phone)) {
            confirmButton.setEnabled(false);
            return;
        }

        // Stays R.string.ok while a request is in progress, since only the not-requesting branch
        // below replaces it.
        int buttonTextResId = R.string.ok;
        String verifyCode = verifyCodeEditText.getText().toString().trim();
        if (verifyCode == null || verifyCode.length() == 0) {
            if (!requestingVerifyCode) {
                // Both values of smsVerifyCodeSent choose the same voice-request label.
                if (smsVerifyCodeSent) {
                    buttonTextResId = R.string.login_request_voice_verify_code;
                }
                else {
                    buttonTextResId = R.string.login_request_voice_verify_code;
                }
            }
            loginButton.setText(buttonTextResId);
            loginButton.setEnabled(!requestingVerifyCode);
            if (smsVerifyCodeSent) {
            }

            // Every empty-code state maps to ACTION_SEND_VOICE, so a click here requests a voice
            // code.
            loginAction = ACTION_SEND_VOICE;
        }
        else {
            loginButton.setText(R.string.ok);
            loginButton.setEnabled(verifyCode.length() == verifyCodeLength);

            loginAction = ACTION_LOGIN;
        }
    }

    /**
     * Restarts the countdown. A running task is cancelled first, so only one task decrements
     * countdown at a time. Each tick decrements before testing, so starting from 60 the first tick
     * shows 59, and the sixtieth tick reaches 0 and ends the countdown.
     */
    private void startVerifyCodeTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        countdown--;
                        try {
                            if (countdown > 0) {
                                String countDownSec = "" + countdown;
                                countdownTextView.setText(DataUtil.getStringWithFormat(
                                        getString(R.string.login_verify_code_requiring),
                                        countDownSec));
                            }
                            else {
                                // At zero the task cancels itself, fades the label out and hides
                                // it once the fade ends. It then clears requestingVerifyCode and
                                // refreshes the button, so a new code can be requested.
                                timerTask.cancel();
                                countdownTextView.animate().alpha(0f)
                                        .setListener(new Animator.AnimatorListener() {

                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                countdownTextView.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {
                                            }
                                        });
                                timerTask = null;
                                requestingVerifyCode = false;
                                updateLoginButtonUi();
                            }
                        }
                        catch (Exception e) {
                            // Any exception while updating the label stops the countdown. Unlike
                            // the normal end, the label stays visible and requestingVerifyCode is
                            // not cleared here.
                            countdown = 0;
                            timerTask.cancel();
                            timerTask = null;
                        }
                    }

                });
            }

        };
        // Set after the task is created and before it is scheduled, so the first tick starts
        // counting down from 60.
        countdown = 60;
        TimerUtil.schedule(timerTask, 0, 1000);
        // Restores full opacity and visibility, undoing the fade-out and GONE left by a previous
        // countdown.
        countdownTextView.setAlpha(1f);
        countdownTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Scans incoming SMS messages for one that contains both the app name and the verify-code
     * string, then takes the first run of five digits followed by a non-digit. For "... 12345,
     * ..." the match is "12345," and substring(0, 5) keeps "12345". Five digits at the very end of
     * a message have no following character and do not match. The first match fills the code
     * field, places the cursor at the end and stops the loop, and setText also fires the
     * TextWatcher, so the button updates.
     */
    private BroadcastReceiver smsListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SmsMessage[] messages = DataUtil.getMessagesFromIntent(intent);
                if (messages != null) {
                    for (SmsMessage sm : messages) {
                        String message = sm.getDisplayMessageBody();
                        if (message != null && message.contains(getString(R.string.app_name))
                                && message.contains(getString(R.string.verify_code))) {
                            Matcher matcher = Pattern.compile("\\d{5}\\D").matcher(message);
                            if (matcher.find()) {
                                String parsedCode = matcher.group(0);
                                parsedCode = parsedCode.substring(0, 5);
                                verifyCodeEditText.setText(parsedCode);
                                verifyCodeEditText.setSelection(verifyCodeEditText.getText()
                                        .length());
                                break;
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // Errors are only printed, so a malformed message does not propagate out of
                // onReceive.
                e.printStackTrace();
            }

        }
    };

    private void registSmsLisenter() {
        IntentFilter filter = new IntentFilter();
        // Action string of the platform's SMS-received broadcast.
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsListener, filter);
    }

    private void unRegistSmsListener() {
        // Unregisters the receiver registered in onCreate; it is called from onDestroy.
        unregisterReceiver(smsListener);
    }
}
