/*
 * Shows rooms as cards, with an optional header view at position 0 and an optional footer view at
 * the last position, both supplied by the caller. Adapter positions are offset from roomList
 * indices by the header, and getItemCount adds one each for the header and the footer; every
 * position-based method here relies on that layout. Tapping a room's image opens LiveActivity with
 * the room id and a shared-element transition on that image.
 */
package xyz.zaldazo.mix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import xyz.zaldazo.mix.R;
import xyz.zaldazo.mix.data.model.RoomModel;
import xyz.zaldazo.mix.ui.LiveActivity;

public class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.ViewHolder> {
    /**
     * The header and footer are single views from the caller, so each of these types wraps that
     * one view instead of an inflated layout.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_NORMAL = 0;

    private List<RoomModel> roomList = new ArrayList<RoomModel>();
    /**
     * An Activity is needed rather than a plain Context, because makeSceneTransitionAnimation
     * takes one.
     */
    private WeakReference<Activity> activityWeakReference;
    private View mHeaderView;
    private View mFooterView;

    public RoomListAdapter(Activity activity) {
        super();
        activityWeakReference = new WeakReference<Activity>(activity);
    }

    /**
     * The list is kept by reference, so appendRoomList later adds to the caller's own list.
     */
    public void updateRoomList(final List<RoomModel> roomModelList) {
        this.roomList = roomModelList;

        notifyDataSetChanged();
    }

    public void appendRoomList(final List<RoomModel> roomModelList) {
        // New rooms go just before the footer. With a header, 10 rooms and a footer there are 12
        // items, so inserts start at 11, right after the last room at 10.
        int position = getItemCount() - (mFooterView != null ? 1 : 0);
        int length = roomModelList.size();
        this.roomList.addAll(roomModelList);

        notifyItemRangeInserted(position, length);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public View getFooterView() {
        return mFooterView;
    }

    public void setHeaderView(View header) {
        // The first header counts as an insertion at 0, while a replacement only changes position
        // 0.
        if (mHeaderView == null) {
            mHeaderView = header;
            notifyItemInserted(0);
        } else {
            mHeaderView = header;
            notifyItemChanged(0);
        }
    }

    public void setFooterView(View footer) {

        if (mFooterView == null) {
            mFooterView = footer;
            // The count is read after the footer is set, so it already includes the footer, and
            // getItemCount() - 1 is the footer's position.
            notifyItemInserted(getItemCount() - 1);
        } else {
            mFooterView = footer;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        if (mFooterView != null && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // No inflation happens here: the holder wraps the caller's header view itself.
            return new ViewHolder(mHeaderView);
        }

        if (viewType == TYPE_FOOTER) {
            return new ViewHolder(mFooterView);
        }

        return new ViewHolder(
                LayoutInflater.from(activityWeakReference.get())
                .inflate(R.layout.item_room, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Header and footer holders have no room fields, so only normal rows are bound.
        if (getItemViewType(position) == TYPE_NORMAL) {
            final RoomModel roomModel;
            // A header shifts rooms down by one, so position 3 shows roomList.get(2).
            if (mHeaderView == null) {
                roomModel = roomList.get(position);
            } else {
                roomModel = roomList.get(position - 1);
            }
            holder.roomTitleTextView.setText(roomModel.getRoomName());
            String info = roomModel.getOwnerNickName() + " · " + roomModel.getOnline() + "人正在观看";
            holder.roomInfoTextView.setText(info);
            holder.roomDraweeView.setImageURI(Uri.parse(roomModel.getRoomSrc()));

            // A listener is set on each bind, replacing the one left from the holder's previous
            // room.
            holder.roomDraweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent();
                        intent.setClass(activityWeakReference.get(), LiveActivity.class);
                        intent.putExtra("roomid", roomModel.getRoomID());

                    // start activity with transition
                    final ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(
                                activityWeakReference.get(),
                                holder.roomDraweeView,
                                activityWeakReference.get().getString(R.string.transition_video));
                    ActivityCompat.startActivity(activityWeakReference.get(),
                            intent, options.toBundle());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        int count = roomList.size();
        // header
        if (mHeaderView != null) {
            count++;
        }
        // footer
        if (mFooterView != null){
            count++;
        }

        return count;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView roomTitleTextView;
        TextView roomInfoTextView;
        SimpleDraweeView roomDraweeView;

        public ViewHolder(View itemView) {
            super(itemView);

            // The views are compared by identity, so header and footer holders leave all three
            // room fields null.
            if ((itemView != mHeaderView) && (itemView != mFooterView)) {
                roomTitleTextView = itemView.findViewById(R.id.textview_room_title);
                roomInfoTextView  = itemView.findViewById(R.id.textview_room_info);
                roomDraweeView = itemView.findViewById(R.id.draweeview_room);
            }

        }
    }
}
