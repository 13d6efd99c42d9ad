/*
 * Shows the static about screen from its layout and has no logic of its own.
 */
package com.base.app.activity.commom;

import android.app.Activity;
import android.os.Bundle;

import com.base.app.R;

public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
