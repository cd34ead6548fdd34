/*
 * Builds a scrollable tab row over a ViewPager whose pages come from ChannelPageAdapter, then lets
 * a MainPresenter fill it. getChannels ends in updateChannelList, which sets the tabs. checkLogin
 * is started at the same time, and onError shows any message the presenter reports as a long
 * toast.
 */
package xyz.zaldazo.mix.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.List;

import xyz.zaldazo.mix.R;
import xyz.zaldazo.mix.data.entity.ChannelEntity;
import xyz.zaldazo.mix.mvp.module.main.MainPresenter;
import xyz.zaldazo.mix.mvp.module.main.MainView;
import xyz.zaldazo.mix.ui.adapter.ChannelPageAdapter;

/**
 * Page 主页: a tab for the home list and one for each channel; checks the stored login at start.
 */
public class HomeFragment extends Fragment implements MainView {
    private ChannelPageAdapter channelPageAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        ViewPager viewPager = root.findViewById(R.id.viewpager_home);
        TabLayout tabLayout = root.findViewById(R.id.tablayout_home);
        // Scrollable mode keeps every tab at its natural width, because the number of channels is
        // not fixed.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Uses the child fragment manager because the channel pages are nested inside this
        // fragment.
        channelPageAdapter = new ChannelPageAdapter(getChildFragmentManager());
        viewPager.setAdapter(channelPageAdapter);
        // Links the tab titles and the selection to the pager, so the tabs follow the adapter when
        // channels arrive later.
        tabLayout.setupWithViewPager(viewPager);

        MainPresenter presenter = new MainPresenter(this);
        presenter.getChannels();
        presenter.checkLogin();
        return root;
    }

    @Override
    public void updateChannelList(List<ChannelEntity> channelList) {
        channelPageAdapter.updateChannelList(channelList);
    }

    @Override
    public void onError(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
