/*
 * Takes a host from the text field and refuses an empty one with a toast. Otherwise it resolves
 * the host on a new background thread and writes every address, one per line, into the result view
 * through runOnUiThread. A name that cannot be resolved shows a failure line ending with the host
 * instead.
 */
package com.base.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.app.R;
import com.base.tools.UITools;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Looks up every address of a host name or IP address, off the main thread.
 */
public class QueryIPActivity extends Activity {
    private EditText mEditHost;
    private TextView mTextResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_ip);
        mEditHost = (EditText) findViewById(R.id.edit_host);
        mTextResult = (TextView) findViewById(R.id.text_result);
        findViewById(R.id.btn_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String host = mEditHost.getText().toString().trim();
                if (TextUtils.isEmpty(host)) {
                    UITools.showToast("请输入域名或IP地址");
                    return;
                }
                mTextResult.setText("查询中....");
                query(host);
            }
        });
    }

    /**
     * Each click starts its own thread, so quick repeated queries can run at the same time and
     * whichever finishes last decides the text.
     */
    private void query(final String host) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder result = new StringBuilder();
                try {
                    // getAllByName blocks on the resolver, which is why it runs off the main
                    // thread; an IP literal comes back as itself without a lookup.
                    for (InetAddress address : InetAddress.getAllByName(host)) {
                        result.append(address.getHostAddress()).append('\n');
                    }
                } catch (UnknownHostException e) {
                    result.append("查询失败: ").append(host);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // trim drops the newline left after the last address.
                        mTextResult.setText(result.toString().trim());
                    }
                });
            }
        }).start();
    }
}
