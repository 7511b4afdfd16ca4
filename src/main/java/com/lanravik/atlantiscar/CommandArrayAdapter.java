/*
 * Builds one list row per RemoteControl, showing its alias plus a delete and an edit button. The
 * buttons do not act on the item themselves. They broadcast an intent for a receiver elsewhere to
 * handle: "deleteCommand" carries idMando and position, and "editCommand" carries idMando and
 * alias. The flag given at construction decides whether both buttons are visible on every row.
 */
package com.lanravik.atlantiscar;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CommandArrayAdapter extends ArrayAdapter<RemoteControl> {
    private final Context context;
    private final ArrayList<RemoteControl> commands;
    Boolean showDeleteButton;

    public CommandArrayAdapter(Context context, ArrayList<RemoteControl> objects, Boolean parameter) {
        super(context, R.layout.remotecontrolayout, objects);
        this.context = context;
        // This is the same list object handed to the superclass, so the count ArrayAdapter reports
        // and the lookups here read one list.
        this.commands = objects;
        this.showDeleteButton = parameter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call and convertView is never reused. Passing
            // attachToRoot false leaves adding the row to the ListView.
            View rowView = inflater.inflate(R.layout.remotecontrolayout, parent, false);
            RelativeLayout lila1= rowView.findViewById(R.id.lilaText);
            ImageButton btnDelete = rowView.findViewById(R.id.btnConfig);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentDeleteCommand = new Intent("deleteCommand");
                    // The list is read when the button is clicked, not when the row was built, so
                    // the id comes from whatever item sits at position at that moment.
                    intentDeleteCommand.putExtra("idMando", commands.get(position).getIdMando());
                    intentDeleteCommand.putExtra("position", position);
                    context.sendBroadcast(intentDeleteCommand);
                }
            });
            ImageButton btnEdit = rowView.findViewById(R.id.btnEditar);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentEditCommand = new Intent("editCommand");
                    intentEditCommand.putExtra("idMando", commands.get(position).getIdMando());
                    intentEditCommand.putExtra("alias", commands.get(position).getAlias());
                    context.sendBroadcast(intentEditCommand);
                }

            });
            TextView textViewTitle = rowView.findViewById(R.id.title);
            textViewTitle.setText(commands.get(position).getAlias());
            textViewTitle.setTextSize(15);
            // INVISIBLE rather than GONE keeps the buttons' space, so rows keep the same layout in
            // both modes.
            if (showDeleteButton) {
                btnDelete.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
            } else {
                btnDelete.setVisibility(View.INVISIBLE);
                btnEdit.setVisibility(View.INVISIBLE);
            }
            return rowView;
        } catch (Exception e) {
            Log.d("CatchArrayAdapter", e.toString());
            return null;
        }
    }
}
