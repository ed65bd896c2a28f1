/*
 * Checks that an EditText holds non-blank text, flagging it with a "Required" error when empty.
 */
package com.rennoto.birthdaysongwithname.splash_exit;

import android.widget.EditText;

public class RegexValiations {
    private static final String REQUIRED_MSG = "Required";

    public static boolean hasText(EditText editText) {
        String text = editText.getText().toString().trim();
        // Any earlier error is cleared first, so a now-valid field shows none.
        editText.setError(null);

        // length 0 after trimming means there is no text
        if (text.length() == 0) {
            editText.setError(REQUIRED_MSG);

            return false;
        }

        return true;
    }
}
