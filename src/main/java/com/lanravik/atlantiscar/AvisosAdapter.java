/*
 * Turns each AvisosClass into one list row of text. getView reuses a recycled row when the
 * ListView provides one, otherwise it inflates avisos_lista. It then writes the item's name, a
 * newline, the length of its event array and three strings read from GlobalVars, separated by
 * spaces.
 */
package com.lanravik.atlantiscar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AvisosAdapter extends ArrayAdapter<AvisosClass> {

    public AvisosAdapter(Context context, List<AvisosClass> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater =( LayoutInflater)getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.avisos_lista, parent, false);
        }

        TextView name = (TextView) convertView.findViewById(R.id.txttel);
        AvisosClass lead = getItem(position);

        // For an item named "Van" with three events the text starts "Van\n3 " and continues with
        // the GlobalVars values; an item whose name was never set shows "null".
        name.setText(lead.getName()+"\n"+lead.getEventos().length+" "+GlobalVars.getAvisosS()+" "+
                GlobalVars.getNumEv()+" "+GlobalVars.getAvisosText());

        return convertView;
    }
}
