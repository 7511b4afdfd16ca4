/*
 * Turns a list of Trip objects into list-view rows that show duration, distance, cost, fuel, start
 * and end addresses, and start and end clock times. The constructor stores the list and the
 * currency and fuel-unit codes. getView then reads one Trip per position, reformats its string
 * fields and writes them into the TextViews of my_trip_layout. The distance unit is chosen on
 * every call from UnitLocale.getDefault(), and the static round helper gives the one-decimal
 * values.
 */
package com.lanravik.atlantiscar;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class TripsArrayAdapter extends ArrayAdapter<Trip> {
    private final Context context;
    private List<Trip> myTrips = new ArrayList<Trip>();
    /**
     * Currency code: 0 shows €, 1 shows $, 2 shows £, and any other value leaves the symbol empty.
     */
    int currency;
    /**
     * Fuel unit code: 0 shows L, and every other value shows G.
     */
    int unit;
    SharedPreferences sharedPreferences;

    public TripsArrayAdapter(Context context, List<Trip> myTripsParam, int currencyParam, int unitParam) {
        super(context, R.layout.my_trip_layout, myTripsParam);
        this.context = context;
        // This is the same list handed to the super constructor, and getView indexes it by
        // position.
        this.myTrips = myTripsParam;
        this.currency = currencyParam;
        this.unit = unitParam;
        sharedPreferences = context.getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);

    }

    /**
     * Rounds half up at the given number of places through a BigDecimal built from the exact
     * binary double, and a negative count throws. round(2.25, 1) gives 2.3, but
     * Float.parseFloat("2.35") is really 2.3499999..., so it gives 2.3.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //cargamos el layout xml para esta fila
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and parent is used only for layout parameters
        // because attach is false.
        View rowView = inflater.inflate(R.layout.my_trip_layout, parent, false);

        //Cambiar contenido de layout para cada celda del listView
        try {

            //creamos variables para almacenar los que se obtiene de los eventos
            String myMoneda = "";
            String myUnitDistance = "Kms";
            // A null position or address throws here or in the equals checks below, and the outer
            // catch handles it.
            String minutes = myTrips.get(position).getMinutes();
            String kmsTraveled = myTrips.get(position).getKmsTraveled();
            String money = myTrips.get(position).getMoneyCost();
            String gas = myTrips.get(position).getGasCost();
            String carrer1 = myTrips.get(position).getStartPosition().getAddress();
            String carrer2 = myTrips.get(position).getEndPosition().getAddress();
            String fechaInicio = myTrips.get(position).getStartPosition().getGpsTime();
            String fechaFin = myTrips.get(position).getEndPosition().getGpsTime();

            // A non-numeric string throws NumberFormatException, so every label below stays as
            // inflated.
            double valKmsTraveled = Float.parseFloat(kmsTraveled);
            valKmsTraveled = round(valKmsTraveled, 1);
            double valMoney = Float.parseFloat(money);
            valMoney = round(valMoney, 1);
            double valGas = Float.parseFloat(gas);
            valGas = round(valGas, 1);


            if (currency == 0) {
                myMoneda = "€";
            } else if (currency == 1) {
                myMoneda = "$";
            } else if (currency == 2)
                myMoneda = "£";

            if (UnitLocale.getDefault() == UnitLocale.Imperial) {
                myUnitDistance = "Mi";
            }

            String myUnit;
            if (unit == 0) {
                myUnit = "L";
            } else {
                myUnit = "G";
            }

            //Modificación del campo dirección en caso de que sea vacío
            if (!carrer1.equals("")) {
                // The address is pipe-separated: fields 0 and 1 come first, field 2 is left out,
                // and fields 3 to 6 follow. Fewer than seven fields throws
                // ArrayIndexOutOfBoundsException. Results longer than 34 characters become 33
                // characters plus "...".
                String[] carrerFormated = carrer1.split("\\|");
                carrer1 = carrerFormated[0] + " " + carrerFormated[1] + ", ";
                carrer1 = carrer1 + carrerFormated[3] + " " + carrerFormated[4] + ", " + carrerFormated[5] + ", " + carrerFormated[6];
                if (carrer1.length() > 34) {
                    carrer1 = carrer1.substring(0, 33) + "...";
                }
            } else {
                carrer1 = "";
            }

            if (!carrer2.equals("")) {
                String[] carrerFormated2 = carrer2.split("\\|");
                carrer2 = carrerFormated2[0] + " " + carrerFormated2[1] + ", ";
                carrer2 = carrer2 + carrerFormated2[3] + " " + carrerFormated2[4] + ", " + carrerFormated2[5] + ", " + carrerFormated2[6];
                if (carrer2.length() > 34) {
                    carrer2 = carrer2.substring(0, 33) + "...";
                }
            } else {
                carrer2 = "";
            }

            //Modificación de obtención de minutos
            minutes = minutes.substring(0, minutes.indexOf(".") + 2);
            int posDecimal = kmsTraveled.indexOf(".");

            double minutesDoub = Double.parseDouble(minutes);
            // Under one minute, whole seconds are shown: "0.5" gives 30.0, which shows as "30seg".
            if ((minutesDoub) < 1) {
                minutes = String.valueOf(minutesDoub * 60);
                StringTokenizer st2 = new StringTokenizer(minutes, ".");
                minutes = st2.nextToken() + "seg";
            } else if ((minutesDoub) >= 60) {
                minutes = String.valueOf(minutesDoub / 60);
                StringTokenizer st2 = new StringTokenizer(minutes, ".");
                minutes = st2.nextToken() + "h ";
                String min2 = String.valueOf(minutesDoub % 60);
                int posDecimal2 = min2.indexOf(".");
                min2 = min2.substring(0, posDecimal2) + "min";
                minutes = minutes + min2;
            } else {
                // Between 1 and 60, only whole minutes are kept, so "12.3" shows as "12min".
                StringTokenizer st2 = new StringTokenizer(minutes, ".");
                minutes = st2.nextToken() + "min";
            }

            double auxMiles = 0;

            // Imperial locales convert the kilometre string to miles: 10 gives 6.21371, which
            // shows as "6.2 Mi".
            if (UnitLocale.getDefault() == UnitLocale.Imperial) {
                auxMiles = Double.parseDouble(kmsTraveled) * 0.621371;
            } else {
                auxMiles = Double.parseDouble(kmsTraveled);
            }

            //Eliminación de puntos decimales y redondeo
            posDecimal = money.indexOf(".");
            kmsTraveled = String.valueOf(round(auxMiles, 1));
            money = String.valueOf(valMoney);
            posDecimal = gas.indexOf(".");
            gas = String.valueOf(valGas);

            //Set de hora a cada evento inicio
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddkkmmss");
            Date date = new Date();
            try {
                date = simpleDate.parse(fechaInicio);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A time part of 143005 gives "14:30".
            String hora = DateFormat.format("kk", date) + ":" + DateFormat.format("mm", date);

            //Set de hora a cada evento fin

            SimpleDateFormat simpleDate2 = new SimpleDateFormat("yyyyMMddkkmmss");
            Date date2 = new Date();
            try {
                date2 = simpleDate2.parse(fechaFin);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String hora2 = DateFormat.format("kk", date2) + ":" + DateFormat.format("mm", date2);

            //Inicialización de elementos del XML
            TextView lblTime = (TextView) rowView.findViewById(R.id.tvTime);
            lblTime.setText(minutes);
            String aux = myTrips.get(position).getMinutes();

            TextView lblInfo1 = (TextView) rowView.findViewById(R.id.tvKms);
            lblInfo1.setText(kmsTraveled + " " + myUnitDistance);

            TextView lblInfo2 = (TextView) rowView.findViewById(R.id.tvMoney);
            lblInfo2.setText(money + " " + myMoneda);

            TextView lblInfo3 = (TextView) rowView.findViewById(R.id.tvFuel);
            lblInfo3.setText(gas + " " + myUnit);

            TextView tv1 = (TextView) rowView.findViewById(R.id.tvCarrer1);
            tv1.setText(carrer1);

            TextView tv2 = (TextView) rowView.findViewById(R.id.tvCarrer2);
            tv2.setText(carrer2);

            TextView tv5 = (TextView) rowView.findViewById(R.id.tvTime1);
            tv5.setText(hora);

            TextView tv6 = (TextView) rowView.findViewById(R.id.tvTime2);
            tv6.setText(hora2);
        } catch (Exception e) {
            Log.i("catchTripsAdapter", e.toString());
        }


        return rowView;
    }


}
