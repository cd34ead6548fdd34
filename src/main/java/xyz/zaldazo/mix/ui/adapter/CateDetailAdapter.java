/*
 * Fills one category's grid of tag cells. Tapping a tag opens ChannelActivity with the tag's id
 * and name as the "cateid" and "catename" extras. The item count is padded up to full rows of
 * four, and the extra cells bind as blank cells with no click action.
 */
package xyz.zaldazo.mix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import xyz.zaldazo.mix.R;
import xyz.zaldazo.mix.data.entity.TagEntity;
import xyz.zaldazo.mix.ui.ChannelActivity;

public class CateDetailAdapter extends RecyclerView.Adapter<CateDetailAdapter.ViewHolder> {
    private WeakReference<Context> contextWeakReference;
    /**
     * updateTagList replaces this list with the caller's own list.
     */
    List<TagEntity> tagList = new ArrayList<TagEntity>();

    public CateDetailAdapter(Context context) {
        super();
        contextWeakReference = new WeakReference<Context>(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(contextWeakReference.get())
                .inflate(R.layout.item_cate_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Positions at or past tagList.size() are the padding cells that getItemCount adds.
        if (position < tagList.size()) {
            holder.textViewTagName.setText(tagList.get(position).getTag_name());

            holder.textViewTagName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(contextWeakReference.get(), ChannelActivity.class);
                    intent.putExtra("cateid", tagList.get(position).getTag_id());
                    intent.putExtra("catename", tagList.get(position).getTag_name());
                    contextWeakReference.get().startActivity(intent);
                }
            });

        } else {
            holder.textViewTagName.setText("");
            // A holder that showed a tag keeps no listener for a position past the list.
            holder.textViewTagName.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {

        int cnt = tagList.size();

        // Rounds up to a multiple of 4: 6 tags give 6 + (4 - 2) = 8 cells, 8 tags give 8, and 0
        // tags give 0.
        if (cnt % 4 != 0) {
            cnt += (4 - cnt % 4);
        }

        return cnt;
    }

    public void updateTagList(List<TagEntity> tagList) {
        this.tagList = tagList;
        // Every cell is redrawn, padding included, because the count may change.
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTagName;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewTagName = itemView.findViewById(R.id.textview_cate_detail_tag_name);
        }
    }
}
