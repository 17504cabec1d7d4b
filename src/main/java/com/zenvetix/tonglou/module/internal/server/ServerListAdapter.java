/*
 * Feeds the server list into the ListView, showing each server's name and an indicator on the row
 * whose id equals currentSelect. currentSelect holds a server id rather than a row position.
 * selectIndex replaces it and asks the list to redraw.
 */
package com.zenvetix.tonglou.module.internal.server;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.business.ServerConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器列表适配器
 *
 */
public class ServerListAdapter extends BaseAdapter {
    private List<ServerConfigManager.WZServer> servers;

    /**
     * This holds a server id, compared with each server's getId, so it can match no row at all.
     */
    private int currentSelect;

    public ServerListAdapter(List<ServerConfigManager.WZServer> servers, int currentSelect) {
        this.currentSelect = currentSelect;
        // The adapter copies the caller's servers into its own list, so later adds or removes on
        // the caller's list don't change the rows.
        this.servers = new ArrayList<ServerConfigManager.WZServer>();
        this.servers.addAll(servers);
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    public int getCurrentSelect() {
        return currentSelect;
    }

    public void selectIndex(int idx) {
        this.currentSelect = idx;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return servers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the server id; ChangeServerActivity compares it with the current selection
        // and passes it to selectIndex.
        return servers.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled rows are reused, so visibility and text are set on every call; otherwise a
        // reused row could keep an old indicator.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.server_item, null);
        }
        ServerConfigManager.WZServer serverConfig = (ServerConfigManager.WZServer) getItem(i);
        view.setTag(serverConfig);

        View indicator = view.findViewById(R.id.select_indicator);
        // INVISIBLE keeps the indicator's space, so names line up whether or not a row is marked.
        indicator.setVisibility(serverConfig.getId() == currentSelect ? View.VISIBLE : View.INVISIBLE);

        TextView serverName = (TextView) view.findViewById(R.id.server_name);
        serverName.setText(serverConfig.getName());
        return view;
    }
}
