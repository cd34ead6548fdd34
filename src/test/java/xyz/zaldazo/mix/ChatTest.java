/*
 * Robolectric tests for live-room chat: another client's message, the user's own long message,
 * reconnecting the chat socket, and a logged-out send. Chat models are seen in two places: on the
 * RxBusHelper bus, which open subscribes to before launching, and in the rows of the chat
 * RecyclerView. The other viewer talks to ChatStub directly through frame, which writes each
 * key@=value/ message behind its length.
 */
package xyz.zaldazo.mix;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;
import xyz.zaldazo.mix.data.entity.UserInfoEntity;
import xyz.zaldazo.mix.data.model.DanmuModel;
import xyz.zaldazo.mix.helper.PreferenceHelper;
import xyz.zaldazo.mix.helper.RxBusHelper;
import xyz.zaldazo.mix.service.SocketService;
import xyz.zaldazo.mix.ui.LiveActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestBase {

    /** The chat that the app's chat client has posted on the bus, from before the room opens. */
    private final List<DanmuModel> posted = Collections.synchronizedList(new ArrayList<DanmuModel>());

    LiveActivity open(String roomid) {
        // Subscribes before launching, so the first model the room posts is not missed; the tests
        // wait for that first post.
        RxBusHelper.getDefault().toObservable(DanmuModel.class).subscribe(posted::add);
        return launch(LiveActivity.class, new Intent().putExtra("roomid", roomid));
    }

    static UserInfoEntity logIn(String account) {
        // Logs in against ApiStub with password "pw" and returns the entity that carries the login
        // fields.
        return users().login(account, "pw").toBlocking().first();
    }

    static void frame(DataOutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // writeInt puts the byte length first as 4 big-endian bytes; it counts UTF-8 bytes, not
        // characters.
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /** The texts of the chat rows that the list shows. */
    static List<CharSequence> rows(RecyclerView list) {
        List<CharSequence> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Binds every position as view type 0, with no filter on type.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            // getText keeps the spans, so a test can check the nickname colour.
            rows.add(((TextView) row.itemView.findViewById(R.id.textview_item_damnu)).getText());
        }
        return rows;
    }

    static List<String> danmakus(DanmakuView view) {
        List<String> texts = new ArrayList<>();
        // Only danmakus that are currently visible are returned.
        for (BaseDanmaku danmaku : view.getCurrentVisibleDanmakus()) {
            texts.add(danmaku.text.toString());
        }
        return texts;
    }

    void send(LiveActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.edittext_danmu)).setText(text);
        activity.findViewById(R.id.button_danmu_send).performClick();
    }

    @Test
    public void anotherViewersMessageShowsInTheListAndAsDanmakuInFullScreen() throws IOException {
        LiveActivity activity = open("1001");
        // Full screen is entered first so that the danmaku view is showing when the message
        // arrives.
        activity.findViewById(R.id.button_live_fullscreen).performClick();
        waitFor(() -> posted.size() == 1);
        UserInfoEntity other = logIn("路人");
        try (Socket socket = new Socket("127.0.0.1", chat.getPort())) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // The other client logs in with the fields from its own login, then joins room 1001
            // and sends a chat message.
            frame(out, "type@=loginreq/uid@=" + other.getUid() + "/ct@=" + other.getCt() + "/ltkid@=" + other.getLtkid()
                    + "/biz@=" + other.getBiz() + "/stk@=" + other.getStk() + "/devid@=" + other.getDevid() + "/");
            frame(out, "type@=joingroup/rid@=1001/");
            frame(out, "type@=chatmessage/content@=主播好/");
            RecyclerView list = activity.findViewById(R.id.recyclerview_danmu);
            // A row reads as the nickname, two non-breaking spaces, then the content.
            waitFor(() -> rows(list).stream().anyMatch(row -> row.toString().equals("路人\u00a0\u00a0主播好")));
        }
        DanmakuView danmakuView = activity.findViewById(R.id.danmakuview_live);
        waitFor(() -> danmakus(danmakuView).contains("主播好"));
        assertEquals(View.VISIBLE, danmakuView.getVisibility());
    }

    @Test
    public void loggedInMessageComesBackWholeWithOwnNicknameInOrange() {
        UserInfoEntity me = logIn("小明");
        // Stores each login field under the preference key the app reads, so the room opens logged
        // in.
        String[][] values = {{"user_token", me.getToken()}, {"user_uid", me.getUid()}, {"user_ct", me.getCt()},
                {"user_ltkid", me.getLtkid()}, {"user_biz", me.getBiz()}, {"user_stk", me.getStk()},
                {"user_devid", me.getDevid()}};
        for (String[] value : values) {
            PreferenceHelper.putString(value[0], value[1]);
        }
        LiveActivity activity = open("1002");
        waitFor(() -> posted.size() == 1);
        // over 256 bytes, so the frame reaches DanmuService in several socket reads
        String text = "这是一条很长的弹幕".repeat(12);
        send(activity, text);
        RecyclerView list = activity.findViewById(R.id.recyclerview_danmu);
        waitFor(() -> rows(list).stream().anyMatch(row -> row.toString().equals("小明\u00a0\u00a0" + text)));

        // The last row is taken as the user's own message.
        Spanned shown = (Spanned) rows(list).get(list.getAdapter().getItemCount() - 1);
        // The span over the first two characters covers the two-character nickname; 0xFFFF7700 is
        // opaque orange in ARGB.
        ForegroundColorSpan nickname = shown.getSpans(0, 2, ForegroundColorSpan.class)[0];
        assertEquals(0xFFFF7700, nickname.getForegroundColor());
    }

    @Test
    public void chatSocketReconnectsWhenTheServerClosesAndReadsOn() throws IOException {
        List<String> read = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 with a backlog of 50, bound to loopback only.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Each accept gives up after 10 s, so the test fails instead of hanging.
            server.setSoTimeout(10000);
            SocketService socket = new SocketService("127.0.0.1", server.getLocalPort());
            socket.setOnReceiveListener((temp, len) -> read.add(new String(temp, 0, len, StandardCharsets.UTF_8)));
            socket.connect();
            // The first connection is closed at once, so the second accept succeeds only if
            // SocketService connects again.
            server.accept().close();
            try (Socket again = server.accept()) {
                // Raw bytes are sent with no length prefix; the listener gets the read buffer and
                // its length.
                again.getOutputStream().write("重连".getBytes(StandardCharsets.UTF_8));
                waitFor(() -> read.contains("重连"));
            } finally {
                // Closes the client even when the wait fails.
                socket.close();
            }
        }
    }

    @Test
    public void loggedOutSendsNothing() {
        LiveActivity activity = open("1003");
        waitFor(() -> posted.size() == 1);
        send(activity, "没有登录");
        // Ten steps move the virtual clock by 1 s, with about 100 ms of real sleep.
        for (int i = 0; i < 10; i++) {
            step();
        }
        // Nothing reached ChatStub, and the bus got no model beyond the room's first.
        assertFalse(chat.received.contains("没有登录"));
        assertEquals(1, posted.size());
    }
}
