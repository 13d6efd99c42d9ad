/*
 * Shows a short toast through App's Context, so callers need no Context of their own.
 */
package com.base.tools;

import android.widget.Toast;

import com.base.app.App;

public class UITools {

    public static void showToast(String text) {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
