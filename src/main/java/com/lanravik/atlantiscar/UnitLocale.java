package com.lanravik.atlantiscar;

import java.util.Locale;

/**
 * Distance units of the phone's locale: Imperial where the country uses miles, Metric elsewhere.
 */
public enum UnitLocale {
    Imperial, Metric;

    public static UnitLocale getDefault() {
        String country = Locale.getDefault().getCountry();
        if ("US".equals(country) || "GB".equals(country) || "LR".equals(country) || "MM".equals(country)) {
            return Imperial;
        }
        return Metric;
    }
}
