/*
 * Closes the soft keyboard for the window that holds a given view, and does nothing when the view
 * or the input service is missing.
 */
package com.alsania.peisong.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboradUtil {

    /**
     * 隐藏软键盘. Any view of the window will do: only its window token is used.
     */
    public static void hide_keyboard_from(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Flags 0 hides the keyboard however it was opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
