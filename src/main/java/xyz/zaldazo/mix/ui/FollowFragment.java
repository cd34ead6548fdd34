/*
 * Lists followed rooms through a FollowPresenter, reusing ChannelFragment.initRoomList for the
 * footer and paging. Every callback carries the live value it was requested with, and only results
 * for LIVE reach the adapter. The first page is requested in onStart, which comes after
 * onCreateView has created the presenter.
 */
package xyz.zaldazo.mix.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import xyz.zaldazo.mix.R;
import xyz.zaldazo.mix.data.model.RoomModel;
import xyz.zaldazo.mix.mvp.module.follow.FollowPresenter;
import xyz.zaldazo.mix.mvp.module.follow.FollowView;
import xyz.zaldazo.mix.ui.adapter.RoomListAdapter;

/**
 * Page 关注: the followed rooms that are on air (live = 1), loaded again each time the page starts,
 * so a login made meanwhile shows.
 */
public class FollowFragment extends Fragment implements FollowView {
    /**
     * This value is sent with each request and checked on each result, so results for any other
     * live value are dropped.
     */
    private static final int LIVE = 1;
    private RoomListAdapter roomListAdapter;
    private FollowPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        presenter = new FollowPresenter(this);
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        roomListAdapter = new RoomListAdapter(getActivity());
        ChannelFragment.initRoomList(recyclerView, roomListAdapter, new Runnable() {
            @Override
            public void run() {
                presenter.getMoreFollowRooms(LIVE);
            }
        });
        return recyclerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and replaces the list, so a follow or login made on another screen
        // appears on return.
        presenter.getFollowRooms(LIVE);
    }

    @Override
    public void updateRooms(int live, List<RoomModel> roomModels) {
        if (live == LIVE) {
            roomListAdapter.updateRoomList(roomModels);
        }
    }

    @Override
    public void appendRooms(int live, List<RoomModel> roomModels) {
        if (live == LIVE) {
            roomListAdapter.appendRoomList(roomModels);
        }
    }
}
