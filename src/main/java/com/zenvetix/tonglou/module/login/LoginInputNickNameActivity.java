/*
 * Nickname step of registration. While typing, the continue button is enabled only if the trimmed
 * nickname's size from DataUtil.getStringCharacterSize is 4 to 32. On click the name is checked
 * again, then its uniqueness is asked over the network. A unique name is saved and the sex step
 * starts; a failed request offers a retry that reruns the whole click handler. The screen
 * registers for NOTIFICATION_REGISTER_RETRY when created and removes itself when destroyed, so the
 * base class closes it on that notification.
 */
package com.zenvetix.tonglou.module.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.ViewUtil;

/**
 * 登录-输入昵称
 *
 */
public class LoginInputNickNameActivity extends LoginBaseActivity {
    /**
     * 昵称输入组件
     */
    private EditText nicknameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_input_nickname);

        nicknameEditText = (EditText) findViewById(R.id.input_nickname_edit_text);
        final View continueButton = findViewById(R.id.continue_button);
        // 设置昵称组件支持计数的TextWatcher
        nicknameEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The listener reads the EditText itself instead of s and trims it. For example, a
            // nickname whose size is 3 disables the button and one of size 4 enables it.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String nickname = nicknameEditText.getText().toString().trim();
                int nicknameSize = DataUtil.getStringCharacterSize(nickname);
                continueButton.setEnabled(nicknameSize >= 4 && nicknameSize <= 32);
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Paired with removeObserver in onDestroy; until then the base class update can close this
        // screen.
        NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_REGISTER_RETRY");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this);
    }

    /**
     * 确定按钮的listener
     */
    public void onContinueButtonClicked(final View ignorable) {
        // The checks run in this order and the first failing one shows its message. Whitespace
        // alone trims to empty and hits the first branch.
        final String nickName = nicknameEditText.getText().toString().trim();
        int nicknameSize = DataUtil.getStringCharacterSize(nickName);

        // 昵称为空的情况
        if (nicknameSize == 0) {
            ViewUtil.showToastMessage(this, R.string.input_nick_name_words);
        }
        // 昵称太短的情况
        else if (nicknameSize < 4) {
            ViewUtil.showToastMessage(this, R.string.edit_nick_name_words_too_less);
        }
        // 昵称太长的情况
        else if (nicknameSize > 32) {
            ViewUtil.showToastMessage(this, R.string.edit_nick_name_words_too_much);
        }
        // 昵称中含有空格的情况
        else if (nickName.indexOf(" ") > 0) {
            ViewUtil.showToastMessage(this, R.string.no_whitespace_in_nickname);
        }
        // 昵称中含有emoji的情况
        else if (DataUtil.containsEmoji(nickName)) {
            ViewUtil.showToastMessage(this, R.string.no_emoji_in_nickname);
        }
        // 验证昵称唯一性
        else {
            // hideLoading runs first in the callback, before checking the result, so the loading
            // state ends on both success and failure.
            showLoading();
            final LoginManager manager = LoginManager.getInstance();
            manager.checkUniqueNickName(LoginInputNickNameActivity.this,
                    nickName, new AbstractManager.INetworkDataListener<Boolean>() {
                        @Override
                        public void actionFinish(boolean isSucceed,
                                                 Boolean response,
                                                 HttpResponse httpResponse) {
                            hideLoading();
                            if (isSucceed) {
                                // True means the name is accepted, so it is saved before the sex
                                // step starts. False shows the duplicate message and stays here.
                                if (response) {
                                    manager.setUserNickName(getActivity(), nickName);
                                    manager.startRegisterSex(getActivity());
                                } else {
                                    ViewUtil.showToastMessage(getActivity(),
                                            R.string.duplicate_nickname);
                                }
                            } else {
                                ViewUtil.showNetworkError(getActivity(),
                                        httpResponse,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface,
                                                                int i) {
                                                // Retry calls the handler again with the same view,
                                                // so it rereads and rechecks the current text,
                                                // including any edits made meanwhile.
                                                onContinueButtonClicked(ignorable);
                                            }
                                        }, null);
                            }
                        }
                    });
        }
    }
}
