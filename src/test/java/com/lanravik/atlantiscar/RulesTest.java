/*
 * Calls the app's helpers directly, with no screens. It covers Util's email and digit checks and
 * its date-time formatting, EditDecimal's trimming of decimal input in an EditText, and
 * UnitLocale's choice of imperial or metric from the default locale. The locale test puts the
 * previous default back in a finally block, so later tests see the locale they started with.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the app's own helper classes that decide what the jobs accept, send and show. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void utilChecksEmailAndDigitsAndFormatsServerTimes() {
        assertTrue(Util.isValidEmail("demo@example.com"));
        assertFalse(Util.isValidEmail("demo@example"));
        assertFalse(Util.isValidEmail("demo example.com"));
        assertFalse(Util.isValidEmail(""));

        assertTrue(Util.isNumeric("600123456"));
        // A plus sign or a space makes the text non-numeric, and so does an empty string.
        assertFalse(Util.isNumeric("+34600123456"));
        assertFalse(Util.isNumeric("600 123"));
        assertFalse(Util.isNumeric(""));

        // A 14-digit yyyyMMddHHmmss string becomes dd/MM/yyyy HH:mm:ss.
        assertEquals("05/03/2024 14:30:09", Util.formatDateTime("20240305143009"));
        // the lists format the time once and the event map formats what they pass on again
        assertEquals("05/03/2024 14:30:09", Util.formatDateTime("05/03/2024 14:30:09"));
        // A 13-digit string comes back unchanged, as does one already formatted, while null gives
        // null.
        assertEquals("2024030514300", Util.formatDateTime("2024030514300"));
        assertNull(Util.formatDateTime(null));

        // encodeDateTime joins the six parts into the 14-digit form that formatDateTime reads
        // back, as the next line checks for midnight.
        assertEquals("20240305235959", Util.encodeDateTime("2024", "03", "05", "23", "59", "59"));
        assertEquals("05/03/2024 00:00:00", Util.formatDateTime(Util.encodeDateTime("2024", "03", "05", "00", "00", "00")));
    }

    @Test
    public void editDecimalKeepsAtMostItsDecimalsAfterOneDot() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new EditDecimal(field, 2));
        // Typed one character at a time, the third decimal digit is dropped: "12.345" ends as
        // "12.34".
        for (char c : "12.345".toCharArray()) {
            field.append(String.valueOf(c));
        }
        assertEquals("12.34", field.getText().toString());
        // The second dot is removed and the digits after it are kept up to the limit, so "1.2.3"
        // becomes "1.23".
        field.setText("1.2.3");
        assertEquals("1.23", field.getText().toString());
        field.setText("123");
        assertEquals("123", field.getText().toString());

        EditText three = new EditText(RuntimeEnvironment.getApplication());
        three.addTextChangedListener(new EditDecimal(three, 3));
        three.setText("1.23456");
        assertEquals("1.234", three.getText().toString());
    }

    @Test
    public void unitLocaleIsImperialOnlyInUsGbLrAndMm() {
        Locale before = Locale.getDefault();
        try {
            for (Locale imperial : new Locale[] {Locale.US, Locale.UK, new Locale("en", "LR"), new Locale("my", "MM")}) {
                Locale.setDefault(imperial);
                assertEquals(imperial.toString(), UnitLocale.Imperial, UnitLocale.getDefault());
            }
            // Canada, Ireland and a locale with no country all stay metric.
            for (Locale metric : new Locale[] {new Locale("es", "ES"), Locale.CANADA, new Locale("en", "IE"), Locale.ENGLISH}) {
                Locale.setDefault(metric);
                assertEquals(metric.toString(), UnitLocale.Metric, UnitLocale.getDefault());
            }
        } finally {
            Locale.setDefault(before);
        }
    }
}
