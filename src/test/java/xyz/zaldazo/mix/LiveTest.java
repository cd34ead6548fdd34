/*
 * Robolectric tests for the live room screen: how the stream URL is built, the line and quality
 * menus, the streamer tab and follow toggle, request signatures, danmaku settings, full screen,
 * controller bars, the mobile-data warning, handing the stream to another player, and an unknown
 * room. Playback is read by pulling IjkVideoView's private mMediaPlayer through reflection and
 * taking its data source while it plays. Popup menus are read from the latest popup Robolectric
 * recorded and picked with performItemClick. Requests are counted by prefix in api.requests, and
 * timed work is pushed forward on the shared TestScheduler.
 */
package xyz.zaldazo.mix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import xyz.zaldazo.mix.data.api.UserService;
import xyz.zaldazo.mix.data.entity.UserInfoEntity;
import xyz.zaldazo.mix.data.model.RoomModel;
import xyz.zaldazo.mix.helper.PreferenceHelper;
import xyz.zaldazo.mix.helper.RxBusHelper;
import xyz.zaldazo.mix.ijk.media.example.widget.media.IjkVideoView;
import xyz.zaldazo.mix.mvp.module.live.LivePresenter;
import xyz.zaldazo.mix.ui.LiveActivity;
import xyz.zaldazo.mix.ui.OwnerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveTest extends AppTestBase {
    /**
     * Room 1001 on the default line; the t query value changes, so only this prefix is compared.
     */
    static final String ROOM_URL = "rtmp://127.0.0.1/live-ws/1001.flv?t=";

    LiveActivity open(String roomid) {
        return launch(LiveActivity.class, new Intent().putExtra("roomid", roomid));
    }

    static IjkMediaPlayer player(LiveActivity activity) {
        try {
            // The field name must match IjkVideoView's private player field; the value read is
            // null while no player exists.
            Field field = IjkVideoView.class.getDeclaredField("mMediaPlayer");
            field.setAccessible(true);
            return (IjkMediaPlayer) field.get(activity.findViewById(R.id.ijkvideoview_live));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String playing(LiveActivity activity) {
        IjkMediaPlayer player = player(activity);
        // Returns "" when there is no player or it is not playing, so waits on a URL prefix keep
        // polling.
        return player != null && player.isPlaying() ? player.getDataSource() : "";
    }

    static PopupWindow latestPopup() {
        // The popup window most recently shown anywhere in the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the view, then returns the list of the popup menu it opened. */
    static ListView menu(View button) {
        button.performClick();
        // The popup's content view is expected to be a ListView whose items are MenuItems.
        return (ListView) latestPopup().getContentView();
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Taps the item at that position, as a user picks it from the open menu. */
    static void pick(ListView list, int position) {
        // No view is passed; the listener gets only the position and that row's id.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    String text(LiveActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    long count(String request) {
        // Matches by prefix so query strings do not matter, and counts only this test's requests
        // because setup clears the log.
        return api.requests.stream().filter(r -> r.startsWith(request)).count();
    }

    @Test
    public void roomShowsInfoMenusAndPlaysTheBuiltUrl() {
        LiveActivity activity = open("1001");
        waitFor(() -> playing(activity).startsWith(ROOM_URL));
        assertEquals("酷猫31的英雄对决直播间", text(activity, R.id.textview_live_title));
        assertEquals("英雄对决 · 酷猫31 · 2137人正在观看", text(activity, R.id.textview_live_subtitle));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_live).getVisibility());
        assertEquals("主线路", text(activity, R.id.button_live_cdn));
        assertEquals("超清", text(activity, R.id.button_live_rate));
        // The line menu and the quality menu each list three entries, and their first entries
        // match the button labels.
        assertEquals(List.of("主线路", "备用线路", "临时线路"), titles(menu(activity.findViewById(R.id.button_live_cdn))));
        assertEquals(List.of("超清", "高清", "标清"), titles(menu(activity.findViewById(R.id.button_live_rate))));

        // After 60 s of virtual time exactly one more room-info request is made; with 3 before,
        // the wait ends at 4.
        long infos = count("/api/v1/room_info/1001");
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        waitFor(() -> count("/api/v1/room_info/1001") == infos + 1);
    }

    @Test
    public void switchingCdnAndRatePlaysTheNewUrlKeepsBothForTheNextRoomAndTempLineUsesHls() {
        LiveActivity activity = open("1001");
        waitFor(() -> playing(activity).startsWith(ROOM_URL));
        // Picking position 1, the second line, switches the path segment from live-ws to live-tct
        // and saves "tct" as cdn_code.
        pick(menu(activity.findViewById(R.id.button_live_cdn)), 1);
        waitFor(() -> playing(activity).startsWith("rtmp://127.0.0.1/live-tct/1001.flv?t="));
        assertEquals("tct", PreferenceHelper.getString("cdn_code", null));
        assertEquals("备用线路", text(activity, R.id.button_live_cdn));

        // Picking position 2 in the quality menu, the third rate, adds _550 to the stream name.
        pick(menu(activity.findViewById(R.id.button_live_rate)), 2);
        waitFor(() -> playing(activity).startsWith("rtmp://127.0.0.1/live-tct/1001_550.flv?t="));
        // The next room is opened after this one finishes, so it can only get the line and rate
        // from saved preferences.
        activity.finish();

        LiveActivity next = open("1002");
        // Room 1002 starts on the saved line and rate, and the rate button shows the third title.
        waitFor(() -> playing(next).startsWith("rtmp://127.0.0.1/live-tct/1002_550.flv?t="));
        assertEquals("标清", text(next, R.id.button_live_rate));

        pick(menu(next.findViewById(R.id.button_live_cdn)), 2);
        // The temp line plays an http HLS playlist served on the API port instead of an rtmp
        // stream.
        waitFor(() -> playing(next).equals("http://127.0.0.1:" + apiPort + "/hls/1002/playlist.m3u8"));
        assertEquals("temp", PreferenceHelper.getString("cdn_code", null));
    }

    @Test
    public void ownerTabShowsTheStreamerAndFollowToggleGoesThroughTheServer() {
        // Logs in through the API so that checkFollow can read the follow state the server keeps;
        // the token is then stored for the app.
        UserService users = users();
        UserInfoEntity fan = users.login("fan", "pw").toBlocking().first();
        PreferenceHelper.putString("user_token", fan.getToken());
        LiveActivity activity = open("1002");
        ((ViewPager) activity.findViewById(R.id.viewpager_live)).setCurrentItem(1);
        waitFor(() -> text(activity, R.id.textview_owner_name).equals("小狼32"));
        assertEquals("房间ID: 1002", text(activity, R.id.textview_owner_id));
        assertTrue(text(activity, R.id.textview_owner_info).endsWith("人正在观看"));
        assertEquals("每晚八点开播，欢迎关注小狼32", text(activity, R.id.textview_owner_detail));
        assertEquals("关注", text(activity, R.id.textview_follow));

        activity.findViewById(R.id.imagebutton_follow).performClick();
        waitFor(() -> text(activity, R.id.textview_follow).equals("取消关注"));
        // The server reports 1 after following and 0 after unfollowing, so each toggle went
        // through it.
        assertEquals(1, (int) users.checkFollow("1002", fan.getToken()).toBlocking().first());
        activity.findViewById(R.id.imagebutton_follow).performClick();
        waitFor(() -> text(activity, R.id.textview_follow).equals("关注"));
        assertEquals(0, (int) users.checkFollow("1002", fan.getToken()).toBlocking().first());

        // a tab whose view was made again takes no updates once it is gone
        Fragment owner = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OwnerFragment).findFirst().get();
        // Detaching and attaching rebuilds the tab's view; the name field is read from the new
        // view, then the fragment is removed.
        activity.getSupportFragmentManager().beginTransaction().detach(owner).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(owner).commitNow();
        TextView name = owner.getView().findViewById(R.id.textview_owner_name);
        activity.getSupportFragmentManager().beginTransaction().remove(owner).commitNow();
        RoomModel renamed = new RoomModel();
        renamed.setOwnerNickName("小狼");
        renamed.setShowDetails("");
        // The activity's subtitle picks up the posted model, which proves the event was delivered,
        // while the removed tab's name field stays empty.
        RxBusHelper.getDefault().post(renamed);
        waitFor(() -> text(activity, R.id.textview_live_subtitle).contains("小狼 · "));
        assertEquals("", name.getText().toString());
    }

    @Test
    public void signaturesKeepTheirLeadingZeros() {
        LivePresenter presenter = open("1001").getPresenter();
        // Each of the three signed calls is checked; the HLS call signs with key "auth" on the
        // room path and its callback is ignored.
        assertDigestsKeepLeadingZeros("/api/v1/room_info/", "sign", presenter::getRoomInfo);
        assertDigestsKeepLeadingZeros("/api/v1/room_info/", "sign", presenter::getCDNandRateInfo);
        assertDigestsKeepLeadingZeros("/api/v1/room/", "auth", id -> presenter.getHLSUrl(id, "ws", "0", url -> { }));
    }

    @Test
    public void danmakuSettingsAreAppliedSavedAndRestored() {
        LiveActivity activity = open("1001");
        waitFor(() -> playing(activity).startsWith(ROOM_URL));
        activity.findViewById(R.id.button_live_setting).performClick();
        View setting = latestPopup().getContentView();
        for (int id : new int[]{R.id.seekbar_live_setting_danmu_size, R.id.seekbar_live_setting_danmu_transparency,
                R.id.seekbar_live_setting_danmu_speed}) {
            SeekBar bar = setting.findViewById(id);
            // setProgress alone is not treated as a user change, so the listener is also called
            // directly with fromUser true, as a drag would do.
            bar.setProgress(30);
            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30, true);
        }
        // Turns danmaku display off and hardware decoding on.
        setting.findViewById(R.id.switch_live_show_danmu).performClick();
        setting.findViewById(R.id.switch_live_using_media_codec).performClick();
        // The player's mediacodec option becomes 1 once the media codec switch has taken effect.
        waitFor(() -> player(activity).getOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec") == 1L);
        // Choosing bottom position saves "2"; the danmaku view stays hidden because display was
        // switched off.
        setting.findViewById(R.id.button_danmu_bottom).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.danmakuview_live).getVisibility());
        assertEquals(30, PreferenceHelper.getInt("danmu_size", 0));
        assertEquals("2", PreferenceHelper.getString("danmu_position", null));

        // A fresh room must restore every setting from preferences into its settings popup.
        LiveActivity reopened = open("1001");
        reopened.findViewById(R.id.button_live_setting).performClick();
        View restored = latestPopup().getContentView();
        for (int id : new int[]{R.id.seekbar_live_setting_danmu_size, R.id.seekbar_live_setting_danmu_transparency,
                R.id.seekbar_live_setting_danmu_speed}) {
            assertEquals(30, ((SeekBar) restored.findViewById(id)).getProgress());
        }
        assertTrue(!((SwitchCompat) restored.findViewById(R.id.switch_live_show_danmu)).isChecked());
        assertTrue(((SwitchCompat) restored.findViewById(R.id.switch_live_using_media_codec)).isChecked());
        // The selected position button is coloured with the primary colour.
        int primary = reopened.getResources().getColor(R.color.colorPrimary);
        assertEquals(primary, ((TextView) restored.findViewById(R.id.button_danmu_bottom)).getCurrentTextColor());
    }

    @Test
    public void fullScreenEntersAndQuitsAndShowsTheHintOnce() {
        LiveActivity activity = open("1001");
        waitFor(() -> playing(activity).startsWith(ROOM_URL));
        activity.findViewById(R.id.button_live_fullscreen).performClick();
        // Full screen asks for sensor landscape and shows the danmaku view and a hint popup.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.danmakuview_live).getVisibility());
        PopupWindow hint = latestPopup();
        assertTrue(hint.isShowing());
        // The hint's positive button is pressed to close it.
        hint.getContentView().findViewById(R.id.button_hint_positive).performClick();

        activity.findViewById(R.id.button_live_back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.danmakuview_live).getVisibility());
        activity.findViewById(R.id.button_live_fullscreen).performClick();
        // On the second entry no new popup is shown, so the latest popup is still the first hint.
        assertSame(hint, latestPopup());
        // Back while in full screen returns to portrait.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void tapShowsControllerBarsThatHideAfterFiveSecondsAndReplayAsksAgain() {
        LiveActivity activity = open("1001");
        View header = activity.findViewById(R.id.viewgroup_live_header);
        // The bars start visible and hide on their own first.
        waitFor(() -> header.getVisibility() == View.GONE);
        activity.findViewById(R.id.ijkvideoview_live).performClick();
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewgroup_live_footer).getVisibility());
        // At 4.9 s of virtual time the bars are still shown; the wait then steps past 5 s until
        // they hide.
        clock.advanceTimeBy(4900, TimeUnit.MILLISECONDS);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.VISIBLE, header.getVisibility());
        waitFor(() -> header.getVisibility() == View.GONE);

        long streams = count("/api/v1/room/1001");
        activity.findViewById(R.id.button_live_replay).performClick();
        // Replay fetches the room's stream once more.
        waitFor(() -> count("/api/v1/room/1001") == streams + 1);
    }

    @Test
    public void mobileDataStopsWithWarningAndContinueNeverAskAgainIsSaved() {
        LiveActivity activity = open("1001");
        waitFor(() -> playing(activity).startsWith(ROOM_URL));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected mobile network, then broadcasts the connectivity
        // change so the activity reacts to it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(activity.getMainLooper()).idle();
        // Playback stops and the player is released.
        assertNull(player(activity));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The neutral button saves the never-ask-again flag and playback starts again.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(PreferenceHelper.getBoolean("hide_data_network_hint", false));
        waitFor(() -> playing(activity).startsWith(ROOM_URL));
    }

    @Test
    public void otherPlayerGetsAViewIntentWithTheStreamUrl() {
        LiveActivity activity = open("1001");
        waitFor(() -> playing(activity).startsWith(ROOM_URL));
        ListView items = menu(activity.findViewById(R.id.button_live_menu));
        assertEquals("其他播放器", titles(items).get(1));
        pick(items, 1);
        // The view intent may come only after the stream URL has been fetched, so the test waits
        // for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith(ROOM_URL));
    }

    @Test
    public void unknownRoomGivesUpAfterRetriesAndPlaysNothing() {
        LiveActivity activity = open("9999");
        // Room info is requested 8 times in all; 30 more steps (3 s of virtual time) bring no
        // further request.
        waitFor(() -> count("/api/v1/room_info/9999") == 8);
        for (int i = 0; i < 30; i++) {
            step();
        }
        assertEquals(8, count("/api/v1/room_info/9999"));
        // With no room data the title stays empty, no player is made and the loading view stays
        // visible.
        assertEquals("", text(activity, R.id.textview_live_title));
        assertNull(player(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_live).getVisibility());
    }
}
