package com.lanravik.atlantiscar;

import android.util.Patterns;

public class Util {

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True only for one or more digits 0-9; no sign, separator or spaces.
     */
    public static boolean isNumeric(String str) {
        return str.matches("[0-9]+");
    }

    /**
     * Turns a server time "yyyyMMddHHmmss" into "dd/MM/yyyy HH:mm:ss". No time zone is applied:
     * the server keeps the user's time zone (sent at registration), the app stores its own fixes in
     * local time and sends its date filters unconverted, so the digits are already local time.
     * Anything else, including null or text already formatted here, comes back as it is.
     */
    public static String formatDateTime(String dateTime) {
        if (dateTime == null || !dateTime.matches("[0-9]{14}")) {
            return dateTime;
        }
        return dateTime.substring(6, 8) + "/" + dateTime.substring(4, 6) + "/" + dateTime.substring(0, 4) + " "
                + dateTime.substring(8, 10) + ":" + dateTime.substring(10, 12) + ":" + dateTime.substring(12, 14);
    }

    /**
     * The parts are expected zero-padded already, e.g. ("2024","03","05","00","00","00") gives
     * "20240305000000".
     */
    public static String encodeDateTime(String year, String month, String day, String hours, String minutes, String seconds) {
        return year + month + day + hours + minutes + seconds;
    }
}
