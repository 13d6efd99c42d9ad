/*
 * Drives the whole app under Robolectric. It launches MainActivity from the package's launch
 * intent and switches tabs by clicking the bar. It then exercises the speed test against a local
 * HTTP server, the history list, the IP lookup, the settings list and the feedback screen. openTab
 * idles the main looper and lays the tab out at 1080 by 1920 so lists bind their rows, while
 * waitUntil polls for results that background threads deliver. An @After hook joins leftover
 * speed-test threads before the next test.
 */
package com.base.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.app.activity.MainActivity;
import com.base.app.activity.QueryIPActivity;
import com.base.app.activity.commom.AboutUsActivity;
import com.base.app.activity.commom.FeedBackActivity;
import com.base.app.fragment.TestSpeedFragment;
import com.base.bean.TestRecord;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Same order as MainActivity's tabs; an index here is also the suffix of the "tab" tag the
     * activity gives each fragment.
     */
    private static final int[] TABS = {R.id.tab_speed, R.id.tab_history, R.id.tab_tools, R.id.tab_set};

    private MainActivity launch() {
        // Checks that the manifest declares MainActivity as the launcher before building it.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.base.app");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static View openTab(MainActivity activity, int index) {
        activity.findViewById(TABS[index]).performClick();
        // The click commits the fragment transaction asynchronously; idling the main looper runs
        // it, so the tagged fragment exists on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getSupportFragmentManager().findFragmentByTag("tab" + index).getView();
        // Without a measure and layout pass the RecyclerViews have no size and create no child
        // rows, so getChildCount would be 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 20 seconds. Idling the looper each round delivers the
        // runOnUiThread and handler posts from background threads that the condition is waiting
        // for.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void launchesOnSpeedTestAndOpensEachTab() {
        MainActivity activity = launch();
        assertTrue(activity.findViewById(R.id.tab_speed).isSelected());
        assertNotNull(activity.findViewById(R.id.arc_progress));
        // One view id expected inside each tab, by index; history and settings both show a
        // RecyclerView under the same id.
        int[] views = {R.id.btn_cs, R.id.recyclerView, R.id.image_ip, R.id.recyclerView};
        for (int i = 0; i < TABS.length; i++) {
            assertNotNull(openTab(activity, i).findViewById(views[i]));
            // Only tabs already opened have fragments, so j stops at i; exactly the current tab
            // must be visible and selected.
            for (int j = 0; j <= i; j++) {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("tab" + j);
                assertEquals(i == j, fragment.isVisible());
                assertEquals(i == j, activity.findViewById(TABS[j]).isSelected());
            }
        }
    }

    /**
     * A speed test's ping and download threads can outlive their test. Their late messages would
     * save records into the next test's database, so each test waits for them and handles them.
     */
    @After
    public void finishSpeedTestThreads() throws InterruptedException {
        // Picks out threads whose stack has any frame in TestSpeedFragment; the prefix test also
        // matches its inner classes, such as TestSpeedFragment$1.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(TestSpeedFragment.class.getName())) {
                    // Waits at most 20 seconds per thread, then idles the looper so the messages
                    // those threads posted are handled before the next test starts.
                    thread.join(20000);
                    break;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a local server and points TestSpeedFragment.DOWNLOAD_URL at it. */
    private static HttpServer serveDownload(HttpHandler handler) throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", handler);
        server.start();
        // DOWNLOAD_URL is static, so it is set on the class with null as the target object.
        Field url = TestSpeedFragment.class.getDeclaredField("DOWNLOAD_URL");
        url.setAccessible(true);
        url.set(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/file");
        return server;
    }

    @Test
    public void speedTestShowsResultsAndSavesOneRecord() throws Exception {
        // A 300 KB body is sent with its exact length, so the download ends normally.
        byte[] body = new byte[300 * 1024];
        HttpServer server = serveDownload(exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            // A connected Wi-Fi network whose type name is set to WIFI, which the saved record's
            // type is later expected to equal.
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf(connectivity).setActiveNetworkInfo(wifi);
            View view = openTab(launch(), 0);
            View button = view.findViewById(R.id.btn_cs);
            button.performClick();
            // The button stays disabled for the whole run and comes back only at its end.
            assertFalse(button.isEnabled());
            // Besides the button, the condition waits for the delay text and for a saved record
            // with a positive delay, so the assertions below see the finished state.
            waitUntil(() -> button.isEnabled() && text(view, R.id.text_ys).endsWith("ms")
                    && !TestRecord.findAll().isEmpty() && TestRecord.findAll().get(0).yanshi > 0);
            assertEquals("测速", text(view, R.id.btn_cs));
            assertEquals("测速完成", ShadowToast.getTextOfLatestToast());
            // The download text must show a positive whole value followed by the single decimal .0
            // and the kb/s unit.
            assertTrue(text(view, R.id.text_download), text(view, R.id.text_download).matches("下载 [1-9]\\d*\\.0kb/s"));
            assertTrue(text(view, R.id.text_dns_ys).matches("DNS延时 \\d*\\.\\dms"));
            assertTrue(text(view, R.id.text_ys).matches("延时 \\d*\\.\\dms"));

            List<TestRecord> records = TestRecord.findAll();
            assertEquals(1, records.size());
            TestRecord record = records.get(0);
            assertEquals("WIFI", record.type);
            assertTrue(record.date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            assertTrue(record.down_speed > 0 && record.max_down_speed >= record.min_down_speed && record.min_down_speed > 0);
            assertTrue(record.maxDaikuan > 0 && record.yanshi < 100);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void speedTestThatCannotFinishGivesTheButtonBack() throws Exception {
        // The semaphore starts with no permits, so the handler blocks after the first kilobyte
        // until the test releases it.
        Semaphore release = new Semaphore(0);
        HttpServer server = serveDownload(exchange -> {
            // The handler announces 1 MB but sends only 1 KB before blocking, so closing
            // afterwards cuts the body short and the download cannot complete.
            exchange.sendResponseHeaders(200, 1024 * 1024);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.getResponseBody().flush();
            release.acquireUninterruptibly();
            exchange.close();
        });
        try {
            // The speed test runs with no active network info at all.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            View view = openTab(controller.get(), 0);
            View button = view.findViewById(R.id.btn_cs);
            button.performClick();
            // Releasing lets the handler close the connection early, which the fragment must
            // report as an unfinished test.
            release.release();
            waitUntil(button::isEnabled);
            assertEquals("测速未完成", ShadowToast.getTextOfLatestToast());

            // A second run is interrupted by pausing the activity; the button must come back while
            // paused and keep its label after resume.
            button.performClick();
            assertFalse(button.isEnabled());
            controller.pause();
            waitUntil(button::isEnabled);
            controller.resume();
            assertEquals("测速", text(view, R.id.btn_cs));
        } finally {
            // A spare permit lets any handler still blocked in acquire return before the server
            // stops.
            release.release();
            server.stop(0);
        }
    }

    /**
     * Only type, date, speed and delay are set; the other numbers stay 0, and id 0 makes save
     * insert a new row.
     */
    private static void save(String type, int downSpeed, float delay) {
        TestRecord record = new TestRecord();
        record.type = type;
        record.date = "2026-12-16 10:00:00";
        record.down_speed = downSpeed;
        record.yanshi = delay;
        record.save();
    }

    @Test
    public void historyListsSavedRecordsAndReadsThemAgainWhenShown() {
        save("WIFI", 2048, 12.34f);
        save("MOBILE", 512, 30f);
        MainActivity activity = launch();
        // Two saved records give exactly two rows, in save order.
        RecyclerView list = (RecyclerView) openTab(activity, 1);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("WIFI", text(first, R.id.text_type));
        assertEquals("2026-12-16 10:00:00", text(first, R.id.text_date));
        assertEquals("2048.0", text(first, R.id.text_down));
        // The delay is shown with one decimal, so 12.34 becomes 12.3, and a speed of 2048 shows as
        // 2048.0.
        assertEquals("12.3", text(first, R.id.text_yc));
        assertEquals("MOBILE", text(list.getChildAt(1), R.id.text_type));
        // Row backgrounds alternate: the first row uses color_tming and the second
        // color_history_item.
        assertEquals(activity.getColor(R.color.color_tming), ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(activity.getColor(R.color.color_history_item), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        // Switching away and back fires onHiddenChanged, which must reload the third record saved
        // in between.
        openTab(activity, 0);
        save("WIFI", 1024, 8f);
        list = (RecyclerView) openTab(activity, 1);
        assertEquals(3, list.getChildCount());
        assertEquals("1024.0", text(list.getChildAt(2), R.id.text_down));
    }

    @Test
    public void toolsTabOpensIpQueryWhichLooksUpNames() throws Exception {
        MainActivity activity = launch();
        openTab(activity, 2).findViewById(R.id.image_ip).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QueryIPActivity.class.getName(), intent.getComponent().getClassName());
        QueryIPActivity query = Robolectric.buildActivity(QueryIPActivity.class, intent).setup().get();
        TextView host = query.findViewById(R.id.edit_host);
        View result = query.getWindow().getDecorView();

        query.findViewById(R.id.btn_query).performClick();
        assertEquals("请输入域名或IP地址", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(result, R.id.text_result));

        host.setText("www.baidu.com");
        query.findViewById(R.id.btn_query).performClick();
        // Expects the name to resolve to the loopback address in the test environment.
        waitUntil(() -> text(result, R.id.text_result).equals("127.0.0.1"));

        // The .invalid top-level domain is reserved and never resolves, so the lookup must fail.
        host.setText("no.such.host.invalid");
        query.findViewById(R.id.btn_query).performClick();
        waitUntil(() -> text(result, R.id.text_result).startsWith("查询失败"));
    }

    @Test
    public void settingsListOpensScreensShowsVersionAndClearsCache() throws Exception {
        MainActivity activity = launch();
        RecyclerView list = (RecyclerView) openTab(activity, 3);
        // Settings rows in order; each needs a title and an icon, and the version row shows 1.0 as
        // its description.
        String[] titles = {"意见反馈", "关于我们", "清除缓存", "版本号"};
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(list.getChildAt(i), R.id.text_title));
            assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.image_icon)).getDrawable());
        }
        assertEquals("1.0", text(list.getChildAt(3), R.id.text_desc));

        // Only the first two rows open screens; the other two act in place.
        Class<?>[] screens = {FeedBackActivity.class, AboutUsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            list.getChildAt(i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertNotNull(Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), intent).setup().get());
        }

        // A file of 1536 × 1024 bytes, which is 1.5 × 1024 × 1024, so after the click the file
        // must be gone and the row must read 1.5M.
        File cached = new File(activity.getCacheDir(), "image.cache");
        try (RandomAccessFile file = new RandomAccessFile(cached, "rw")) {
            file.setLength(1536 * 1024);
        }
        list.getChildAt(2).performClick();
        assertFalse(cached.exists());
        assertEquals("1.5M", text(list.getChildAt(2), R.id.text_desc));
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedBackRefusesEmptyTextAndSharesWrittenText() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // A blank submit must start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((TextView) activity.findViewById(R.id.edit_content)).setText("测速很准");
        activity.findViewById(R.id.btn_submit).performClick();
        // The started intent is the chooser; the actual send intent sits in its EXTRA_INTENT
        // extra.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("测速很准", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
