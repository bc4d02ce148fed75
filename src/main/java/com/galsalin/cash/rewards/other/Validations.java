/*
 * Field checks that return true on success, or else set the message as the field's error, focus
 * the field and return false. Callers can chain them and stop at the first failure.
 */
package com.galsalin.cash.rewards.other;

import android.app.Activity;
import android.widget.EditText;

import com.galsalin.cash.rewards.R;

public class Validations {

    public static boolean valEdit(Activity activity, EditText editText, String name) {
        // Whitespace-only text counts as empty; the message is val_empty filled with name, e.g.
        // "Please enter User name".
        if (editText.getText().toString().trim().length() == 0)
            return showError(editText, activity.getString(R.string.val_empty, name));
        return true;
    }

    public static boolean valEditMob(Activity activity, EditText editText, String name) {
        if (!valEdit(activity, editText, name)) return false;
        // Exactly ten digits after trimming, so "987654321" (nine) and "+919876543210" (a plus
        // sign) both fail.
        if (!editText.getText().toString().trim().matches("\\d{10}"))
            return showError(editText, activity.getString(R.string.val_mobile, name));
        return true;
    }

    public static boolean valEditPassword(Activity activity, EditText editText, String name) {
        if (!valEdit(activity, editText, name)) return false;
        // Length is counted after trimming, so "12345 " with a trailing space fails as five
        // characters.
        if (editText.getText().toString().trim().length() < 6)
            return showError(editText, activity.getString(R.string.val_password, name));
        return true;
    }

    private static boolean showError(EditText editText, String message) {
        editText.setError(message);
        editText.requestFocus();
        return false;
    }
}
