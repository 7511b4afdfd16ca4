/*
 * Builds list rows from parallel arrays, where each position takes a title from values, a subtitle
 * from subValues, an icon resource id from icon and a flag from gpsFix. Only values is passed to
 * ArrayAdapter, so the row count comes from values.length. The other three arrays must be at least
 * that long, or getView throws ArrayIndexOutOfBoundsException.
 */
package com.lanravik.atlantiscar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EventsArrayAdapter  extends ArrayAdapter<String> {

    private final Context context;
    private final String[] values;
    private final String[] subValues;
    private final int [] icon;
    private final int [] gpsFix;

    public EventsArrayAdapter(Context context, String[] values, String[] subValues, int[] icon,int[] gpsFix ) {
        super(context, R.layout.eventslayout, values);
        this.context = context;
        this.values = values;
        this.subValues = subValues;
        this.icon = icon;
        this.gpsFix=gpsFix;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a fresh row instead of reusing convertView, so no icon or arrow from
        // an earlier position can carry over.
        View rowView = inflater.inflate(R.layout.eventslayout, parent, false);
        RelativeLayout lltext=(RelativeLayout) rowView.findViewById(R.id.lilaText);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
        imageView.setImageResource(icon[position]);
        TextView textViewTitle = (TextView) rowView.findViewById(R.id.title);
        TextView textViewSub = (TextView) rowView.findViewById(R.id.sub);
        textViewTitle.setText(values[position]);
        textViewTitle.setTextSize(14.0f);
        textViewSub.setText(subValues[position]);
        textViewSub.setTextSize(14.0f);
        textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
        textViewTitle.setHorizontallyScrolling(false);
        // Together with the END ellipsize above, this keeps long titles on one line and cuts them
        // off with an ellipsis.
        textViewTitle.setSingleLine();
        // Events with a GPS fix show an arrow to open their details
        if (gpsFix[position] == 1)
        {
            // Only the right-hand drawable is set; rows without a fix need no clearing because
            // their rows are always newly inflated.
            textViewTitle.setCompoundDrawablesWithIntrinsicBounds( 0,0,R.mipmap.ic_action_next_page, 0);
        }
        // Vertically centers the title and subtitle within the text area of the row.
        lltext.setGravity(Gravity.CENTER_VERTICAL);
        return rowView;
    }
}
