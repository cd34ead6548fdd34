/*
 * A pager adapter over two parallel lists, titles and fragments, which addPage keeps the same
 * length, so position i pairs the i-th title with the i-th fragment.
 */
package xyz.zaldazo.mix.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages under the video, each with its tab title, in the order they are added.
 */
public class LiveAdapter extends FragmentPagerAdapter {
    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();

    public LiveAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addPage(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
        // Tells the pager that the count has grown, so the new page and its tab appear.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance that was added. FragmentPagerAdapter asks for it only when no
        // fragment for the position is already in the fragment manager.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
