/*
 * Shared setup for the Robolectric UI tests. One ApiStub and one ChatStub run per test class, and
 * before each test the app's server preferences are aimed at their loopback ports and Rx
 * computation timers are routed to a TestScheduler. Activities opened through launch or start are
 * recorded so tearDown can close them before resetting the Rx hooks. waitFor and step drive the
 * main looper and the virtual clock together, and the last two helpers read captured request
 * signatures and bound list rows.
 */
package xyz.zaldazo.mix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stub.ApiStub;
import stub.ChatStub;
import xyz.zaldazo.mix.data.api.UserService;
import xyz.zaldazo.mix.helper.PreferenceHelper;
import xyz.zaldazo.mix.helper.RetrofitHelper;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in servers, points the app at them, and runs Rx timers on a virtual clock
 * that waitFor moves on by 100 ms a step.
 */
public abstract class AppTestBase {
    /**
     * Static, so one server instance and its request log are shared by every test in the class.
     */
    protected static ApiStub api;
    protected static ChatStub chat;
    protected static int apiPort;
    /**
     * A new clock for each test instance, installed as the computation scheduler in
     * pointAppAtStubs, so timers on that scheduler fire only when step or a test advances it.
     */
    protected final TestScheduler clock = new TestScheduler();
    /**
     * Every controller started during the current test, so tearDown can close each activity it
     * opened.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        // The chat server is built first because ApiStub takes its port; chat.start then receives
        // the api that is already running.
        chat = new ChatStub();
        api = new ApiStub(chat.getPort());
        // apiPort keeps the port that start(0) returns, and the API preference URL is built from
        // it.
        apiPort = api.start(0);
        chat.start(api);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        api.stop();
        chat.stop();
    }

    @Before
    public void pointAppAtStubs() {
        // The API server is a full http URL ending in a slash, while the chat server is stored as
        // a bare host:port.
        PreferenceHelper.putString(PreferenceHelper.API_SERVER, "http://127.0.0.1:" + apiPort + "/");
        PreferenceHelper.putString(PreferenceHelper.DANMU_SERVER, "127.0.0.1:" + chat.getPort());
        // Every lookup of the computation scheduler now gets this test's clock.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        // The request log outlives single tests, so it is cleared here and counts in each test
        // start from zero.
        api.requests.clear();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // Steps are called in lifecycle order: pause, then stop, then destroy.
            c.pause().stop().destroy();
        }
        // Runs work posted during teardown before the default schedulers come back.
        shadowOf(Looper.getMainLooper()).idle();
        RxJavaHooks.reset();
    }

    /** The app's account API, on the stand-in that the setting points at. */
    protected static UserService users() {
        return RetrofitHelper.getBuilder("https://capi.douyucdn.cn/").create(UserService.class);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    /** Runs the main looper and the virtual clock until the condition holds, at most 10 s. */
    protected void waitFor(BooleanSupplier condition) {
        // The 10 s limit is measured in real wall time; the virtual clock moves only 100 ms per
        // step.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            step();
        }
        // One more step after the condition holds lets work queued by that same event settle
        // before the test asserts.
        step();
    }

    protected void step() {
        // Runs main-looper tasks due within the next 100 ms, then moves the Rx clock by the same
        // amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        try {
            // A short real pause gives socket and network threads time to deliver, and the final
            // idle handles whatever they posted.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes request for rooms "1", "2", ... until the MD5 digest that it sends to path as key has
     * begun with a zero or been short (at most 400 rooms), then checks that each was 32 hex digits.
     */
    protected void assertDigestsKeepLeadingZeros(String path, String key, Consumer<String> request) {
        api.requests.clear();
        // For path "/api/v1/room_info/" and key "sign", the request
        // "/api/v1/room_info/12?x=1&sign=ab" yields room "12" and digest "ab"; lookingAt anchors
        // the match only at the start.
        Pattern pattern = Pattern.compile(path + "(\\d+)\\?(?:.*&)?" + key + "=([^&]*)");
        Map<String, String> digests = new HashMap<>();
        // The loop stops after room 400, or as soon as any recorded digest starts with '0' or is
        // not 32 characters long, for example 31 characters.
        for (int room = 1; room <= 400 && digests.values().stream().allMatch(d -> d.length() == 32 && d.charAt(0) != '0'); room++) {
            String id = String.valueOf(room);
            request.accept(id);
            waitFor(() -> {
                // Scans a snapshot, because the server may append to the log while this loop runs.
                for (String asked : List.copyOf(api.requests)) {
                    Matcher m = pattern.matcher(asked);
                    if (m.lookingAt()) {
                        // The whole log is rescanned on every poll, and the map keeps one digest
                        // per room id.
                        digests.put(m.group(1), m.group(2));
                    }
                }
                return digests.containsKey(id);
            });
        }
        for (String digest : digests.values()) {
            // The digest itself is the failure message.
            assertTrue(digest, digest.matches("[0-9a-f]{32}"));
        }
    }

    /** Binds each normal row of the list and returns the text of its view with that id. */
    @SuppressWarnings("unchecked")
    protected static List<String> rowTexts(RecyclerView list, int textViewId) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only view type 0 counts as a normal row, so rows of any other type are skipped.
            if (adapter.getItemViewType(i) == 0) {
                // Each row is bound into a new holder rather than read from the list's children,
                // so rows off screen are included too.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
                adapter.bindViewHolder(holder, i);
                out.add(((TextView) holder.itemView.findViewById(textViewId)).getText().toString());
            }
        }
        return out;
    }
}
