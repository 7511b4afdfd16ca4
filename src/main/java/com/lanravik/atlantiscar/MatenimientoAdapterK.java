/*
 * Adapts a list of strings to a plain one-line list row, showing the part of each item before its
 * last '/'.
 */
package com.lanravik.atlantiscar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Items are "name/id"; each row shows the name only.
 */
public class MatenimientoAdapterK extends ArrayAdapter<String> {

    public MatenimientoAdapterK(Context context, List<String> values) {
        super(context, android.R.layout.simple_list_item_1, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView rowView = (TextView) super.getView(position, convertView, parent);
        String item = getItem(position);
        // Example: "Oil change /12" shows "Oil change". An item without '/' makes lastIndexOf
        // return -1, and substring then throws.
        rowView.setText(item.substring(0, item.lastIndexOf("/")).trim());
        return rowView;
    }
}
