/*
 * Renders a list of DanmuModel messages that the caller owns and fills. The adapter never changes
 * the list, so new messages appear only after the caller adds them and calls one of this adapter's
 * notify methods.
 */
package xyz.zaldazo.mix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import xyz.zaldazo.mix.R;
import xyz.zaldazo.mix.data.model.DanmuModel;
import xyz.zaldazo.mix.helper.DanmuHelper;

/**
 * One text row per danmu message, with the text built by DanmuHelper.inflate.
 */
public class DanmuAdapter extends RecyclerView.Adapter<DanmuAdapter.ViewHolder> {

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.textview_item_damnu);
        }
    }

    private ArrayList<DanmuModel> danmuList;
    private WeakReference<Context> contextWeakReference;

    public DanmuAdapter(Context context, ArrayList<DanmuModel> danmuList) {
        contextWeakReference = new WeakReference<Context>(context);
        // The list is kept by reference and not copied, so appends made by the caller are what
        // this adapter reads.
        this.danmuList = danmuList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(contextWeakReference.get())
                .inflate(R.layout.item_danmu, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DanmuModel danmuModel = danmuList.get(position);
        holder.textView.setText(DanmuHelper.inflate(danmuModel));
    }

    @Override
    public int getItemCount() {
        // The count is the shared list's size at the moment it is asked.
        return danmuList.size();
    }
}
