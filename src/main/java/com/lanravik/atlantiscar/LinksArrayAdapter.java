/*
 * Adapter for a list of plain strings that shows each entry in the linklayout row as a single
 * ellipsized line with a trailing icon, vertically centered in its RelativeLayout.
 */
package com.lanravik.atlantiscar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LinksArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;

    public LinksArrayAdapter(Context context, String[] values) {
        super(context, R.layout.linklayout, values);
        this.context = context;
        this.values = values;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.linklayout, parent, false);
        RelativeLayout lltext = (RelativeLayout) rowView
                .findViewById(R.id.lilaText);
        TextView textViewTitle = (TextView) rowView.findViewById(R.id.title);

        textViewTitle.setText(values[position]);
        textViewTitle.setTextSize(14);
        textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
        textViewTitle.setHorizontallyScrolling(false);
        textViewTitle.setSingleLine();
        // The arguments are left, top, right, bottom, so only the right side gets the icon.
        textViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_next_page, 0);
        lltext.setGravity(Gravity.CENTER_VERTICAL);

        return rowView;
    }

}
