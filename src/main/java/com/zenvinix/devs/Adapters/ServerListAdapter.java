/*
 * Lists servers held in the static Server registry, so the count and each item are read from that
 * shared state every time rather than kept in the adapter. Each row shows the server name, or
 * "Empty Portal" when the name is empty. A tick icon marks the row whose id matches
 * StalkerThread's active server, and every other row gets the transparent drawable.
 */
package com.zenvinix.devs.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinix.devs.R;
import com.zenvinix.devs.Server;
import com.zenvinix.devs.StalkerThread;

/**
 * CUSTOM ADAPTER CLASS TO DISPLAY SERVER LIST ITEMS
 */
public class ServerListAdapter extends BaseAdapter {
    private static final String TAG = "ServerListAdapter";
    Context context;
    LayoutInflater inflater;

    public ServerListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Read from the registry on each call, so the list changes length as servers are added or
        // removed there.
        return Server.count();
    }

    @Override
    public Object getItem(int position) {
        return Server.getServer(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not the server's own id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled views are reused; only a missing one is inflated.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.server_item, null);

        }

        Server server = Server.getServer(position);
        // Both the text and the icon are set on every call, so values from the row a recycled view
        // last showed do not carry over.
        TextView server_text = (TextView) convertView.findViewById(R.id.server_text);
        ImageView icon = (ImageView)convertView.findViewById(R.id.portal_img);
        if (server.getServername().isEmpty()){
            server_text.setText("Empty Portal");
        }else {
            server_text.setText(server.getServername());
        }

        // With no active server, no row gets the tick.
        if(StalkerThread.getActiveServer()!=null){
            if(StalkerThread.getActiveServer().getId() == server.getId()){
                icon.setBackgroundResource(R.drawable.tickcheck);
            }else {
                icon.setBackgroundResource(R.drawable.transparentsmall);
            }
        }else {
            icon.setBackgroundResource(R.drawable.transparentsmall);
        }


        return convertView;

    }
}
