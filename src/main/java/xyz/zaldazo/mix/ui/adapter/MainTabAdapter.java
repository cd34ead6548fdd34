/*
 * Supplies the three top-level pages by position and creates a new fragment each time the pager
 * asks for one. TITLES sets the page count and, when showTitles is set, the tab labels.
 */
package xyz.zaldazo.mix.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import xyz.zaldazo.mix.ui.CateFragment;
import xyz.zaldazo.mix.ui.FollowFragment;
import xyz.zaldazo.mix.ui.HomeFragment;

/**
 * The three main pages in the bottom tabs' order: 主页, 分类, 关注. With showTitles the pages
 * also give those titles.
 */
public class MainTabAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"主页", "分类", "关注"};
    private final boolean showTitles;

    public MainTabAdapter(FragmentManager fm, boolean showTitles) {
        super(fm);
        this.showTitles = showTitles;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            // These cases must keep the order of TITLES: 0, 1 and 2.
            case 0:
                return new HomeFragment();
            case 1:
                return new CateFragment();
            default:
                // The default case is reached only by position 2, the last of the three pages.
                return new FollowFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With titles off, this returns null for every position.
        return showTitles ? TITLES[position] : null;
    }
}
