/*
 * Adapts a list of AppList entries to an AdapterView, inflating one cell per entry and filling its
 * name text. The list is held by reference, so the caller owns it and must call
 * notifyDataSetChanged after changing it.
 */
package com.rennoto.birthdaysongwithname.splash_exit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennoto.birthdaysongwithname.R;
import com.rennoto.birthdaysongwithname.splash_exit.parser.AppList;

import java.util.ArrayList;

/**
 * The exit screen's other-apps grid: one cell per app, showing its name.
 */
public class AppListAdapterBack extends BaseAdapter {
    private final Context context;
    private final ArrayList<AppList> appLists;

    public AppListAdapterBack(Context context, ArrayList<AppList> appLists) {
        this.context = context;
        this.appLists = appLists;
    }

    @Override
    public int getCount() {
        return appLists.size();
    }

    @Override
    public Object getItem(int position) {
        return appLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no ids of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already has the layout; only a new cell is inflated, and in both cases
        // the name is set again because a reused cell still shows its old entry.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txt_app_name)).setText(appLists.get(position).getAppName());
        return convertView;
    }
}
