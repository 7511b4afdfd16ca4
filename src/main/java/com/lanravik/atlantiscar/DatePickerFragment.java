/*
 * A date-picker dialog that opens on today, or on the date saved in GlobalVars when its
 * GUARDAFECHA flag is set. When the user picks a day, the date is broadcast in an intent with
 * action "dateChanges" carrying three strings: a dd/MM/yyyy display form and start and end
 * timestamps for that whole day.
 */
package com.lanravik.atlantiscar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener{
    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState)
    {
        int year;
        int month;
        int day;
        final Calendar c;
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is passed on
        // unchanged.
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        if (GlobalVars.getGUARDAFECHA()) { //Si dos vegades la mateixa persona que es guarda la data la tingui per defecte
            SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy");
            Date dateObj = null;
            try {
                // The saved string must be in dd/MM/yyyy form; if parsing fails, the fields above
                // are not reassigned and the dialog opens on today.
                dateObj = curFormater.parse(GlobalVars.getFECHA());
                c.setTime(dateObj);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }
    @Override
    public void onDateSet(DatePicker view, int year, int month,int day){
        Intent intentDate = new Intent("dateChanges");
        String dateChoosed1;
        String endDate1;
        String choosenDate;
        String dayS;
        String monthS;
        if(day<10){dayS="0"+day;}else{dayS=String.valueOf(day);}
        // The month arrives zero-based, so it is shifted by one and both parts are zero-padded:
        // day 5 with month index 2 gives "05" and "03".
        if((month+1)<10){monthS = "0"+(month+1);}else{monthS=String.valueOf((month+1));}
        // Timestamps in yyyyMMddHHmmss form spanning the chosen day from 00:00:00 to 23:59:59.
        dateChoosed1=year+monthS+dayS+"000000";
        endDate1=year+monthS+dayS+"235959";
        // Same dd/MM/yyyy pattern that onCreateDialog parses from the saved date.
        choosenDate = dayS+"/"+monthS+"/"+year;
        intentDate.putExtra("date",choosenDate);
        intentDate.putExtra("dateChoosed",dateChoosed1);
        intentDate.putExtra("endDate",endDate1);
        getActivity().sendBroadcast(intentDate);

    }

}
