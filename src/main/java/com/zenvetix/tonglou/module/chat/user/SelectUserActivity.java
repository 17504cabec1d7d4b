/*
 * Opens the chat user picker, whose search field and result list are run by a
 * SelectUserAutoCompleter.
 */
package com.zenvetix.tonglou.module.chat.user;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.module.CommonActivity;

public class SelectUserActivity extends CommonActivity {

    private SelectUserAutoCompleter autoCompleter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_select_user);
        // The completer is built after setContentView so both views exist, and it is kept in a
        // field for the activity's lifetime.
        autoCompleter=new SelectUserAutoCompleter(this, (EditText)findViewById(R.id.edit_text), (ListView)findViewById(R.id.listview));
    }

}
