/*
 * Supplies one ChannelFragment page per channel entity, plus a fixed first page whose "cateid" is
 * "0". Each page learns its category only from the "cateid" argument, and page i > 0 maps to
 * channelEntityList entry i - 1.
 */
package xyz.zaldazo.mix.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import xyz.zaldazo.mix.data.entity.ChannelEntity;
import xyz.zaldazo.mix.ui.ChannelFragment;

public class ChannelPageAdapter extends FragmentPagerAdapter {

    private List<ChannelEntity> channelEntityList = new ArrayList<ChannelEntity>();

    public ChannelPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void updateChannelList(List<ChannelEntity> channelEntityList) {
        this.channelEntityList = channelEntityList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {

        ChannelFragment fragment = new ChannelFragment();
        Bundle b = new Bundle();
        if (position == 0) {
            b.putString("cateid", "0");
        } else {
            // The fixed page shifts entries by one, so position 3 takes the cate id of entry 2.
            b.putString("cateid", channelEntityList.get(position - 1).getCate_id());
        }

        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public int getCount() {
        // The count is one more than the list, for the fixed first page, so an empty list still
        // gives one page.
        return channelEntityList.size() + 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (position == 0) ? "首页" : channelEntityList.get(position - 1).getGame_name();
    }
}
