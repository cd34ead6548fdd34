/*
 * Robolectric tests for the account flow across MainActivity, UserActivity, the follows page and
 * FollowPresenter, built on the AppTestBase helpers. They check three things: login writes all
 * eight user preferences and logout removes them; a stored token the server rejects is cleared and
 * a toast is shown; and the follows page asks for data only when a token is stored, with each live
 * value paged on its own.
 */
package xyz.zaldazo.mix;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import xyz.zaldazo.mix.data.api.UserService;
import xyz.zaldazo.mix.data.entity.UserInfoEntity;
import xyz.zaldazo.mix.data.model.RoomModel;
import xyz.zaldazo.mix.helper.PreferenceHelper;
import xyz.zaldazo.mix.mvp.module.follow.FollowPresenter;
import xyz.zaldazo.mix.mvp.module.follow.FollowView;
import xyz.zaldazo.mix.ui.MainActivity;
import xyz.zaldazo.mix.ui.UserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {
    /**
     * These are the stored key names of the user preferences, so the test reads storage directly
     * rather than through PreferenceHelper's constants.
     */
    private static final String[] USER_KEYS = {"user_token", "user_uid", "user_nickname", "user_ltkid",
            "user_stk", "user_biz", "user_ct", "user_devid"};

    /**
     * Opens UserActivity the way a user would, through the toolbar's login item, and then launches
     * the intent that MainActivity started.
     */
    private UserActivity openUserActivity(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar_main);
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_button_login));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return launch(UserActivity.class, intent);
    }

    @Test
    public void logInStoresTheAccountAndShowsNicknameThenLogOutClearsIt() {
        ActivityController<MainActivity> main = start(MainActivity.class, null);
        UserActivity user = openUserActivity(main.get());
        EditText account = user.findViewById(R.id.edittext_user_account);
        account.setText("小明");
        user.findViewById(R.id.button_user_login).performClick();
        // With only the account filled in, the click must stop at this toast.
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        // One step lets queued work run before the check that no login request reached the api.
        step();
        assertFalse(api.requests.contains("/api/v1/login"));

        ((EditText) user.findViewById(R.id.edittext_user_password)).setText("secret");
        user.findViewById(R.id.button_user_login).performClick();
        // Login is asynchronous, so the test waits until onNext has called finish.
        waitFor(user::isFinishing);
        for (String key : USER_KEYS) {
            assertNotNull(key, PreferenceHelper.getString(key, null));
        }
        // Cycles MainActivity through stop and restart so it reads the stored user again and shows
        // the nickname as the login item's title.
        main.pause().stop().restart().start().resume();
        step();
        Toolbar toolbar = main.get().findViewById(R.id.toolbar_main);
        assertEquals("小明", toolbar.getMenu().findItem(R.id.action_button_login).getTitle());

        UserActivity again = openUserActivity(main.get());
        again.findViewById(R.id.button_user_logout).performClick();
        // Logout finishes synchronously, so no wait is needed before checking that the keys are
        // gone.
        assertTrue(again.isFinishing());
        for (String key : USER_KEYS) {
            assertNull(key, PreferenceHelper.getString(key, null));
        }
    }

    @Test
    public void tokenTheServerRejectsClearsTheUserAndShowsTheMessage() {
        // The stored token and nickname here are ones the server does not accept. Starting
        // MainActivity must clear both and show the expiry toast.
        PreferenceHelper.putString("user_token", "stale");
        PreferenceHelper.putString("user_nickname", "old");
        launch(MainActivity.class, null);
        waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PreferenceHelper.getString("user_token", null));
        assertNull(PreferenceHelper.getString("user_nickname", null));
    }

    @Test
    public void followsPageListsFollowedLiveRoomsOnlyWhenLoggedIn() {
        launch(MainActivity.class, null);
        // Once the channel list has been requested, startup has run; there must still be no
        // follows request, because no token is stored yet.
        waitFor(() -> api.requests.contains("/api/v1/cates"));
        assertTrue(api.requests.stream().noneMatch(r -> r.startsWith("/api/v1/follows")));

        UserService users = users();
        // Logs in and follows three rooms directly through the service, blocking on each call, so
        // the data exists before the app starts.
        UserInfoEntity fan = users.login("fan", "pw").toBlocking().first();
        for (String room : new String[]{"1001", "1002", "1005"}) {
            users.addFollow(room, fan.getToken()).toBlocking().first();
        }
        PreferenceHelper.putString("user_token", fan.getToken());
        MainActivity main = launch(MainActivity.class, null);
        // Fragment index 2 is the follows page, the third of MainTabAdapter's pages.
        RecyclerView follows = main.getSupportFragmentManager().getFragments().get(2).getView()
                .findViewById(R.id.recyclerview_list);
        // The count of 3 also includes the footer row, so only two of the three followed rooms are
        // listed.
        waitFor(() -> follows.getAdapter().getItemCount() == 3);
        assertEquals(2, rowTexts(follows, R.id.textview_room_title).size());
        assertTrue(rowTexts(follows, R.id.textview_room_info).get(0).startsWith("酷猫31"));

        // each live value pages its own list
        List<String> shown = new ArrayList<>();
        // A bare FollowView that records the order of the callbacks and the live value each one
        // carries.
        FollowPresenter presenter = new FollowPresenter(new FollowView() {
            public void updateRooms(int live, List<RoomModel> roomModels) {
                shown.add("update " + live);
            }

            public void appendRooms(int live, List<RoomModel> roomModels) {
                shown.add("append " + live);
            }
        });
        // The sequence is a first page for live 1, a second page for live 1, then a more-request
        // for live 0, which is expected to come back through appendRooms.
        presenter.getFollowRooms(1);
        waitFor(() -> shown.size() == 1);
        presenter.getMoreFollowRooms(1);
        waitFor(() -> shown.size() == 2);
        presenter.getMoreFollowRooms(0);
        waitFor(() -> shown.equals(List.of("update 1", "append 1", "append 0")));
        // The last follows request, made for live 0, asks for offset 0. Offsets are kept per live
        // value, so the two earlier live-1 pages do not move it.
        assertTrue(List.copyOf(api.requests).stream().filter(r -> r.startsWith("/api/v1/follows"))
                .reduce((first, last) -> last).get().endsWith("&limit=20&offset=0&live=0"));
    }
}
