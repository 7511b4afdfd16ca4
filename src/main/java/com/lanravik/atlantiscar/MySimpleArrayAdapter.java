package com.lanravik.atlantiscar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * One row per app device: its description, ticked when it is the one that gets the push
 * notifications. The row id is the device's userAppDeviceId.
 */
public class MySimpleArrayAdapter extends ArrayAdapter<String> {
    private final int[] ids;
    private final boolean[] pushReception;

    public MySimpleArrayAdapter(Context context, String[] values, int[] ids, boolean[] pushReception) {
        super(context, android.R.layout.simple_list_item_checked, values);
        this.ids = ids;
        this.pushReception = pushReception;
    }

    @Override
    public long getItemId(int position) {
        return ids[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView rowView = (CheckedTextView) super.getView(position, convertView, parent);
        rowView.setChecked(pushReception[position]);
        return rowView;
    }
}
