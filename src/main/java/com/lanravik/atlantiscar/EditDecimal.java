package com.lanravik.atlantiscar;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps at most maxDecimals digits after the first '.' of the field and drops any later '.'.
 * Text set from code is trimmed the same way.
 */
public class EditDecimal implements TextWatcher {
    private EditText editText;
    private int maxDecimals;

    public EditDecimal(EditText editText, int maxDecimals) {
        this.editText = editText;
        this.maxDecimals = maxDecimals;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int dot = text.indexOf('.');
        if (dot < 0) {
            return;
        }
        String decimals = text.substring(dot + 1).replace(".", "");
        if (decimals.length() > maxDecimals) {
            decimals = decimals.substring(0, maxDecimals);
        }
        String fixed = text.substring(0, dot + 1) + decimals;
        // setText calls this watcher again, which then finds nothing to change.
        if (!fixed.equals(text)) {
            editText.setText(fixed);
            editText.setSelection(fixed.length());
        }
    }
}
