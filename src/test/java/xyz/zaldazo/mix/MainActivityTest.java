/*
 * Robolectric test of the main screen. It checks the toolbar's search and login items and that the
 * tab row and the pager each hold three entries, with the home, category and follow fragments in
 * that order. It then checks that a tab click moves the pager and that a page change checks the
 * matching tab.
 */
package xyz.zaldazo.mix;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.majiajie.pagerbottomtabstrip.PageBottomTabLayout;
import xyz.zaldazo.mix.ui.CateFragment;
import xyz.zaldazo.mix.ui.FollowFragment;
import xyz.zaldazo.mix.ui.HomeFragment;
import xyz.zaldazo.mix.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsToolbarActionsAndThreeBoundTabs() {
        MainActivity activity = launch(MainActivity.class, null);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_main);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_button_search));
        assertEquals("登录", toolbar.getMenu().findItem(R.id.action_button_login).getTitle());

        ViewPager pager = activity.findViewById(R.id.viewpager_main);
        PageBottomTabLayout tabs = activity.findViewById(R.id.bottomtab_main);
        assertEquals(3, tabs.getChildCount());
        assertEquals(3, pager.getAdapter().getCount());
        // Polled rather than read once, because the index checks below need all three fragments in
        // the manager; their list order is taken as page order.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 3);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof CateFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(2) instanceof FollowFragment);

        // With the stub NavigationController, a click calls setSelect(2), which sets the pager's
        // page; the reverse path goes through its page change listener.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        // Walks the tab item's own views: the item's first child is a group whose second child is
        // the title, so a changed item layout breaks this cast chain.
        TextView label = (TextView) ((ViewGroup) ((ViewGroup) tabs.getChildAt(1)).getChildAt(0)).getChildAt(1);
        assertEquals("分类", label.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), label.getCurrentTextColor());
    }
}
