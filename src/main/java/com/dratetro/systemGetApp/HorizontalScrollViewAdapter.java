/*
 * Supplies a fixed list of AppInfo entries by position and builds the view for each, in the manner
 * of a list adapter.
 */
package com.dratetro.systemGetApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obravik.sign.R;

import java.util.List;

/**
 * Makes one item (icon over name) per app for MyHorizontalScrollView.
 */
public class HorizontalScrollViewAdapter {
    private final LayoutInflater inflater;
    private final List<AppInfo> apps;

    public HorizontalScrollViewAdapter(Context context, List<AppInfo> apps) {
        this.inflater = LayoutInflater.from(context);
        this.apps = apps;
    }

    public int getCount() {
        return apps.size();
    }

    public Object getItem(int position) {
        return apps.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A view passed in is reused and only refilled; with null, a new one is inflated with the
        // parent's layout params but not attached, so the caller adds it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.azt_app_item, parent, false);
        }
        AppInfo app = apps.get(position);
        ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(app.appIcon);
        ((TextView) convertView.findViewById(R.id.app_name)).setText(app.appName);
        return convertView;
    }
}
