/*
 * Reads the feedback text on submit and stops with a toast if it is blank after trimming.
 * Otherwise it sends the text as plain text, with the app name in the subject, through the system
 * chooser so the user picks the app that delivers it.
 */
package com.base.app.activity.commom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.base.app.R;
import com.base.tools.UITools;

/**
 * Hands the written feedback on to a mail or share app.
 */
public class FeedBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        final EditText editContent = (EditText) findViewById(R.id.edit_content);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    UITools.showToast("请输入反馈内容");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " 意见反馈");
                intent.putExtra(Intent.EXTRA_TEXT, content);
                // The chooser wraps the send intent, so the intent that gets started carries the
                // real one in its EXTRA_INTENT extra.
                startActivity(Intent.createChooser(intent, "意见反馈"));
            }
        });
    }
}
