/*
 * Checks that an EditText holds more than whitespace, and puts an error message on the field when
 * it does not.
 */
package com.calbenia.grumble.utils;

import android.widget.EditText;

public class Validations {
    public static boolean checkEmpty(EditText editText) {
        boolean result = true;
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError("This field can't be empty.");
            result = false;
        } else {
            // A passing check clears any error left from an earlier failure.
            editText.setError(null);
        }
        return result;
    }
}
