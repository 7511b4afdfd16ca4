/*
 * Feeds the notices list view from three parallel arrays built by NoticesActivity: titles,
 * subtitles and icon resource ids, all indexed by row position. The row count comes from values,
 * so subValues and icon must be at least as long as values.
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

public class NoticesArrayAdapter extends ArrayAdapter<String> {  //relacionado con el adaptador de la lista de avisos (ListView)
    private final Context context;
    private final String[] values;
    private final String[] subValues;
    private final int[] icon;

    //constructor
    public NoticesArrayAdapter(Context contexto, String[] values, String[] subValues, int[] icon) {
        super(contexto, R.layout.eventslayout, values);
        this.context = contexto;
        this.values = values;
        this.subValues = subValues;
        this.icon = icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) { //cargar la imagen, el titulo y el subtitulo
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each call inflates a new row from noticelayout and ignores convertView.
        View rowView = inflater.inflate(R.layout.noticelayout, parent, false);

        RelativeLayout lltext= (RelativeLayout) rowView.findViewById(R.id.lilaText);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
        // icon holds drawable resource ids, which setImageResource loads directly.
        imageView.setImageResource(icon[position]);

        TextView textViewTitle = (TextView) rowView.findViewById(R.id.title);
        TextView textViewSub = (TextView) rowView.findViewById(R.id.sub);

        textViewTitle.setText(values[position]);
        textViewTitle.setTextSize(14);
        textViewSub.setText(subValues[position]);
        textViewSub.setTextSize(14);

        // The title is kept to one line and cut with an ellipsis at its end.
        textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
        textViewTitle.setHorizontallyScrolling(false);
        textViewTitle.setSingleLine();

        lltext.setGravity(Gravity.CENTER_VERTICAL);
        return rowView;
    }
}
