/*
 * Lets the user choose which notification sound plays for each of eighteen device event types,
 * keeping every choice in the "MyPreferencesCar" SharedPreferences under keys prefixed with the
 * stored user name. Each event number i (1 to 18) maps to a "title|uri" string under aEv+i, while
 * aEvAll and the allEv flag cover the mode where one sound serves every event. onCreate fills the
 * event label list, writes first-run defaults and then draws the tables, which group events by
 * sound title into expandable rows. Adding or editing a sound runs through a source dialog, then
 * mostarEv and selEv, and finally Save, which commits preferences and redraws the tables. The
 * current choice lives in mRingtoneUri (a title) and mRingtoneUriFile (a URI string), which the
 * dialogs, playback and Save all share.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class ManageSound extends AppCompatActivity {
    /**
     * True when a single sound is assigned to every event. ComprovaShared loads it from the allEv
     * preference (true when absent); the "all" switch and every single-event switch in the event
     * dialog change it; Save writes it back. It decides which of the two table layouts mostrSound
     * builds.
     */
    boolean allEv;
    private Button btnDesplegar;
    private  Button btnPlay;
    Button btnConfig;
    TextView tv_no;
    TextView tv_no2;
    TextView t2_v_no;
    TextView t2_v_no2;
    TableLayout tableLayout;
    TableLayout tableLayoutC;
    private Button btnSave;
    private Button btnEv;
    /**
     * Every preference write in this activity goes through the one editor created from this object
     * in onCreate, and nothing is stored until Save or ComprovaShared calls commit().
     */
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    /**
     * Prefix of every sound key (aEv1..aEv18, aEvAll, allEv, Pvez), so each user name gets its own
     * sound settings; it is the empty string when no user is stored.
     */
    private String userPrf;
    private String passwordPrf;
    private String imei;
    private RadioGroup rdgGrupo;
    RadioGroup rg;
    private Button btnAddSound;
    private TextView txtSOS;
    private TextView txtCrash;
    private TextView txtAlarm;
    WebService wS = new WebService();
    int responseConfig = 0;

    /**
     * Holds the display title of the sound being chosen, not a URI; Save stores it before the "|"
     * separator, and mostrSound compares it with the built-in titles to pick a localized name.
     */
    String mRingtoneUri ="";
    /**
     * URI string of the sound being chosen; it feeds playsound, becomes the picker's preselected
     * entry, and is stored after the "|" separator by Save.
     */
    String mRingtoneUriFile ="";
    /**
     * Position 0 is the "all events" label and positions 1 to 18 are the event labels, so a
     * position equals both the aEv key suffix and the switch number "1".."18" used in mostarEv.
     */
    List<String> listSounds=new ArrayList<String>();
    /**
     * Event numbers, as strings "1".."18", that Save will give the current sound; filled by the
     * dialog switches and by selEv.
     */
    List<String> listSoundsNameDif=new ArrayList<String>();
    /**
     * Event numbers that already used the edited sound when its dialog opened; unchecking one of
     * these queues it in listSoundsDelete instead of merely dropping it.
     */
    List<String> listSoundsNameDifE=new ArrayList<String>();
    /**
     * Event labels belonging to one sound row; refilled from the row's tag before selEv compares
     * each entry against the eighteen labels.
     */
    List<String> listSoundsAux = new ArrayList<String>();
    /**
     * Distinct sound titles found across events 1 to 18, in order of the first event that uses
     * each one.
     */
    List<String> listSoundsName = new ArrayList<String>();
    /**
     * Event numbers that Save resets to the system default notification sound.
     */
    List<String> listSoundsDelete = new ArrayList<String>();
    HashMap <Integer,String> myMap = new HashMap<>();
    /**
     * One player shared by previews and row playback; each playback releases it and builds a new
     * one, and onDestroy releases the last.
     */
    MediaPlayer mPlayer = new MediaPlayer();
 /**
  * Set to true when the add flow starts and to false when a row's edit flow starts.
  */
 boolean addS=false;
    /**
     * Raw preference values for the three device-specific event labels (SOS, crash, alarm); only
     * the text before the first "|" is ever displayed.
     */
    String dInLabel = "";
    String dInLabel2 = "";
    String dInLabel3 = "";
    /**
     * Listener for the sound-source radio group, rebuilt on each press of the add button.
     */
    RadioGroup.OnCheckedChangeListener AListener = null;

    /**
     * Loads the user's keys, prepares the label list and defaults, draws the sound tables, and
     * wires the add button that starts the choose-a-sound flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_sound);
        // MODE_PRIVATE keeps the file readable only by this app; the same file also supplies the
        // user name and the device label keys.
        sharedpreferences = getSharedPreferences("MyPreferencesCar", MODE_PRIVATE);
        editor = sharedpreferences.edit();
        userPrf = sharedpreferences.getString("user", "");
        passwordPrf = sharedpreferences.getString("password", "");
        imei = sharedpreferences.getString("currentDevice_imei", null);
        // Must run before ComprovaShared and mostrSound: with an empty list the first-run loop
        // would write no defaults yet still clear the first-run flag, and the tables would find no
        // labels by event number.
        Omplellista();
        ComprovaShared();
        mostrSound();
        btnAddSound = (Button) findViewById(R.id.btnAddSound);

        btnAddSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the add flow; the edit flow from a row clears it again.
                addS=true;
                // First dialog: a radio group choosing between the bundled sounds and the system
                // picker; it stays open under the bundled-sound dialog and is dismissed from
                // there.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(ManageSound.this);
                LayoutInflater inflater2 = getLayoutInflater();
                View v2 = inflater2.inflate(R.layout.choose_type_sound,null);
                builder2.setView(v2);
                final Dialog dialog = builder2.create();
                dialog.show();
                rg = (RadioGroup) v2.findViewById(R.id.rgSound);
                // Presets the first bundled sound as the current choice, so the system picker in
                // case "2" receives a URI to preselect and the bundled dialog starts from a known
                // title and URI.
                mRingtoneUriFile ="android.resource://" + getPackageName() + "/2131165184";
                mRingtoneUri ="Alarma Car";
                // The checked button's tag picks the source: "1" opens the bundled-sound list, "2"
                // launches the system ringtone picker. Any other tag matches no case and does
                // nothing.
                AListener = new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton rb = (RadioButton) group.findViewById(checkedId);
                        switch (String.valueOf(rb.getTag())) {
                            case "1":
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(ManageSound.this);
                                LayoutInflater inflater2 = getLayoutInflater();
                                // Second dialog listing the bundled sounds; it is shown above the
                                // first one and both are closed together by its save and exit
                                // buttons.
                                final View v2 = inflater2.inflate(R.layout.sound_atlantis,null);
                                builder2.setView(v2);
                                final Dialog dialog2 = builder2.create();
                                dialog2.show();
                                rdgGrupo = (RadioGroup) v2.findViewById(R.id.rgSonido);
                                // Each check stops any running preview, makes the chosen bundled
                                // sound current and plays it once. The title strings set here are
                                // the same literals mostrSound compares against to show a
                                // localized name, so a title changed here must also change there.
                                rdgGrupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        // The save button is made visible on the first check, once
                                        // a sound is current.
                                        btnSave.setVisibility(View.VISIBLE);
                                        // Stopping first means a new preview never overlaps the
                                        // old one; playsound then releases the stopped player.
                                        if (mPlayer.isPlaying()) {
                                            mPlayer.stop();
                                        }
                                        // Built-in sounds are referenced by their raw resource ids
                                        if (checkedId == R.id.radioButton1) {
                                            mRingtoneUriFile = "android.resource://" + getPackageName() + "/2131165184";
                                            mRingtoneUri = "Alarma Car";
                                            playsound();

                                        } else if (checkedId == R.id.radioButton2) {
                                            mRingtoneUriFile = "android.resource://" + getPackageName() + "/2131165185";
                                            mRingtoneUri = "Exces Velocitat 1";
                                            playsound();
                                        } else if (checkedId == R.id.radioButton3) {
                                            mRingtoneUriFile = "android.resource://" + getPackageName() + "/2131165186";
                                            mRingtoneUri = "Exces Velocitat 2";
                                            playsound();
                                        } else if (checkedId == R.id.radioButton4) {
                                            mRingtoneUriFile = "android.resource://" + getPackageName() + "/2131165188";
                                            mRingtoneUri = "Inhibició";
                                            playsound();
                                        } else if (checkedId == R.id.radioButton5) {
                                            mRingtoneUriFile = "android.resource://" + getPackageName() + "/2131165190";
                                            mRingtoneUri = "Sirena3";
                                            playsound();
                                        } else if (checkedId == R.id.radioButton6) {
                                            mRingtoneUriFile = "android.resource://" + getPackageName() + "/2131165191";
                                            mRingtoneUri = "Sirena5";
                                            playsound();
                                        } else if (checkedId == R.id.radioButton7) {
                                            mRingtoneUriFile = "android.resource://" + getPackageName() + "/2131165189";
                                            mRingtoneUri = "Sirena10";
                                            playsound();
                                        }
                                        else if (checkedId == R.id.radioButton8) {
                                            mRingtoneUriFile = "android.resource://" + getPackageName() + "/2131165192";
                                            mRingtoneUri = "Sonido Coche";
                                            playsound();
                                        }
                                    }
                                });
                                // Reassigns the shared btnSave field to this dialog's button.
                                // Pressing it writes nothing yet: it opens the event dialog in add
                                // mode, whose own save button later calls Save, and closes both
                                // choice dialogs.
                                btnSave = (Button) v2.findViewById(R.id.buttonAddE);
                                btnSave.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mostarEv(false, true);
                                        dialog.dismiss();
                                        dialog2.dismiss();
                                    }
                                });
                                // Closes both dialogs without writing preferences; the last
                                // checked sound still stays in the title and URI fields.
                                Button btnExit = (Button) v2.findViewById(R.id.btnExit);
                                btnExit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        dialog2.dismiss();
                                    }
                                });

                                break;
                            case "2":
                                // The system picker lists notification sounds, with the current
                                // URI preselected when one is set. Its answer arrives in
                                // onActivityResult under request code 999, which then opens the
                                // event dialog; the source dialog is dismissed at once because
                                // nothing else needs it.
                                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Ringtone");
                                if (mRingtoneUriFile != null) {
                                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(mRingtoneUriFile));
                                } else {
                                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                                }
                                startActivityForResult(intent, 999);
                                dialog.dismiss();
                                break;

                        }

                    }
                };
                rg.setOnCheckedChangeListener(AListener);
            }
        });
    }

    /**
     * Rebuilds both sound tables from preferences. Rows whose sound title equals the system
     * default notification title go into the tblnot table and all others into tblcustom; each
     * sound gets a header row (name, expand, play, events buttons) and a hidden detail row listing
     * its event labels. Save's dialog handler calls it again after each save, which is why it
     * starts by clearing the tables and the selection lists.
     */
    public  void mostrSound(){
        listSoundsName.clear();
        listSoundsNameDif.clear();
        listSoundsNameDifE.clear();
        listSoundsDelete.clear();
        tableLayout = (TableLayout) findViewById(R.id.tblnot);
        tableLayoutC = (TableLayout) findViewById(R.id.tblcustom);
        tableLayout.removeAllViews();
        tableLayoutC.removeAllViews();
        // def is the current default notification title; it decides which table a row lands in,
        // and the edit flow compares against it to lock default-sound events.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(ManageSound.this, notification);
        String def = r.getTitle(ManageSound.this);
        // Per-event mode: one row pair per distinct sound title. The other branch shows a single
        // row pair covering every event.
        if(!allEv){
            int n= 19;
            // First pass collects distinct titles. Example: aEv1="Sirena3|u1", aEv2=default title
            // "|u0", aEv3="Sirena3|u1" gives listSoundsName = [Sirena3, default]. A missing key
            // yields "def", which has no second token, so nextToken throws NoSuchElementException,
            // the catch swallows it and that event is skipped.
            for( int i=1; i<n; i++){
                try {
                    String name = sharedpreferences.getString(userPrf+ "aEv"+i, "def");
                    StringTokenizer st = new StringTokenizer(name, "|");
                    String naame = st.nextToken();
                    // The second token is demanded though unused, so values without a "|uri" part
                    // are skipped like missing ones.
                    st.nextToken();
                    if(!listSoundsName.contains(naame)){
                        listSoundsName.add(naame);
                    }
                }catch (Exception e){
                }
            }
            // One header row and one detail row per distinct title; listSoundsAux is cleared so it
            // holds only this title's labels.
            for( int i=0; i<listSoundsName.size(); i++){
                listSoundsAux.clear();
                final View tableRow = LayoutInflater.from(ManageSound.this).inflate(R.layout.table_list_sounds_ev, null, false);
                final View tableRowinfo = LayoutInflater.from(ManageSound.this).inflate(R.layout.table_name_list_sounds_ev, null, false);
                btnDesplegar = (Button) tableRowinfo.findViewById(R.id.btn_desplegar);
                btnPlay = (Button) tableRowinfo.findViewById(R.id.btnPlay);
                btnEv = (Button) tableRowinfo.findViewById(R.id.btn_events);
                tv_no  = (TextView) tableRow.findViewById(R.id.txtconfig);
                tv_no2  = (TextView) tableRowinfo.findViewById(R.id.txtsoundname);
                // With fewer than two distinct titles the events button of every row is hidden.
                if(listSoundsName.size() < 2){
                    btnEv.setVisibility(View.GONE);
                }
                // Second pass finds every event with this title. Each match tags the header with
                // its event number, so the last match wins: for events 1 and 3 on Sirena3 the tag
                // ends as 3, and the play and events buttons later read aEv3 to get the sound's
                // URI. Each match also appends its label to the detail text and to listSoundsAux.
                for(int j=1;j<n; j++){
                    try {
                        String name = sharedpreferences.getString(userPrf+ "aEv"+j, "def");
                        StringTokenizer st = new StringTokenizer(name, "|");
                        String naame = st.nextToken();
                        st.nextToken();
                        if(naame.equals(listSoundsName.get(i))){
                            tableRowinfo.setTag(j);
                            listSoundsAux.add(listSounds.get(j));
                            tv_no.setText(tv_no.getText()  + listSounds.get(j)+ "\n");

                        }
                    }catch (Exception e){
                    }
                }
                // Packs the labels into the detail row's tag as a "|"-joined string. Each step
                // prepends, so labels [A, B] give "A|" and then "B|A|"; the edit flow splits it
                // back into [B, A], and order does not matter there because selEv checks each
                // label on its own.
                tableRow.setTag("");
                for(int  p =0; p<listSoundsAux.size(); p++){
                    tableRow.setTag(listSoundsAux.get(p)+"|"+tableRow.getTag());
                }
                // Rows go to the default table only when the title equals the default title and at
                // least one label was listed; all other listed titles go to the custom table, and
                // the detail row starts collapsed.
                if(listSoundsName.get(i).equals(def) && tv_no.getText().length()!= 0){
                    tv_no2.setText(listSoundsName.get(i));
                    tableLayout.addView(tableRowinfo);
                    tableLayout.addView(tableRow);
                    tableRow.setVisibility(View.GONE);
                }else if(tv_no.getText().length()!= 0){
                    String nameTone = listSoundsName.get(i);
                    String nameTones = "";
                    if(nameTone.equals("Alarma Car")){
                        nameTones = getString(R.string.Caralarm);
                    }else if(nameTone.equals("Exces Velocitat 1")){
                        nameTones = getString(R.string.Overspeed1);

                    }else if(nameTone.equals("Exces Velocitat 2")){
                        nameTones = getString(R.string.Overspeed2);
                    }else if(nameTone.equals("Inhibició")){
                        nameTones = getString(R.string.Jamming);
                    }else if(nameTone.equals("Sirena3")){
                        nameTones = getString(R.string.Siren3);

                    }else if(nameTone.equals("Sirena5")){
                        nameTones = getString(R.string.Siren5);

                    }else if(nameTone.equals("Sirena10")){
                        nameTones = getString(R.string.Siren10);
                    }else if(nameTone.equals("Sonido Coche")){
                        nameTones = getString(R.string.Soundcar);

                    }else{
                        nameTones = listSoundsName.get(i);
                    }
                    tv_no2.setText(nameTones);
                    tableLayoutC.addView(tableRowinfo);
                    tableLayoutC.addView(tableRow);
                    tableRow.setVisibility(View.GONE);
                }
                // Toggles the detail row between hidden and shown; the row starts hidden, so the
                // first tap shows it.
                btnDesplegar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(tableRow.getVisibility() == View.GONE){
                            tableRow.setVisibility(View.VISIBLE);
                        }else{
                            tableRow.setVisibility(View.GONE);
                        }
                    }
                });
                // Edit flow for one sound: the title and URI stored under the header's event
                // number become current, and defecto is set when that sound is the default (or the
                // key is missing). mostarEv runs before selEv so the switch listeners are already
                // attached when selEv checks the switches, and selEv's setChecked calls pass
                // through them.
                btnEv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addS=false;
                        listSoundsNameDif.clear();
                        listSoundsNameDifE.clear();
                        listSoundsDelete.clear();
                        // Starting from empty lists means only this sound's events end up in
                        // listSoundsNameDifE, which is what later lets unchecking one of them
                        // queue a reset.
                        String name = sharedpreferences.getString(userPrf+ "aEv"+tableRowinfo.getTag(), "def");
                        StringTokenizer st2 = new StringTokenizer(name, "|");
                        boolean defecto=false;
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(ManageSound.this, notification);
                        String def = r.getTitle(ManageSound.this);
                        mRingtoneUri = st2.nextToken();
                        mRingtoneUriFile = st2.nextToken();
                        if(mRingtoneUri.equals("def") || mRingtoneUri.equals(def)){
                            defecto=true;
                        }
                        View v2 = mostarEv(defecto,false);
                        listSoundsAux.clear();
                        // Restores this row's labels from the tag packed while building the table,
                        // since the shared listSoundsAux was overwritten by later rows.
                        StringTokenizer st = new StringTokenizer(tableRow.getTag().toString(), "|");
                        while(st.hasMoreTokens()) {
                            listSoundsAux.add(st.nextToken());
                        }
                        selEv(v2, defecto);

                    }
                });
                // Acts as a play/stop toggle: a running player is just stopped; otherwise a fresh
                // player loads the URI stored under the header's event number and plays it.
                // prepare() is synchronous, so playback starts once it returns. A missing key has
                // no URI token and ends in the outer catch.
                btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String name2 = sharedpreferences.getString(userPrf + "aEv" + tableRowinfo.getTag(), "def");
                            StringTokenizer st = new StringTokenizer(name2, "|");
                            st.nextToken();
                            String urin = st.nextToken();
                            Uri uri = Uri.parse(urin);
                            if (mPlayer.isPlaying()) {
                                mPlayer.stop();
                            } else {
                                mPlayer.release();
                                mPlayer = new MediaPlayer();
                                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                try {
                                    mPlayer.setDataSource(getApplicationContext(), uri);
                                } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    mPlayer.prepare();
                                } catch (IllegalStateException | IOException e) {
                                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
                                }
                                mPlayer.start();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }else{
            // All-events mode: one row pair whose detail lists labels 1 to 18; after the loop the
            // header tag is the last event number, 18.
            listSoundsAux.clear();
            final View tableRow = LayoutInflater.from(ManageSound.this).inflate(R.layout.table_list_sounds_ev, null, false);
            final View tableRowinfo = LayoutInflater.from(ManageSound.this).inflate(R.layout.table_name_list_sounds_ev, null, false);
            btnDesplegar = (Button) tableRowinfo.findViewById(R.id.btn_desplegar);
            btnPlay = (Button) tableRowinfo.findViewById(R.id.btnPlay);
            btnEv = (Button) tableRowinfo.findViewById(R.id.btn_events);
            for(int j=1;j<listSounds.size(); j++){
                tv_no  = (TextView) tableRow.findViewById(R.id.txtconfig);
                tv_no2  = (TextView) tableRowinfo.findViewById(R.id.txtsoundname);
                listSoundsAux.add(listSounds.get(j));
                tv_no.setText(tv_no.getText()  + listSounds.get(j)+ "\n");
                tableRowinfo.setTag(j);
            }
            // This layout hides the events button, so its row offers only expand and play.
            btnEv.setVisibility(View.GONE);
            // Same tag packing as in the per-event branch, reversed order included.
            tableRow.setTag("");
            for(int  p =0; p<listSoundsAux.size(); p++){
                tableRow.setTag(listSoundsAux.get(p)+"|"+tableRow.getTag());
            }
            try {
                // The displayed title comes from aEvAll. If that key is missing, the second
                // nextToken throws, the catch swallows it and no row is added.
                String name = sharedpreferences.getString(userPrf + "aEvAll", "def");
                StringTokenizer st = new StringTokenizer(name, "|");
                String nameTone = st.nextToken();
                st.nextToken();
                // The default title is shown as stored; other titles go through the same
                // localization chain as the per-event rows.
                if(nameTone.equals(def)){
                    tv_no2.setText(nameTone);
                    tableLayout.addView(tableRowinfo);
                    tableLayout.addView(tableRow);
                    // The row starts collapsed, so the first tap on the expand button shows it.
                    tableRow.setVisibility(View.GONE);
                }else{
                    String nameTones = "";
                    if(nameTone.equals("Alarma Car")){
                        nameTones = getString(R.string.Caralarm);
                    }else if(nameTone.equals("Exces Velocitat 1")){
                        nameTones = getString(R.string.Overspeed1);

                    }else if(nameTone.equals("Exces Velocitat 2")){
                        nameTones = getString(R.string.Overspeed2);
                    }else if(nameTone.equals("Inhibició")){
                        nameTones = getString(R.string.Jamming);
                    }else if(nameTone.equals("Sirena3")){
                        nameTones = getString(R.string.Siren3);

                    }else if(nameTone.equals("Sirena5")){
                        nameTones = getString(R.string.Siren5);

                    }else if(nameTone.equals("Sirena10")){
                        nameTones = getString(R.string.Siren10);

                    }else if(nameTone.equals("Sonido Coche")){
                        nameTones = getString(R.string.Soundcar);

                    }else{
                        nameTones = nameTone;
                    }
                    tv_no2.setText(nameTones);
                    tableLayoutC.addView(tableRowinfo);
                    tableLayoutC.addView(tableRow);
                    tableRow.setVisibility(View.GONE);
                }
            }catch (Exception e) {
            }

            btnDesplegar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(tableRow.getVisibility() == View.GONE){
                        tableRow.setVisibility(View.VISIBLE);
                    }else{
                        tableRow.setVisibility(View.GONE);
                    }
                }
            });
            // Same edit sequence as the per-sound rows; here the title and URI come from the key
            // for the tag, event 18.
            btnEv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addS=false;
                    listSoundsAux.clear();
                    listSoundsNameDif.clear();
                    listSoundsNameDifE.clear();
                    listSoundsDelete.clear();
                    String name = sharedpreferences.getString(userPrf+ "aEv"+tableRowinfo.getTag(), "def");
                    StringTokenizer st2 = new StringTokenizer(name, "|");
                    boolean defecto=false;
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(ManageSound.this, notification);
                    String def = r.getTitle(ManageSound.this);
                    mRingtoneUri = st2.nextToken();
                    mRingtoneUriFile = st2.nextToken();
                    if(mRingtoneUri.equals("def") || mRingtoneUri.equals(def)){
                        defecto=true;
                    }
                    View v2 = mostarEv(defecto,false);
                    StringTokenizer st = new StringTokenizer(tableRow.getTag().toString(), "|");
                    while(st.hasMoreTokens()) {
                        listSoundsAux.add(st.nextToken());
                    }
                    selEv(v2,defecto);
                }
            });
            // Plays the sound stored for the row's tag (event 18) rather than aEvAll; Save in
            // all-events mode writes the same string to both keys.
            btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String name2 = sharedpreferences.getString(userPrf + "aEv" + tableRowinfo.getTag(), "def");
                        StringTokenizer st = new StringTokenizer(name2, "|");
                        st.nextToken();
                        String urin = st.nextToken();
                        Uri uri = Uri.parse(urin);
                        if (mPlayer.isPlaying()) {
                            mPlayer.stop();
                        } else {
                            mPlayer.release();
                            mPlayer = new MediaPlayer();
                            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            try {
                                mPlayer.setDataSource(getApplicationContext(), uri);
                            } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                                Toast.makeText(getApplicationContext(), "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                mPlayer.prepare();
                            } catch (IllegalStateException | IOException e) {
                                Toast.makeText(getApplicationContext(), "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
                            }
                            mPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Shows a non-cancelable message dialog whose only button, OK, cancels it; both texts come
     * from string resource ids.
     */
    public void showAlert(int titleId, int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ManageSound.this);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Same dialog as above, with the message given as text instead of a resource id.
     */
    public void showAlert(int titleId, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ManageSound.this);
        builder.setTitle(titleId);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Rebuilds listSounds in the fixed order that the switch numbers follow. The first three event
     * labels are device-specific preferences; only the text before the first "|" is used, so
     * "Panic|1" gives "Panic". An empty stored value falls back to the resource string, as does a
     * missing key through getString's default.
     */
    public void Omplellista(){
        listSounds.clear();
        listSounds.add(getResources().getString(R.string.AllEvents));
        dInLabel = sharedpreferences.getString("currentDevice_DInLabelSOS", getResources().getString(R.string.sos));
        if(dInLabel.length()>0){
            StringTokenizer st = new StringTokenizer(dInLabel, "|");
            listSounds.add(st.nextToken());
        }else{
            listSounds.add(getResources().getString(R.string.sos));
        }
        dInLabel2 = sharedpreferences.getString("currentDevice_DInLabelCrash", getResources().getString(R.string.crash));
        if(dInLabel2.length()>0){
            StringTokenizer st = new StringTokenizer(dInLabel2, "|");
            listSounds.add(st.nextToken());
        }else{
            listSounds.add(getResources().getString(R.string.crash));
        }

        dInLabel3 = sharedpreferences.getString("currentDevice_DInLabel", getResources().getString(R.string.alarm));
        if(dInLabel3.length()>0){
            StringTokenizer st = new StringTokenizer(dInLabel3, "|");
            listSounds.add(st.nextToken());
        }else{
            listSounds.add(getResources().getString(R.string.alarm));
        }
        // The remaining fifteen labels are fixed resource strings; their order gives event numbers
        // 4 to 18 and must match both the switch cases in mostarEv and the label checks in selEv.
        listSounds.add(getResources().getString(R.string.batterySabotage));
        listSounds.add(getResources().getString(R.string.lowInternalBattery));
        listSounds.add(getResources().getString(R.string.lowBattery));
        listSounds.add(getResources().getString(R.string.velocity));
        listSounds.add(getResources().getString(R.string.unathorizedMovement));
        listSounds.add(getResources().getString(R.string.requestPosition));
        listSounds.add(getResources().getString(R.string.InsideZoneEv));
        listSounds.add(getResources().getString(R.string.OutsideZoneEv));
        listSounds.add(getResources().getString(R.string.gpsAntennaCut));
        listSounds.add(getResources().getString(R.string.batteryRecovery));
        listSounds.add(getResources().getString(R.string.soscommand));
        listSounds.add(getResources().getString(R.string.periodAlert));
        listSounds.add(getResources().getString(R.string.milAlert));
        listSounds.add(getResources().getString(R.string.stopAlert));
        listSounds.add(getResources().getString(R.string.TrackInEv));
    }
    /**
     * Builds and shows the event-selection dialog and returns its view so selEv can preset it.
     * addEvent picks the layout for a new sound or for editing one. One listener records every
     * switch change into the selection lists, and the dialog's save button persists them through
     * Save and redraws the tables.
     */
    public View mostarEv(boolean defecto, boolean addEvent) {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(ManageSound.this);
        LayoutInflater inflater2 = getLayoutInflater();
        final View v2;
        if (addEvent) {
            v2 = inflater2.inflate(R.layout.activity_new_notification_s, null);
        } else {
            v2 = inflater2.inflate(R.layout.activity_notification_sound_ev, null);
        }
        builder2.setView(v2);
        final Dialog dialog = builder2.create();
        dialog.show();
        // The three configurable switches carry the same device-specific labels as listSounds,
        // with the same first-token and empty-value fallback.
        txtSOS = (TextView) v2.findViewById(R.id.txtSOS);
        txtCrash = (TextView) v2.findViewById(R.id.txtCrash);
        txtAlarm = (TextView) v2.findViewById(R.id.txtAlarm);
        dInLabel = sharedpreferences.getString("currentDevice_DInLabelSOS", getResources().getString(R.string.sos));
        if (dInLabel.length() > 0) {
            StringTokenizer st = new StringTokenizer(dInLabel, "|");
            txtSOS.setText(st.nextToken());
        } else {
            txtSOS.setText(getResources().getString(R.string.sos));
        }
        dInLabel2 = sharedpreferences.getString("currentDevice_DInLabelCrash", getResources().getString(R.string.crash));
        if (dInLabel2.length() > 0) {
            StringTokenizer st = new StringTokenizer(dInLabel2, "|");
            txtCrash.setText(st.nextToken());
        } else {
            txtCrash.setText(getResources().getString(R.string.crash));
        }

        dInLabel3 = sharedpreferences.getString("currentDevice_DInLabel", getResources().getString(R.string.alarm));
        if (dInLabel3.length() > 0) {
            StringTokenizer st = new StringTokenizer(dInLabel3, "|");
            txtAlarm.setText(st.nextToken());
        } else {
            txtAlarm.setText(getResources().getString(R.string.alarm));
        }
        // A single listener serves all nineteen switches and dispatches on the switch id; only
        // state changes reach it, so setChecked with an unchanged value does nothing here.
        CompoundButton.OnCheckedChangeListener multiListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                switch (buttonView.getId()) {
                    // Checking "all" checks and locks every event switch. Unchecking it only
                    // unlocks them: the switches stay checked and their numbers remain in
                    // listSoundsNameDif.
                    case R.id.swiAll:
                            Log.i("INFO","FUNCIONA");
                        if(isChecked){
                            ((Switch) v2.findViewById(R.id.swiSOS)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiSOS)).setEnabled(false);
                            ((Switch) v2.findViewById(R.id.swiCrash)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiAlarm)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiSabotage)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiInternal)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiBatteryLow)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiOverspeed)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiMovNoA)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiRequest)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiInsideZ)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiOutsideZ)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiGPS)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiReco)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiSOSC)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiTimerA)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiAlertK)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiAlertaAt)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiJam)).setChecked(true);
                            ((Switch) v2.findViewById(R.id.swiCrash)).setEnabled(false);
                            ((Switch) v2.findViewById(R.id.swiAlarm)).setEnabled(false);
                            ((Switch) v2.findViewById(R.id.swiSabotage)).setEnabled(false);
                            ((Switch) v2.findViewById(R.id.swiInternal)).setEnabled(false);
                            ((Switch) v2.findViewById(R.id.swiBatteryLow)).setEnabled(false);
                            ((Switch) v2.findViewById(R.id.swiOverspeed)).setEnabled(false);
                            ((Switch) v2.findViewById(R.id.swiMovNoA)).setEnabled(false);
                            ((Switch) v2.findViewById(R.id.swiRequest)).setEnabled(false);
                            ((Switch) v2.findViewById(R.id.swiInsideZ)).setEnabled(false);
                            ((Switch) v2.findViewById(R.id.swiOutsideZ)).setEnabled(false);
                            ((Switch) v2.findViewById(R.id.swiGPS)).setEnabled(false);
                            ((Switch) v2.findViewById(R.id.swiReco)).setEnabled(false);
                            ((Switch) v2.findViewById(R.id.swiSOSC)).setEnabled(false);
                            ((Switch) v2.findViewById(R.id.swiTimerA)).setEnabled(false);
                            ((Switch) v2.findViewById(R.id.swiAlertK)).setEnabled(false);
                            ((Switch) v2.findViewById(R.id.swiAlertaAt)).setEnabled(false);
                            ((Switch) v2.findViewById(R.id.swiJam)).setEnabled(false);
                            // Assigned last on purpose: each setChecked above fires its switch's
                            // own case, which sets allEv to false, so any earlier assignment would
                            // be overwritten.
                            allEv=true;
                        }else{
                            allEv=false;
                            ((Switch) v2.findViewById(R.id.swiSOS)).setEnabled(true);
                            ((Switch) v2.findViewById(R.id.swiCrash)).setEnabled(true);
                            ((Switch) v2.findViewById(R.id.swiAlarm)).setEnabled(true);
                            ((Switch) v2.findViewById(R.id.swiSabotage)).setEnabled(true);
                            ((Switch) v2.findViewById(R.id.swiInternal)).setEnabled(true);
                            ((Switch) v2.findViewById(R.id.swiBatteryLow)).setEnabled(true);
                            ((Switch) v2.findViewById(R.id.swiOverspeed)).setEnabled(true);
                            ((Switch) v2.findViewById(R.id.swiMovNoA)).setEnabled(true);
                            ((Switch) v2.findViewById(R.id.swiRequest)).setEnabled(true);
                            ((Switch) v2.findViewById(R.id.swiInsideZ)).setEnabled(true);
                            ((Switch) v2.findViewById(R.id.swiOutsideZ)).setEnabled(true);
                            ((Switch) v2.findViewById(R.id.swiGPS)).setEnabled(true);
                            ((Switch) v2.findViewById(R.id.swiReco)).setEnabled(true);
                            ((Switch) v2.findViewById(R.id.swiSOSC)).setEnabled(true);
                            ((Switch) v2.findViewById(R.id.swiTimerA)).setEnabled(true);
                            ((Switch) v2.findViewById(R.id.swiAlertK)).setEnabled(true);
                            ((Switch) v2.findViewById(R.id.swiAlertaAt)).setEnabled(true);
                            ((Switch) v2.findViewById(R.id.swiJam)).setEnabled(true);
                        }
                    break;
                    // Pattern shared by all eighteen event cases. Checking adds the number once.
                    // Unchecking a number that was already on the edited sound removes it from the
                    // selection and queues it for reset; otherwise it is just dropped from both
                    // lists. Example: editing a sound used by SOS gives listSoundsNameDifE=["1"];
                    // unchecking SOS leaves "1" only in listSoundsDelete, so Save writes the
                    // default sound to aEv1.
                    case R.id.swiSOS:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("1")){
                                listSoundsNameDif.add("1");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("1")) {
                                listSoundsNameDif.remove("1");
                                if (!listSoundsDelete.contains("1")) {
                                    listSoundsDelete.add("1");
                                }
                            }else{
                                listSoundsNameDif.remove("1");
                                listSoundsDelete.remove("1");
                            }
                        }
                        break;
                    case R.id.swiCrash:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("2")){
                                listSoundsNameDif.add("2");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("2")) {
                                listSoundsNameDif.remove("2");
                                if (!listSoundsDelete.contains("2")) {
                                    listSoundsDelete.add("2");
                                }
                            }else{
                                listSoundsNameDif.remove("2");
                                listSoundsDelete.remove("2");
                            }
                        }
                        break;
                    case R.id.swiAlarm:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("3")){
                                listSoundsNameDif.add("3");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("3")) {
                                listSoundsNameDif.remove("3");
                                if (!listSoundsDelete.contains("3")) {
                                    listSoundsDelete.add("3");
                                }
                            }else{
                                listSoundsNameDif.remove("3");
                                listSoundsDelete.remove("3");
                            }
                        }
                        break;
                    case R.id.swiSabotage:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("4")){
                                listSoundsNameDif.add("4");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("4")) {
                                listSoundsNameDif.remove("4");
                                if (!listSoundsDelete.contains("4")) {
                                    listSoundsDelete.add("4");
                                }
                            }else{
                                listSoundsNameDif.remove("4");
                                listSoundsDelete.remove("4");
                            }
                        }
                        break;
                    case R.id.swiInternal:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("5")){
                                listSoundsNameDif.add("5");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("5")) {
                                listSoundsNameDif.remove("5");
                                if (!listSoundsDelete.contains("5")) {
                                    listSoundsDelete.add("5");
                                }
                            }else{
                                listSoundsNameDif.remove("5");
                                listSoundsDelete.remove("5");
                            }
                        }
                        break;
                    case R.id.swiBatteryLow:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("6")){
                                listSoundsNameDif.add("6");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("6")) {
                                listSoundsNameDif.remove("6");
                                if (!listSoundsDelete.contains("6")) {
                                    listSoundsDelete.add("6");
                                }
                            }else{
                                listSoundsNameDif.remove("6");
                                listSoundsDelete.remove("6");
                            }
                        }
                        break;
                    case R.id.swiOverspeed:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("7")){
                                listSoundsNameDif.add("7");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("7")) {
                                listSoundsNameDif.remove("7");
                                if (!listSoundsDelete.contains("7")) {
                                    listSoundsDelete.add("7");
                                }
                            }else{
                                listSoundsNameDif.remove("7");
                                listSoundsDelete.remove("7");
                            }
                        }
                        break;
                    case R.id.swiMovNoA:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("8")){
                                listSoundsNameDif.add("8");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("8")) {
                                listSoundsNameDif.remove("8");
                                if (!listSoundsDelete.contains("8")) {
                                    listSoundsDelete.add("8");
                                }
                            }else{
                                listSoundsNameDif.remove("8");
                                listSoundsDelete.remove("8");
                            }
                        }
                        break;
                    case R.id.swiRequest:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("9")){
                                listSoundsNameDif.add("9");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("9")) {
                                listSoundsNameDif.remove("9");
                                if (!listSoundsDelete.contains("9")) {
                                    listSoundsDelete.add("9");
                                }
                            }else{
                                listSoundsNameDif.remove("9");
                                listSoundsDelete.remove("9");
                            }
                        }
                        break;
                    case R.id.swiInsideZ:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("10")){
                                listSoundsNameDif.add("10");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("10")) {
                                listSoundsNameDif.remove("10");
                                if (!listSoundsDelete.contains("10")) {
                                    listSoundsDelete.add("10");
                                }
                            }else{
                                listSoundsNameDif.remove("10");
                                listSoundsDelete.remove("10");
                            }
                        }
                        break;
                    case R.id.swiOutsideZ:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("11")){
                                listSoundsNameDif.add("11");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("11")) {
                                listSoundsNameDif.remove("11");
                                if (!listSoundsDelete.contains("11")) {
                                    listSoundsDelete.add("11");
                                }
                            }else{
                                listSoundsNameDif.remove("11");
                                listSoundsDelete.remove("11");
                            }
                        }
                        break;
                    case R.id.swiGPS:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("12")){
                                listSoundsNameDif.add("12");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("12")) {
                                listSoundsNameDif.remove("12");
                                if (!listSoundsDelete.contains("12")) {
                                    listSoundsDelete.add("12");
                                }
                            }else{
                                listSoundsNameDif.remove("12");
                                listSoundsDelete.remove("12");
                            }
                        }
                        break;
                    case R.id.swiReco:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("13")){
                                listSoundsNameDif.add("13");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("13")) {
                                listSoundsNameDif.remove("13");
                                if (!listSoundsDelete.contains("13")) {
                                    listSoundsDelete.add("13");
                                }
                            }else{
                                listSoundsNameDif.remove("13");
                                listSoundsDelete.remove("13");
                            }
                        }
                        break;
                    case R.id.swiSOSC:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("14")){
                                listSoundsNameDif.add("14");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("14")) {
                                listSoundsNameDif.remove("14");
                                if (!listSoundsDelete.contains("14")) {
                                    listSoundsDelete.add("14");
                                }
                            }else{
                                listSoundsNameDif.remove("14");
                                listSoundsDelete.remove("14");
                            }
                        }
                        break;
                    case R.id.swiTimerA:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("15")){
                                listSoundsNameDif.add("15");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("15")) {
                                listSoundsNameDif.remove("15");
                                if (!listSoundsDelete.contains("15")) {
                                    listSoundsDelete.add("15");
                                }
                            }else{
                                listSoundsNameDif.remove("15");
                                listSoundsDelete.remove("15");
                            }
                        }
                        break;
                    case R.id.swiAlertK:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("16")){
                                listSoundsNameDif.add("16");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("16")) {
                                listSoundsNameDif.remove("16");
                                if (!listSoundsDelete.contains("16")) {
                                    listSoundsDelete.add("16");
                                }
                            }else{
                                listSoundsNameDif.remove("16");
                                listSoundsDelete.remove("16");
                            }
                        }
                        break;
                    case R.id.swiAlertaAt:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("17")){
                                listSoundsNameDif.add("17");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("17")) {
                                listSoundsNameDif.remove("17");
                                if (!listSoundsDelete.contains("17")) {
                                    listSoundsDelete.add("17");
                                }
                            }else{
                                listSoundsNameDif.remove("17");
                                listSoundsDelete.remove("17");
                            }
                        }
                        break;
                    // Switch 18 pairs with the TrackInEv label, the last one in listSounds, so its
                    // number is also the last aEv key.
                    case R.id.swiJam:
                        allEv=false;
                        if(isChecked){
                            if(!listSoundsNameDif.contains("18")){
                                listSoundsNameDif.add("18");
                            }
                        }else{
                            if(listSoundsNameDifE.contains("18")) {
                                listSoundsNameDif.remove("18");
                                if (!listSoundsDelete.contains("18")) {
                                    listSoundsDelete.add("18");
                                }
                            }else{
                                listSoundsNameDif.remove("18");
                                listSoundsDelete.remove("18");
                            }
                        }
                        break;
                }
            }
        };
        ((Switch) v2.findViewById(R.id.swiAll)).setOnCheckedChangeListener(multiListener);

        ((Switch) v2.findViewById(R.id.swiSOS)).setOnCheckedChangeListener(multiListener);
        ((Switch) v2.findViewById(R.id.swiCrash)).setOnCheckedChangeListener(multiListener);
        ((Switch) v2.findViewById(R.id.swiAlarm)).setOnCheckedChangeListener(multiListener);
        ((Switch) v2.findViewById(R.id.swiSabotage)).setOnCheckedChangeListener(multiListener);
        ((Switch) v2.findViewById(R.id.swiInternal)).setOnCheckedChangeListener(multiListener);
        ((Switch) v2.findViewById(R.id.swiBatteryLow)).setOnCheckedChangeListener(multiListener);
        ((Switch) v2.findViewById(R.id.swiOverspeed)).setOnCheckedChangeListener(multiListener);
        ((Switch) v2.findViewById(R.id.swiMovNoA)).setOnCheckedChangeListener(multiListener);
        ((Switch) v2.findViewById(R.id.swiRequest)).setOnCheckedChangeListener(multiListener);
        ((Switch) v2.findViewById(R.id.swiInsideZ)).setOnCheckedChangeListener(multiListener);
        ((Switch) v2.findViewById(R.id.swiOutsideZ)).setOnCheckedChangeListener(multiListener);
        ((Switch) v2.findViewById(R.id.swiGPS)).setOnCheckedChangeListener(multiListener);
        ((Switch) v2.findViewById(R.id.swiReco)).setOnCheckedChangeListener(multiListener);
        ((Switch) v2.findViewById(R.id.swiSOSC)).setOnCheckedChangeListener(multiListener);
        ((Switch) v2.findViewById(R.id.swiTimerA)).setOnCheckedChangeListener(multiListener);
        ((Switch) v2.findViewById(R.id.swiAlertK)).setOnCheckedChangeListener(multiListener);
        ((Switch) v2.findViewById(R.id.swiAlertaAt)).setOnCheckedChangeListener(multiListener);
        ((Switch) v2.findViewById(R.id.swiJam)).setOnCheckedChangeListener(multiListener);
        // Save writes the choice and clears the lists; refilling the labels and redrawing both
        // tables then shows the new grouping. The choice dialogs were already closed by whoever
        // opened this one.
        btnSave = (Button) v2.findViewById(R.id.buttonAddE);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Save();
                dialog.dismiss();
                Omplellista();
                mostrSound();
            }
        });
        // Returned so the edit flow can pass the same view to selEv.
        return v2;
    }

    /**
     * Presets the dialog's switches to match the edited sound, using allEv and the labels in
     * listSoundsAux. It must follow mostarEv on the same view, because the switch listeners it
     * relies on are attached there.
     */
    public void selEv(View v2, boolean def) {
        // Checking "all" first runs its cascade in multiListener, which checks every event switch
        // and leaves allEv true; the later setChecked(true) calls find the switches already
        // checked and change nothing.
        if (allEv) {
            ((Switch) v2.findViewById(R.id.swiAll)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiSOS)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiCrash)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiAlarm)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiSabotage)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiInternal)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiBatteryLow)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiOverspeed)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiMovNoA)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiMovNoA)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiRequest)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiInsideZ)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiOutsideZ)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiGPS)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiReco)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiSOSC)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiTimerA)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiAlertK)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiAlertaAt)).setChecked(true);
            ((Switch) v2.findViewById(R.id.swiJam)).setChecked(true);

            ((Switch) v2.findViewById(R.id.swiSOS)).setEnabled(false);
            ((Switch) v2.findViewById(R.id.swiCrash)).setEnabled(false);
            ((Switch) v2.findViewById(R.id.swiAlarm)).setEnabled(false);
            ((Switch) v2.findViewById(R.id.swiSabotage)).setEnabled(false);
            ((Switch) v2.findViewById(R.id.swiInternal)).setEnabled(false);
            ((Switch) v2.findViewById(R.id.swiBatteryLow)).setEnabled(false);
            ((Switch) v2.findViewById(R.id.swiOverspeed)).setEnabled(false);
            ((Switch) v2.findViewById(R.id.swiMovNoA)).setEnabled(false);
            ((Switch) v2.findViewById(R.id.swiRequest)).setEnabled(false);
            ((Switch) v2.findViewById(R.id.swiInsideZ)).setEnabled(false);
            ((Switch) v2.findViewById(R.id.swiOutsideZ)).setEnabled(false);
            ((Switch) v2.findViewById(R.id.swiGPS)).setEnabled(false);
            ((Switch) v2.findViewById(R.id.swiReco)).setEnabled(false);
            ((Switch) v2.findViewById(R.id.swiSOSC)).setEnabled(false);
            ((Switch) v2.findViewById(R.id.swiTimerA)).setEnabled(false);
            ((Switch) v2.findViewById(R.id.swiAlertK)).setEnabled(false);
            ((Switch) v2.findViewById(R.id.swiAlertaAt)).setEnabled(false);
            ((Switch) v2.findViewById(R.id.swiJam)).setEnabled(false);
        } else {
            // Labels are re-read from preferences so the comparison below uses exactly the text
            // shown in listSounds, including the first-token and empty-value fallback.
            dInLabel = sharedpreferences.getString("currentDevice_DInLabelSOS", getResources().getString(R.string.sos));
            String lab1 = "";
            if (dInLabel.length() > 0) {
                StringTokenizer st = new StringTokenizer(dInLabel, "|");
                lab1 = st.nextToken();
            } else {
                lab1 = getResources().getString(R.string.sos);
            }
            dInLabel2 = sharedpreferences.getString("currentDevice_DInLabelCrash", getResources().getString(R.string.crash));
            String lab2 = "";
            if (dInLabel2.length() > 0) {
                StringTokenizer st = new StringTokenizer(dInLabel2, "|");
                lab2 = st.nextToken();
            } else {
                lab2 = getResources().getString(R.string.crash);
            }

            dInLabel3 = sharedpreferences.getString("currentDevice_DInLabel", getResources().getString(R.string.alarm));
            String lab3 = "";
            if (dInLabel3.length() > 0) {
                StringTokenizer st = new StringTokenizer(dInLabel3, "|");
                lab3 = st.nextToken();
            } else {
                lab3 = getResources().getString(R.string.alarm);
            }
            // Every label in listSoundsAux is compared with all eighteen labels and each match
            // checks its switch. Example: Aux=[SOS label, velocity label] checks SOS and Overspeed
            // and, for a non-default sound, puts "1" and "7" into both listSoundsNameDif and
            // listSoundsNameDifE.
            for (int j = 0; j < listSoundsAux.size(); j++) {
                if (lab1.equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiSOS)).setChecked(true);
                    allEv = false;
                    // For the default sound the matching switch is only checked and locked, so
                    // these events cannot be unchecked here and are never queued for reset; the
                    // setChecked call has already passed through multiListener, which added the
                    // number to listSoundsNameDif.
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiSOS)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("1")) {
                            listSoundsNameDif.add("1");
                        }
                        if (!listSoundsNameDifE.contains("1")) {
                            listSoundsNameDifE.add("1");
                        }
                    }
                }
                if (lab2.equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiCrash)).setChecked(true);
                    allEv = false;
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiCrash)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("2")) {
                            listSoundsNameDif.add("2");
                        }
                        if (!listSoundsNameDifE.contains("2")) {
                            listSoundsNameDifE.add("2");
                        }
                    }
                }
                if (lab3.equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiAlarm)).setChecked(true);
                    allEv = false;
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiAlarm)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("3")) {
                            listSoundsNameDif.add("3");
                        }
                        if (!listSoundsNameDifE.contains("3")) {
                            listSoundsNameDifE.add("3");
                        }
                    }
                }
                if (getResources().getString(R.string.batterySabotage).equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiSabotage)).setChecked(true);
                    allEv = false;
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiSabotage)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("4")) {
                            listSoundsNameDif.add("4");
                        }
                        if (!listSoundsNameDifE.contains("4")) {
                            listSoundsNameDifE.add("4");
                        }
                    }
                }
                if (getResources().getString(R.string.lowInternalBattery).equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiInternal)).setChecked(true);
                    allEv = false;
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiInternal)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("5")) {
                            listSoundsNameDif.add("5");
                        }
                        if (!listSoundsNameDifE.contains("5")) {
                            listSoundsNameDifE.add("5");
                        }
                    }
                }
                if (getResources().getString(R.string.lowBattery).equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiBatteryLow)).setChecked(true);
                    allEv = false;
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiBatteryLow)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("6")) {
                            listSoundsNameDif.add("6");
                        }
                        if (!listSoundsNameDifE.contains("6")) {
                            listSoundsNameDifE.add("6");
                        }
                    }
                }
                if (getResources().getString(R.string.velocity).equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiOverspeed)).setChecked(true);
                    allEv = false;
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiOverspeed)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("7")) {
                            listSoundsNameDif.add("7");
                        }
                        if (!listSoundsNameDifE.contains("7")) {
                            listSoundsNameDifE.add("7");
                        }
                    }
                }
                if (getResources().getString(R.string.unathorizedMovement).equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiMovNoA)).setChecked(true);
                    allEv = false;
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiMovNoA)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("8")) {
                            listSoundsNameDif.add("8");
                        }
                        if (!listSoundsNameDifE.contains("8")) {
                            listSoundsNameDifE.add("8");
                        }
                    }
                }
                if (getResources().getString(R.string.requestPosition).equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiRequest)).setChecked(true);
                    allEv = false;
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiRequest)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("9")) {
                            listSoundsNameDif.add("9");
                        }
                        if (!listSoundsNameDifE.contains("9")) {
                            listSoundsNameDifE.add("9");
                        }
                    }
                }
                if (getResources().getString(R.string.InsideZoneEv).equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiInsideZ)).setChecked(true);
                    allEv = false;
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiInsideZ)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("10")) {
                            listSoundsNameDif.add("10");
                        }
                        if (!listSoundsNameDifE.contains("10")) {
                            listSoundsNameDifE.add("10");
                        }
                    }
                }
                if (getResources().getString(R.string.OutsideZoneEv).equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiOutsideZ)).setChecked(true);
                    allEv = false;
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiOutsideZ)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("11")) {
                            listSoundsNameDif.add("11");
                        }
                        if (!listSoundsNameDifE.contains("11")) {
                            listSoundsNameDifE.add("11");
                        }
                    }
                }
                if (getResources().getString(R.string.gpsAntennaCut).equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiGPS)).setChecked(true);
                    allEv = false;
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiGPS)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("12")) {
                            listSoundsNameDif.add("12");
                        }
                        if (!listSoundsNameDifE.contains("12")) {
                            listSoundsNameDifE.add("12");
                        }
                    }
                }
                if (getResources().getString(R.string.batteryRecovery).equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiReco)).setChecked(true);
                    allEv = false;
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiReco)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("13")) {
                            listSoundsNameDif.add("13");
                        }
                        if (!listSoundsNameDifE.contains("13")) {
                            listSoundsNameDifE.add("13");
                        }
                    }
                }
                if (getResources().getString(R.string.soscommand).equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiSOSC)).setChecked(true);
                    allEv = false;
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiSOSC)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("14")) {
                            listSoundsNameDif.add("14");
                        }
                        if (!listSoundsNameDifE.contains("14")) {
                            listSoundsNameDifE.add("14");
                        }
                    }
                }
                if (getResources().getString(R.string.periodAlert).equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiTimerA)).setChecked(true);
                    allEv = false;
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiTimerA)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("15")) {
                            listSoundsNameDif.add("15");
                        }
                        if (!listSoundsNameDifE.contains("15")) {
                            listSoundsNameDifE.add("15");
                        }
                    }
                }
                if (getResources().getString(R.string.milAlert).equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiAlertK)).setChecked(true);
                    allEv = false;
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiAlertK)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("16")) {
                            listSoundsNameDif.add("16");
                        }
                        if (!listSoundsNameDifE.contains("16")) {
                            listSoundsNameDifE.add("16");
                        }
                    }
                }
                if (getResources().getString(R.string.stopAlert).equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiAlertaAt)).setChecked(true);
                    allEv = false;
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiAlertaAt)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("17")) {
                            listSoundsNameDif.add("17");
                        }
                        if (!listSoundsNameDifE.contains("17")) {
                            listSoundsNameDifE.add("17");
                        }
                    }
                }
                if (getResources().getString(R.string.TrackInEv).equals(listSoundsAux.get(j))) {
                    ((Switch) v2.findViewById(R.id.swiJam)).setChecked(true);
                    allEv = false;
                    if (def) {
                        ((Switch) v2.findViewById(R.id.swiJam)).setEnabled(false);
                    } else {
                        if (!listSoundsNameDif.contains("18")) {
                            listSoundsNameDif.add("18");
                        }
                        if (!listSoundsNameDifE.contains("18")) {
                            listSoundsNameDifE.add("18");
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the system picker's answer and continues the add flow with the picked sound.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 999 is the request code used when the picker was launched; -1 is the platform's accepted
        // result, so a cancelled picker changes nothing.
        if (requestCode == 999 && resultCode == -1) {
            Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // The picker returns no URI when "Silent" is chosen
            if (uri != null) {
                // The picked URI and its ringtone title become the current choice, and the event
                // dialog opens in add mode, as the bundled-sound save button does.
                mRingtoneUriFile = uri.toString();
                Ringtone r = RingtoneManager.getRingtone(ManageSound.this, uri);
                mRingtoneUri = r.getTitle(ManageSound.this);
                mostarEv(false, true);
            }
        }
    }

    /**
     * Loads the all-events flag and, on this user's first visit, gives every event the default
     * notification sound.
     */
    public void ComprovaShared(){
        // With no stored flag the activity starts in all-events mode.
        allEv = sharedpreferences.getBoolean(userPrf+"allEv", true);
        boolean Pvez = sharedpreferences.getBoolean(userPrf+"Pvez", true);
        // First run: every event gets the default notification sound, stored as "title|uri"
        if(Pvez){
            // Writes aEv1 through aEv18 and aEvAll as "defaultTitle|defaultUri", then clears Pvez
            // so later visits skip this; all values reach storage in the single commit below.
            for( int i=1; i<listSounds.size(); i++){
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mRingtoneUriFile = notification.toString();
                Ringtone r = RingtoneManager.getRingtone(ManageSound.this, notification);
                mRingtoneUri = r.getTitle(ManageSound.this);
                editor.putString(userPrf+"aEv"+i, mRingtoneUri+"|"+mRingtoneUriFile);
                editor.putString(userPrf+"aEvAll", mRingtoneUri+"|"+mRingtoneUriFile);
            }
            editor.putBoolean(userPrf+"Pvez",false);
            editor.commit();
        }
    }

    /**
     * Persists the current title and URI as "title|uri" for the chosen events, then empties the
     * selection lists.
     */
    public void Save(){
        // All-events mode writes aEvAll and every key from aEv0 to aEv18, one per entry in
        // listSounds, so each per-event key matches the shared sound.
        if(allEv){
            editor.putBoolean(userPrf+"allEv",allEv);
            editor.putString(userPrf+"aEvAll", mRingtoneUri+"|"+mRingtoneUriFile);
            for (int i=0; i<listSounds.size();i++){
                editor.putString(userPrf+"aEv"+i, mRingtoneUri+"|"+mRingtoneUriFile);
            }
        }else{
            editor.putBoolean(userPrf+"allEv",allEv);
            // Per-event mode writes only the numbers that are switched on; events neither selected
            // nor queued for reset keep the sound they had.
            for (int i=0; i<listSoundsNameDif.size(); i++){
                editor.putString(userPrf+"aEv"+listSoundsNameDif.get(i), mRingtoneUri+"|"+mRingtoneUriFile);
            }
            // Reset events get the current system default title and URI, in the same format
            // ComprovaShared writes on first run.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(ManageSound.this, notification);
            String def = r.getTitle(ManageSound.this);
            String mRingtoneUriFile2 = notification.toString();
            // Deselected events fall back to the default notification sound
            for(int j=0; j<listSoundsDelete.size();j++){
                editor.putString(userPrf+"aEv"+listSoundsDelete.get(j), def+"|"+mRingtoneUriFile2);
            }
        }
        // commit() writes synchronously, so the mostrSound call that follows in the dialog handler
        // reads the new values; clearing the lists afterwards makes the next dialog start empty.
        editor.commit();
        listSoundsNameDif.clear();
        listSoundsNameDifE.clear();
        listSoundsDelete.clear();
    }

    @Override
    protected void onDestroy() {
        // Frees the last player created by a preview or row playback before the activity goes
        // away.
        mPlayer.release();
        super.onDestroy();
    }

    /**
     * Uses the shared vehicle-profile menu; returning true shows it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_vehicle_profile, menu);
        return true;
    }

    /**
     * Each menu entry opens another screen and reports the item as handled; unknown items go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        int id = item.getItemId();
        switch (id){
            case R.id.action_map:
                Intent intentLogin;
                intentLogin = new Intent(ManageSound.this,MapsShowActivity.class);
                startActivity(intentLogin);
                res = true;
                break;
            case R.id.action_device:
                Intent intent_device = new Intent(ManageSound.this,DeviceTableActivity.class);
                startActivity(intent_device);
                res = true;
                break;
            case R.id.action_events:
                // Devices whose comType is 2 or 3 open HistoricalActivtiy for events, all others
                // EventsTableActivity; both receive the "events" extra set to true.
                if(GlobalVars.getdev().getcomType() ==2 || GlobalVars.getdev().getcomType() ==3){
                    Intent intent_events = new Intent(ManageSound.this,HistoricalActivtiy.class);
                    intent_events.putExtra("events",true);
                    startActivity(intent_events);
                }else {
                    Intent intent_events = new Intent(ManageSound.this, EventsTableActivity.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                }
                res = true;
                break;
            case R.id.action_settings:
                Intent intent_settings = new Intent(ManageSound.this,SettingsActivity.class);
                startActivity(intent_settings);
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;

    }
    /**
     * Plays the current URI once through a fresh player; the bundled-sound dialog calls it for
     * each preview.
     */
    public void playsound(){
        try {
            Uri uri = Uri.parse(mRingtoneUriFile);
            // Releasing before replacing frees the previous player and ends any sound it was
            // playing.
            mPlayer.release();
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mPlayer.setDataSource(getApplicationContext(), uri);
            } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                Toast.makeText(getApplicationContext(), "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // prepare() is synchronous; when setDataSource failed, the player has no source
                // and prepare fails too, which shows the same toast. The outer catch prints any
                // other exception's stack trace.
                mPlayer.prepare();
            } catch (IllegalStateException | IOException e) {
                Toast.makeText(getApplicationContext(), "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
            }
            mPlayer.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
