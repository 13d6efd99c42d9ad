/*
 * Runs a network speed test when the button is pressed. A download thread reads a fixed remote
 * file one byte at a time into a shared Info object, and a sampler thread reads Info once a second
 * and posts the current and average speed to the main-thread handler. Two further threads time a
 * DNS lookup and parse ping output. The handler writes all results into the current TestRecord and
 * saves it with a date after each ping message and on completion. The volatile flag, set in
 * onResume and cleared in onPause, ends the download and sampler loops.
 */
package com.base.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.base.app.R;
import com.base.app.weiget.ArcProgress;
import com.base.bean.TestRecord;
import com.base.tools.AppTools;
import com.base.tools.UITools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TestSpeedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TestSpeedFragment extends Fragment {


    /**
     * The ring shows the current speed in KB/s against MAX_PROCESS.
     */
    private ArcProgress mProgressRing;
    /**
     * Static, so a maximum raised by getDaiKuang stays raised for later tests and for later
     * instances of the fragment in the same process.
     */
    private static int MAX_PROCESS = 1000;//最大数值

    private TextView mTextViewYS;//延时
    private TextView mTextViewDNSYS;//DNS延时
    private TextView mTextViewDownTimes;//下载时间
    private Button mButtonCS;//测速

    /**
     * The server-reported length of this file is the byte total that the test must reach to count
     * as complete.
     */
    private static String DOWNLOAD_URL = "https://qd.myapp.com/myapp/qqteam/Androidlite/qqlite_3.7.1.704_android_r110206_GuanWang_537057973_release_10000484.apk";

    /**
     * A new record is made on each button press. Handler messages fill it in until it is saved.
     */
    TestRecord mTestRecord;

    /**
     * The ping thread writes delay and count, and the handler reads delay for each 258 message.
     */
    private Ping ping;


    public static TestSpeedFragment newInstance(String param1, String param2) {
        TestSpeedFragment fragment = new TestSpeedFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_test_speed, container, false);
        mProgressRing = (ArcProgress) view.findViewById(R.id.arc_progress);
        mProgressRing.setMax(MAX_PROCESS);

        mTextViewYS = (TextView) view.findViewById(R.id.text_ys);
        mTextViewDNSYS = (TextView) view.findViewById(R.id.text_dns_ys);
        mTextViewDownTimes = (TextView) view.findViewById(R.id.text_download);
        mButtonCS = (Button) view.findViewById(R.id.btn_cs);

        // The active network is read once here rather than on each test.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

//获取ConnectivityManager对象对应的NetworkInfo对象
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // The network type is read once when the view is created. Every test record made from this
        // view reuses the same type name, 无网络 when no network is active.
        final String typeName = networkInfo != null ? networkInfo.getTypeName() : "无网络";
        mProgressRing.setBottomText(typeName);
        mProgressRing.setBottomTextSize(35.0F);

        mButtonCS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonCS.setText("测速中....");
                // The button stays disabled until the handler receives 256 or 259, which keeps a
                // second test from starting on top of a running one.
                mButtonCS.setEnabled(false);
                mProgressRing.setProgress(0.0F);

                // A fresh Info and Ping are made for each test. The threads started below read the
                // fields, not local copies.
                info = new Info();
                ping = new Ping();
                ping.delay = 0;

                mTestRecord = new TestRecord();
                mTestRecord.type = typeName;

                info.hadfinishByte = 0;
                info.speed = 0;
                // The non-zero starting total keeps the sampler from seeing 0 of 0 bytes as a
                // finished download before the download thread sets the real length.
                info.totalByte = 1024;//初始值

                // Both threads start before the connection exists. The sampler sleeps a second
                // before its first read, which gives the download time to begin.
                new DownloadThread().start();
                new GetInfoThread().start();

                startCalcDNSTime();
                startPing("www.baidu.com");
            }
        });
        return view;
    }

    private Info info;
    /**
     * Volatile because the lifecycle methods write it on the main thread and the worker loops read
     * it.
     */
    private volatile boolean flag;

    @Override
    public void onResume() {
        super.onResume();
        flag = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        flag = false;
    }

    /**
     * Truncates the speed in KB/s to an int and raises 0 to 1. It records the peak and the trough
     * in the record, then doubles the ring maximum past any value that exceeds it. For example,
     * 1500 with a maximum of 1000 sets the maximum to 3000.
     */
    private float getDaiKuang(float speed) {
        int dai_process = (int) (speed);
        if (dai_process == 0) {
            dai_process = 1;
        }

        if (mTestRecord != null && dai_process > mTestRecord.maxDaikuan) {
            mTestRecord.maxDaikuan = dai_process;
        }

        // A mindaikuan of 0 means no trough has been recorded yet, so the first sample always sets
        // it.
        if (dai_process < mTestRecord.mindaikuan || mTestRecord.mindaikuan == 0) {
            mTestRecord.mindaikuan = dai_process;
        }

        if (dai_process > MAX_PROCESS) {
            // 超过最大值，需要调整最到最大值
            MAX_PROCESS = dai_process * 2;
            mProgressRing.setMax(MAX_PROCESS);
        }

        return dai_process;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
//            下行显示进度和当前网速  下行峰值  下行谷值
            if (msg.what == 291) {
                //显示网速
                mProgressRing.setProgress(getDaiKuang(msg.arg1));

//                只做记录
                if (mTestRecord.max_down_speed < msg.arg1) {
                    // arg1 is the current speed in KB/s. Both the peak and the trough are kept
                    // only in the record.
                    mTestRecord.max_down_speed = msg.arg1;
                }

                // A value of 0 means no trough has been recorded yet.
                if (mTestRecord.min_down_speed > msg.arg1 || mTestRecord.min_down_speed == 0) {
                    mTestRecord.min_down_speed = msg.arg1;
                }

                // The pattern "#.0" always adds one decimal, so 12 prints as "12.0" and 0 prints
                // as ".0".
                DecimalFormat fnum = new DecimalFormat("#.0");
                String dd = fnum.format(msg.arg1);

                // arg2 is the running average in KB/s, so the last sample's average is what the
                // record keeps.
                mTestRecord.down_speed = msg.arg2;

                mTextViewDownTimes.setText("下载 " + dd + "kb/s");
            }

//            下载完成
            if (msg.what == 256) {
                mButtonCS.setText("测速");
                mButtonCS.setEnabled(true);

                UITools.showToast("测速完成");
                if (mTestRecord != null) {
                    // Stamped with the completion time before saving.
                    mTestRecord.date = AppTools.getDate(0);
                    mTestRecord.save();
                }
            }

//            下载失败或中断
            if (msg.what == 259) {
                // The record is not saved on this path, so an unfinished test leaves only whatever
                // the ping messages saved.
                mButtonCS.setText("测速");
                mButtonCS.setEnabled(true);
                UITools.showToast("测速未完成");
            }

//            DNS延时值
            if (msg.what == 257) {
                DecimalFormat fnum = new DecimalFormat("#.0");
                String dd = fnum.format(msg.arg1);

                // The lookup time in whole milliseconds.
                mTestRecord.dnsyanshi = msg.arg1;

                mTextViewDNSYS.setText("DNS延时 " + dd + "ms");
            }
//            ping延时值
            if (msg.what == 258 && ping != null) {
                DecimalFormat fnum = new DecimalFormat("#.0");
                String dd = fnum.format(ping.delay);

                // The ping thread sends 258 once per output line, so the label and record are
                // refreshed each time.
                mTestRecord.yanshi = ping.delay;

                // The record is stamped and saved on every ping message.
                if (mTestRecord != null) {
                    mTestRecord.date = AppTools.getDate(0);
                    mTestRecord.save();
                }

                mTextViewYS.setText("延时 " + dd + "ms");
            }

        }
    };
    //ping的次数和平均时间的类
    public class Ping {
        /**
         * The number of readings averaged into delay, which the running-average update relies on.
         */
        public int count = 0;
        public float delay = 0;
    }

    private void startPing(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                {
                    try {
                        StringBuffer stringBuffer = new StringBuffer();

                        // Sends four echo requests. waitFor blocks until ping exits, so all output
                        // lines are read afterwards and their 258 messages arrive in one burst.
                        Process process = Runtime.getRuntime().exec("/system/bin/ping -c 4 " + url);
                        process.waitFor();
                        String line;
                        String sub;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        // Resets the count, while delay was already set to 0 on the button press,
                        // so the average starts fresh.
                        ping.count = 0;
                        while ((line = reader.readLine()) != null) {
                            line = line + "\r\n";
                            // Takes the text between the last "=" and the last "ms". A reply line
                            // such as "time=23.4 ms" yields "23.4 ", which is trimmed before
                            // parsing.
                            int start = line.lastIndexOf("=") + 1;
                            int end = line.lastIndexOf("ms");
                            // A line without both markers in that order is not parsed, yet it
                            // still produces a 258 message below.
                            if (start > 0 && end > 0 && end > start) {
                                sub = line.substring(start, end);
                                if (!TextUtils.isEmpty(sub)) {
                                    float time = Float.parseFloat(sub.trim());
                                    // The average of all readings so far: 10, 20 and 30 give 20.
                                    ping.delay = (ping.delay * ping.count + time) / ++ping.count;
                                }
                            }
                            // One message per output line, parsed or not.
                            Message msg = new Message();
                            msg.what = 258;
                            handler.sendMessage(msg);
                            stringBuffer.append(line);
                        }
                        String str = stringBuffer.toString();
                        System.out.println(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    //测量DNS解析域名的时间
    private void startCalcDNSTime() {

        // Times one name lookup in milliseconds and sends it as 257. A failed lookup sends nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Wall-clock time taken around a single lookup of a fixed host name.
                long sTime = System.currentTimeMillis();
                InetAddress ia;
                try {
                    ia = InetAddress.getByName("www.baidu.com");
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    return;
                }
                System.out.println(ia.getHostAddress());
                System.out.println(ia.getHostName());

                long eTime = System.currentTimeMillis();
                Message msg = new Message();
                // The elapsed milliseconds fit in an int for any realistic lookup time.
                msg.arg1 = (int) (eTime - sTime);
                msg.what = 257;
                handler.sendMessage(msg);

                System.out.println("DNS延迟时间:" + (eTime - sTime));

            }
        }).start();
    }

    class DownloadThread extends Thread {
        @Override
        public void run() {
            try {
                URL url = new URL(DOWNLOAD_URL);
                URLConnection conn = url.openConnection();
                // The value is -1 when the server sends no length. That makes the sampler's loop
                // condition false at once.
                info.totalByte = conn.getContentLength();
                InputStream is = conn.getInputStream();

                long startTime = System.currentTimeMillis();
                // Reads one byte per call. flag is checked after each byte, so onPause stops the
                // loop after the current read.
                while (is.read() != -1 && flag) {
                    info.hadfinishByte += 1;
                    long currentTime = System.currentTimeMillis() - startTime;
                    // When bytes arrive within the first millisecond, speed is set to 1000 instead
                    // of dividing by zero.
                    if (currentTime == 0) {
                        info.speed = 1000;
                    } else {
                        // Bytes per second: 5000 bytes after 2000 ms give 2500.
                        info.speed = info.hadfinishByte * 1000.0 / currentTime;
                    }
                }
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A download that failed or stopped early ends the sampler without completion.
            if (info.hadfinishByte != info.totalByte) {
                // -1 is below any byte count, so the sampler's loop ends and the equality check
                // then sends 259.
                info.totalByte = -1;
            }
        }
    }


    /**
     * The click handler writes these fields before the threads start. After that, only
     * DownloadThread writes them and the sampler reads them. volatile makes each write visible to
     * the other thread.
     */
    public class Info {
        public volatile int hadfinishByte;//已完成的字节数
        public volatile int totalByte;//总共字节数
        public volatile double speed;//下载速度
    }

    class GetInfoThread extends Thread {
        @Override
        public void run() {
            try {
                double sumSpeed = 0;
                double count = 0;
                // Runs until the counted bytes reach the total, the download thread sets the total
                // to -1, or the fragment pauses.
                while ((info.hadfinishByte < info.totalByte) && flag) {
                    // Sleeps before each sample, so the first message comes after about one
                    // second.
                    Thread.sleep(1 * 1000);
                    sumSpeed += info.speed;
                    count++;
                    double curSpeed = info.speed;
                    // The mean of the once-a-second samples. Samples of 100000 and 200000 B/s give
                    // 150000.
                    int aveSpeed = (int) (sumSpeed / count);
                    Log.e("Test", "cur_speed:" + curSpeed / 1024 + "KB/S ave_speed:" + aveSpeed / 1024);
                    Message msg = new Message();
                    // The cast applies to info.speed before the division, so 153600.7 B/s becomes
                    // 153600 and then 150 KB/s by integer division.
                    msg.arg1 = (int) info.speed / 1024;
                    msg.arg2 = aveSpeed / 1024;
                    msg.what = 291;
                    handler.sendMessage(msg);
                }
                // Completion is sent only when the counted bytes equal the total and the fragment
                // is still resumed; otherwise 259 gives the button back.
                if ((info.hadfinishByte == info.totalByte) && flag) {
                    handler.sendEmptyMessage(256);

                } else {
                    handler.sendEmptyMessage(259);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
