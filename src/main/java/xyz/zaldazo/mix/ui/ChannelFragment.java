/*
 * Shows one channel's rooms in a RecyclerView and fills it from a ChannelPresenter, which calls
 * back into updateRooms, appendRooms and, for the home list, updateSlider. onCreateView builds the
 * adapter, adds the slider header only when ChannelPresenter.isIndex accepts the cateid, and then
 * asks for the first page. Later pages are requested by the scroll listener that initRoomList
 * installs. That helper is static so FollowFragment can reuse the same footer and paging logic
 * with its own loader.
 */
package xyz.zaldazo.mix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import xyz.zaldazo.mix.R;
import xyz.zaldazo.mix.data.entity.SliderEntity;
import xyz.zaldazo.mix.data.model.RoomModel;
import xyz.zaldazo.mix.mvp.module.channel.ChannelPresenter;
import xyz.zaldazo.mix.mvp.module.channel.ChannelView;
import xyz.zaldazo.mix.ui.adapter.RoomListAdapter;

/**
 * The rooms of the channel in argument "cateid", paged as the list reaches its end. The home list
 * ("0") has the sliders as its header.
 */
public class ChannelFragment extends Fragment implements ChannelView {
    /**
     * Kept as a field because the presenter callbacks arrive after onCreateView and must replace
     * or extend this same adapter's list.
     */
    private RoomListAdapter roomListAdapter;
    /**
     * Set only for the home list and null otherwise, so updateSlider may be reached only through
     * the getSlider call made for the home list.
     */
    private LinearLayout sliderLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final String cateid = getArguments().getString("cateid");
        // A new presenter is made for each view. The paging Runnable below captures it, which
        // keeps it reachable for later pages.
        final ChannelPresenter presenter = new ChannelPresenter(this);
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        roomListAdapter = new RoomListAdapter(getActivity());
        if (ChannelPresenter.isIndex(cateid)) {
            View header = inflater.inflate(R.layout.header_slider, container, false);
            sliderLayout = header.findViewById(R.id.linearlayout_slider);
            roomListAdapter.setHeaderView(header);
            presenter.getSlider();
        }
        initRoomList(recyclerView, roomListAdapter, new Runnable() {
            @Override
            public void run() {
                presenter.getMoreRooms(cateid);
            }
        });
        // The first page is requested after the scroll listener is in place, and its result
        // arrives through updateRooms.
        presenter.getRooms(cateid);
        return recyclerView;
    }

    /**
     * Gives the list its footer and runs loadMore once for each item count at which the footer
     * comes into view by scrolling down.
     */
    static void initRoomList(final RecyclerView recyclerView, final RoomListAdapter adapter, final Runnable loadMore) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter.setFooterView(LayoutInflater.from(recyclerView.getContext())
                .inflate(R.layout.item_footer, recyclerView, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Holds the item count at the last request. It starts at -1 so the first time the
            // footer is reached always triggers a request, and repeated scroll events at the same
            // count do not request again.
            private int requestedAt = -1;

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                int count = adapter.getItemCount();
                // Example: with count 21, loadMore runs once when position 20 becomes visible
                // during a downward scroll. Later scrolls at 21 do nothing, and only a count
                // changed by appended rooms re-arms the check, so a page that adds nothing stops
                // paging there. Upward scrolls and the layout pass (dy 0) never trigger, so a
                // first page that fits on screen fetches no more until the user scrolls.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() == count - 1
                        && count != requestedAt) {
                    requestedAt = count;
                    loadMore.run();
                }
            }
        });
    }

    @Override
    public void updateSlider(List<SliderEntity> sliderEntities) {
        // Clears the earlier sliders so a repeated result replaces them instead of adding to them.
        sliderLayout.removeAllViews();
        for (final SliderEntity slider : sliderEntities) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_room, sliderLayout, false);
            // Each slider is four fifths of the screen width, e.g. 864 px on a 1080 px screen. The
            // multiplication comes first so the integer division does not lose the width.
            item.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
            ((TextView) item.findViewById(R.id.textview_room_title)).setText(slider.getTitle());
            SimpleDraweeView picture = item.findViewById(R.id.draweeview_room);
            picture.setImageURI(Uri.parse(slider.getPic_url()));
            // A tap on the picture opens LiveActivity with the slider's room id as the roomid
            // extra.
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LiveActivity.class);
                    intent.putExtra("roomid", slider.getRoom_id());
                    startActivity(intent);
                }
            });
            sliderLayout.addView(item);
        }
    }

    @Override
    public void updateRooms(List<RoomModel> roomModelList) {
        roomListAdapter.updateRoomList(roomModelList);
    }

    @Override
    public void appendRooms(List<RoomModel> roomModelList) {
        // Adds a further page after the rooms already shown. updateRooms above instead replaces
        // the whole list.
        roomListAdapter.appendRoomList(roomModelList);
    }
}
