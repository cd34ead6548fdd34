/*
 * Robolectric tests for browsing: the home channel tabs with sliders and paged rooms, one channel
 * tab, category tags that open a channel, search, and how an API error reply reaches a caller.
 * Each test launches an activity, uses waitFor until data from ApiStub shows up, then reads rows
 * through rowTexts and checks titles, logged request paths and started intents. channelList
 * selects a pager page and then finds that page's fragment.
 */
package xyz.zaldazo.mix;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import xyz.zaldazo.mix.data.api.ApiException;
import xyz.zaldazo.mix.data.api.CateService;
import xyz.zaldazo.mix.data.entity.TagEntity;
import xyz.zaldazo.mix.helper.RetrofitHelper;
import xyz.zaldazo.mix.ui.ChannelActivity;
import xyz.zaldazo.mix.ui.HomeFragment;
import xyz.zaldazo.mix.ui.MainActivity;
import xyz.zaldazo.mix.ui.SearchActivity;
import xyz.zaldazo.mix.ui.adapter.CateDetailAdapter;
import xyz.zaldazo.mix.ui.adapter.RoomListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTestBase {

    /**
     * Selects the page, then steps once so the pager can create that page's fragment before it is
     * looked up.
     */
    private RecyclerView channelList(MainActivity activity, int tab) {
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ViewPager pager = home.getView().findViewById(R.id.viewpager_home);
        pager.setCurrentItem(tab);
        step();
        // Finds the page by a fragment tag that ends in ':' plus its position, and returns that
        // fragment's root view as the room list.
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f.getTag().endsWith(":" + tab)) {
                return (RecyclerView) f.getView();
            }
        }
        throw new AssertionError("no page " + tab);
    }

    @Test
    public void homeShowsChannelTabsSlidersAndPagedRooms() {
        MainActivity activity = launch(MainActivity.class, null);
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ViewPager pager = home.getView().findViewById(R.id.viewpager_home);
        // The pager has 8 pages once the channel list has loaded.
        waitFor(() -> pager.getAdapter().getCount() == 8);
        assertEquals("首页", pager.getAdapter().getPageTitle(0));
        assertEquals("英雄对决", pager.getAdapter().getPageTitle(1));

        RecyclerView rooms = channelList(activity, 0);
        // The first page of rooms holds 20 rows.
        waitFor(() -> rowTexts(rooms, R.id.textview_room_title).size() == 20);
        LinearLayout sliders = rooms.findViewById(R.id.linearlayout_slider);
        // The slider strip is in tab 0's list and is filled separately; the test waits for its 3
        // children.
        waitFor(() -> sliders.getChildCount() == 3);
        List<String> first = rowTexts(rooms, R.id.textview_room_title);
        assertEquals("酷猫31的英雄对决直播间", first.get(0));

        // Scrolling far past the end makes the list load its next page.
        rooms.scrollBy(0, 100000);
        // Another 20 rows are appended, and the request's offset equals the 20 rows already shown.
        waitFor(() -> rowTexts(rooms, R.id.textview_room_title).size() == 40);
        // The first page's rows stay the same and keep their order.
        assertEquals(first, rowTexts(rooms, R.id.textview_room_title).subList(0, 20));
        assertTrue(api.requests.contains("/api/v1/live/0?limit=20&offset=20"));
        View footer = ((RoomListAdapter) rooms.getAdapter()).getFooterView();
        // After the append, the footer is still at the last adapter position.
        assertEquals(rooms.getAdapter().getItemCount() - 1, rooms.getChildAdapterPosition(footer));
    }

    @Test
    public void channelTabListsThatChannelsRooms() {
        MainActivity activity = launch(MainActivity.class, null);
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ViewPager pager = home.getView().findViewById(R.id.viewpager_home);
        waitFor(() -> pager.getAdapter().getCount() == 8);
        RecyclerView rooms = channelList(activity, 2);
        // This channel returns 8 rooms, and only tab 0 has a slider strip.
        waitFor(() -> rowTexts(rooms, R.id.textview_room_title).size() == 8);
        for (String title : rowTexts(rooms, R.id.textview_room_title)) {
            assertTrue(title, title.endsWith("的枪战射击直播间"));
        }
        assertTrue(rooms.findViewById(R.id.linearlayout_slider) == null);
    }

    @Test
    public void tappingACategoryTagOpensItsRooms() {
        MainActivity activity = launch(MainActivity.class, null);
        // MainActivity's second fragment holds the category list.
        RecyclerView cates = activity.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.recyclerview_list);
        waitFor(() -> rowTexts(cates, R.id.textview_cate_title).size() == 3);
        // Binding category row 1 into a fresh holder fills its nested tag grid.
        RecyclerView.ViewHolder row = cates.getAdapter().createViewHolder(cates, 0);
        cates.getAdapter().bindViewHolder(row, 1);
        RecyclerView tags = row.itemView.findViewById(R.id.recyclerview_cate_detail);
        waitFor(() -> tags.getAdapter().getItemCount() == 4);
        // The grid shows 4 cells: two tag names followed by two blank cells.
        assertEquals(List.of("主机游戏", "怀旧经典", "", ""), rowTexts(tags, R.id.textview_cate_detail_tag_name));

        RecyclerView.ViewHolder tag = tags.getAdapter().createViewHolder(tags, 0);
        tags.getAdapter().bindViewHolder(tag, 1);
        tag.itemView.performClick();
        // getNextStartedActivity takes the intent off the queue, so the later assertNull can only
        // see a start caused by the second click.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // the same cell bound as padding once the tags are fewer opens nothing
        ((CateDetailAdapter) tags.getAdapter()).updateTagList(List.of(new TagEntity()));
        tags.getAdapter().bindViewHolder(tag, 1);
        tag.itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Opens the channel screen with the intent the tag click produced.
        ChannelActivity channel = launch(ChannelActivity.class, intent);
        assertEquals("怀旧经典", channel.getSupportActionBar().getTitle());
        RecyclerView rooms = channel.findViewById(R.id.recyclerview_list);
        waitFor(() -> rowTexts(rooms, R.id.textview_room_title).size() == 3);
        assertTrue(rowTexts(rooms, R.id.textview_room_title).get(0).endsWith("的怀旧经典直播间"));
    }

    @Test
    public void searchListsMatchingRoomsAndNothingForNoMatch() {
        SearchActivity activity = launch(SearchActivity.class, null);
        EditText field = activity.findViewById(R.id.edittext_search);
        RecyclerView rooms = activity.findViewById(R.id.recyclerview_search);
        field.setText("酷猫");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rowTexts(rooms, R.id.textview_room_info).size() > 0);
        for (String info : rowTexts(rooms, R.id.textview_room_info)) {
            assertTrue(info, info.startsWith("酷猫"));
        }
        field.setText("没有这个主播");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match empties the adapter, so rows from the earlier search are gone.
        waitFor(() -> rooms.getAdapter().getItemCount() == 0);
    }

    @Test
    public void errorReplyReachesSubscriberAsApiExceptionWithItsCode() {
        try {
            // toBlocking().first() rethrows the error the service emitted, so the ApiException is
            // caught here with the code and message from the reply.
            RetrofitHelper.getBuilder("http://capi.douyucdn.cn/").create(CateService.class)
                    .getTagList("nope").toBlocking().first();
            // This line is reached only if no exception was thrown.
            fail();
        } catch (ApiException e) {
            assertEquals(1, e.getErrorCode());
            assertEquals("分类不存在", e.getMessage());
        }
    }
}
