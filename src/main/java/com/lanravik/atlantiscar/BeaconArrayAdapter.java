/*
 * Builds one list row per PairedBeacon. Each row shows the beacon's name, a tick or cross icon for
 * its connected state, and an alarm button only when the beacon has an alarm. The alarm button
 * sends a local "SetAlarm" broadcast with the beacon's address. The config button opens
 * BluetoothSettingsActivity with the beacon's address, name, connected flag and alarm flag.
 */
package com.lanravik.atlantiscar;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BeaconArrayAdapter extends ArrayAdapter<PairedBeacon> {

    private final Context context;
    /**
     * The same list object handed to the superclass, so both see the same items; getView and the
     * click handlers read it by position.
     */
    private final ArrayList<PairedBeacon> pb;


    public BeaconArrayAdapter(Context context, ArrayList<PairedBeacon> pb ) {
        super(context, R.layout.beaconlayout, pb);
        this.context = context;
        this.pb = pb;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView;
        // A new row is inflated on every call and convertView is not reused, so each row gets
        // fresh listeners bound to its own position. If any step throws, the exception is logged
        // and null is returned as the row.
        try{

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.beaconlayout, parent, false);
            RelativeLayout ll = (RelativeLayout) rowView.findViewById(R.id.lilaText);

            ImageButton ba = (ImageButton) rowView.findViewById(R.id.btnAlarm);
            // The final position is captured when the row is built, and each click reads pb at
            // that index when it happens.
            ba.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SetAlarm(position);

                }
            });

            ImageButton bc = (ImageButton) rowView.findViewById(R.id.btnConfig);
            bc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startConfigs(position);

                }
            });


            TextView textViewTitle = (TextView) rowView.findViewById(R.id.title);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
            textViewTitle.setText(pb.get(position).getName());
            textViewTitle.setTextSize(15);

            if(pb.get(position).getConnected()) {
                imageView.setImageResource(R.mipmap.icontik);
            }else{
                imageView.setImageResource(R.mipmap.iconcross);
            }
            // Hidden first and shown only for beacons with an alarm, so every row sets its
            // visibility explicitly; INVISIBLE still keeps the button's space in the layout.
            ba.setVisibility(View.INVISIBLE);
            if(pb.get(position).getHasAlarm()){
                ba.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
            Log.d("Catch",e.toString());
            rowView = null;


        }
        return rowView;
    }

    /**
     * A position outside the list throws inside the try and is only logged, so no broadcast is
     * sent.
     */
    public void SetAlarm(int position){
        try{
            Log.d("RangingActivity", "List clicked on position: " + position );

            String addressAlarm = pb.get(position).getAddress();
            // Receivers registered with LocalBroadcastManager for the action "SetAlarm" get the
            // address under the extra "addressAlarm"; the broadcast stays inside this app's
            // process.
            Intent intent = new Intent("SetAlarm");
            intent.putExtra("addressAlarm", addressAlarm);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        }catch(Exception e){
            Log.d("Catch",e.toString());
        }
    }

    /**
     * The settings screen receives the beacon's data as four extras; a failure anywhere in the try
     * is logged and no screen opens.
     */
    public void startConfigs(int position) {
        try{
            Log.d("BluetoothActivity", "List clicked on position: " + position + " CONFIGS");
            PairedBeacon mPairedBeacon = pb.get(position);
            Intent intentBeacons = new Intent(context, BluetoothSettingsActivity.class);
            intentBeacons.putExtra("address", mPairedBeacon.getAddress());
            intentBeacons.putExtra("name",mPairedBeacon.getName());
            intentBeacons.putExtra("connected",mPairedBeacon.getConnected());
            intentBeacons.putExtra("alarm",mPairedBeacon.getHasAlarm());
            context.startActivity(intentBeacons);

        }catch(Exception e){
            Log.d("Catch",e.toString());
        }

    }


}
