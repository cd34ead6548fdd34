/*
 * Robolectric tests of the background playback service. In them the service is started from the
 * live screen's menu or directly, shows a foreground notification, hands the video back to the
 * live screen, and stops itself when a refresh fails or the room is unknown. The helper player
 * reaches into the running service by reflection to read the stub player's data source and playing
 * flag. Each test builds its service with startService, because Robolectric only records start
 * requests and never runs them.
 */
package xyz.zaldazo.mix;

import android.app.Notification;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import xyz.zaldazo.mix.helper.PreferenceHelper;
import xyz.zaldazo.mix.service.playback.IjkPlayBack;
import xyz.zaldazo.mix.service.playback.PlayBackService;
import xyz.zaldazo.mix.ui.LiveActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayBackTest extends AppTestBase {

    /**
     * Reads the service's playBack field, then that object's mMediaPlayer. A renamed field or a
     * playBack that is not an IjkPlayBack fails the test with an error rather than silently
     * skipping the checks.
     */
    static IjkMediaPlayer player(PlayBackService service) {
        try {
            Field playBack = PlayBackService.class.getDeclaredField("playBack");
            playBack.setAccessible(true);
            Field player = IjkPlayBack.class.getDeclaredField("mMediaPlayer");
            player.setAccessible(true);
            return (IjkMediaPlayer) player.get(playBack.get(service));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs onCreate and then onStartCommand with flags 0 and start id 1 on the same instance,
     * which the caller keeps for later broadcasts and checks.
     */
    PlayBackService startService(Intent intent) {
        return Robolectric.buildService(PlayBackService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void menuPlaysTheRoomInTheBackgroundWithNotificationUntilTheVideoIsReopened() {
        LiveActivity live = launch(LiveActivity.class, new Intent().putExtra("roomid", "1001"));
        waitFor(() -> LiveTest.playing(live).startsWith(LiveTest.ROOM_URL));
        ListView menu = LiveTest.menu(live.findViewById(R.id.button_live_menu));
        LiveTest.pick(menu, 0);
        // Picking menu entry 0 must finish the live screen and leave a recorded service intent;
        // that intent is then started by hand below.
        assertTrue(live.isFinishing());
        PlayBackService service = startService(shadowOf(live).getNextStartedService());
        ShadowService shadow = shadowOf(service);

        waitFor(() -> shadow.getLastForegroundNotification() != null && player(service).isPlaying());
        assertTrue(player(service).getDataSource().startsWith("rtmp://127.0.0.1/live-ws/1001_900.flv?t="));
        Notification notification = shadow.getLastForegroundNotification();
        assertEquals("正在播放：酷猫31的英雄对决直播间", notification.extras.getString(Notification.EXTRA_TITLE));
        // The action order is fixed: stop at index 0, open video at 1.
        assertEquals("停止", notification.actions[0].title);
        assertEquals("打开视频", notification.actions[1].title);

        // Stands in for tapping the notification's open-video action, sending the same broadcast
        // action and button id that the service dispatches on.
        service.sendBroadcast(new Intent(PlayBackService.ACTION_BACKSERVICE).putExtra("button_id", PlayBackService.BUTTON_VIDEO));
        step();
        Intent open = shadowOf(service).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), open.getComponent().getClassName());
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a Service context,
        // which has no task of its own.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Asking to open the video must not stop playback yet; the service stops only once the
        // live screen has actually started, as the next asserts show.
        assertFalse(shadow.isStoppedBySelf());
        launch(LiveActivity.class, open);
        step();
        assertTrue(shadow.isStoppedBySelf());
        assertFalse(player(service).isPlaying());
    }

    @Test
    public void failedRefreshStopsTheServiceAndItsPlayer() throws IOException {
        PlayBackService service = startService(new Intent().putExtra("roomid", "1001"));
        waitFor(() -> player(service).isPlaying());
        // Binds a free port and closes it when the try block ends, so the API server now points at
        // a loopback port that nobody listens on and the next request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            PreferenceHelper.putString(PreferenceHelper.API_SERVER, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        service.sendBroadcast(new Intent(PlayBackService.ACTION_BACKSERVICE).putExtra("button_id", PlayBackService.BUTTON_REFRESH));
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Robolectric's stopSelf only records the stop, so onDestroy is called by hand; the check
        // after it expects destruction to have stopped the player.
        service.onDestroy();
        assertFalse(player(service).isPlaying());
    }

    @Test
    public void signaturesKeepTheirLeadingZeros() {
        // Covers both signed requests: the sign parameter of the room_info path and the auth
        // parameter of the room path. Each starts the service for the room id the helper gives.
        assertDigestsKeepLeadingZeros("/api/v1/room_info/", "sign", id -> startService(new Intent().putExtra("roomid", id)));
        assertDigestsKeepLeadingZeros("/api/v1/room/", "auth", id -> startService(new Intent().putExtra("roomid", id)));
    }

    @Test
    public void unknownRoomStopsTheService() {
        // A room id the API is expected to reject; the explicit rate does not save the start.
        PlayBackService service = startService(new Intent().putExtra("roomid", "9999").putExtra("rate", "1"));
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // The service must stop before it ever goes to the foreground, so no notification is
        // recorded at all.
        assertEquals(null, shadowOf(service).getLastForegroundNotification());
    }
}
