/*
 * Lists the configured servers with the current one marked, and lets the user switch to another
 * after confirming in a dialog. Picking a different server sets RESULT_OK, moves the marker, posts
 * NOTIFICATION_SERVER_CHANGED and starts logout, handing the actual server switch to logout as a
 * Runnable. Picking the current server, or pressing back, sets RESULT_CANCELED. The adapter is not
 * kept in a field; getAdapter fetches it back from the ListView each time.
 */
package com.zenvetix.tonglou.module.internal.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.business.ServerConfigManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.util.FlowUtil;

public class ChangeServerActivity extends CommonActivity {

    @Override
    public void onBackPressed() {
        // Back shows a toast, sets RESULT_CANCELED and hands exiting to FlowUtil.startExit instead
        // of calling the default back handling.
        Toast.makeText(this, "Debug enabled!", Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_CANCELED);
        FlowUtil.startExit(this, true);
    }

    @Override
    protected void memoryCheck() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_manage);

        ListView serverLst = (ListView) findViewById(R.id.server_list_parent);
        // The adapter receives the current selection as a server id, not a row position, and uses
        // it to mark the matching row.
        serverLst.setAdapter(new ServerListAdapter(ServerConfigManager.getInstance().getServerList(),
                ServerConfigManager.getInstance().getCurrentSelectId()));
        serverLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long idx) {
                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(adapterView.getContext());
                dlgBuilder.setMessage("确认更换？");
                dlgBuilder.setNegativeButton("no", null);
                dlgBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ServerListAdapter adapter = getAdapter();
                        // getItemId returns the server's own id, so both this comparison and
                        // selectIndex work in ids. For example, confirming on the row already
                        // marked current only sets RESULT_CANCELED.
                        final long newSelectedId = adapter.getItemId(position);
                        if (newSelectedId == ServerConfigManager.getInstance().getCurrentSelectId()) {
                            setResult(Activity.RESULT_CANCELED);
                        } else {
                            setResult(Activity.RESULT_OK);
                            // The marker is moved and the change is posted before logout starts,
                            // and selectServer is not called here.
                            adapter.selectIndex((int) newSelectedId);
                            NotificationCenter.getInstance().postNotification("NOTIFICATION_SERVER_CHANGED", null);
                            FlowUtil.startLogout(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // The final id captured above is what reaches selectServer,
                                    // whenever startLogout runs this Runnable.
                                    ServerConfigManager.getInstance().selectServer(ChangeServerActivity.this, (int) newSelectedId);
                                }
                            });
                        }


                    }
                });
                AlertDialog dlg = dlgBuilder.create();
                dlg.show();
            }
        });
    }

    /**
     * Relies on onCreate having set a ServerListAdapter on this ListView; any other adapter type
     * fails the cast.
     */
    private ServerListAdapter getAdapter() {
        ListView serverLst = (ListView) findViewById(R.id.server_list_parent);
        ServerListAdapter adapter = (ServerListAdapter) serverLst.getAdapter();
        return adapter;
    }
}
