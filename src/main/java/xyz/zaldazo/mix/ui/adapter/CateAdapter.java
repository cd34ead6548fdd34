/*
 * Lists categories, each row holding a title and a nested four-column grid of tags. Each
 * category's grid adapter is kept in a map keyed by short name, so tag lists can arrive later, one
 * category at a time, through updateTagList. updateCateList must come first for a given short
 * name, because only it creates the map entries that updateTagList looks up.
 */
package xyz.zaldazo.mix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xyz.zaldazo.mix.R;
import xyz.zaldazo.mix.data.entity.CateEntity;
import xyz.zaldazo.mix.data.entity.TagEntity;
import xyz.zaldazo.mix.ui.decoration.GridSpacingItemDecoration;

public class CateAdapter extends RecyclerView.Adapter<CateAdapter.ViewHolder> {
    /**
     * The context is held weakly, but inflation and the creation of child adapters need it to
     * still be reachable.
     */
    private WeakReference<Context> contextWeakReference;

    private List<CateEntity> cateList = new ArrayList<CateEntity>();
    /**
     * There is one CateDetailAdapter per distinct short name, so categories that share a short
     * name share an adapter and show the same tags.
     */
    private HashMap<String, CateDetailAdapter> adapterHashMap = new HashMap<String, CateDetailAdapter>();

    public CateAdapter(Context context) {
        super();
        contextWeakReference = new WeakReference<Context>(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(contextWeakReference.get())
                .inflate(R.layout.item_cate, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CateEntity c = cateList.get(position);

        holder.textViewTitle.setText(c.getCate_name());

        String shortname = c.getShort_name();
        // Binding swaps in the stored grid adapter, so a recycled row shows this category's tags
        // and not those of the row it showed before.
        holder.recyclerView.setAdapter(adapterHashMap.get(shortname));
    }

    @Override
    public int getItemCount() {
        return cateList.size();
    }

    public void updateCateList(final List<CateEntity> cateList) {

        this.cateList = cateList;

        // Cleaned dirty data
        adapterHashMap.clear();

        for (CateEntity c : cateList) {
            String shortname = c.getShort_name();
            // For a duplicate short name, the first adapter created is kept.
            if (!adapterHashMap.containsKey(shortname)) {
                adapterHashMap.put(shortname, new CateDetailAdapter(contextWeakReference.get()));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * shortname is matched against short names, and names with no adapter are ignored.
     */
    public void updateTagList(final String shortname, final List<TagEntity> tagList) {
        if (adapterHashMap.containsKey(shortname)) {
            adapterHashMap.get(shortname).updateTagList(tagList);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewTitle;
        public RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);

            recyclerView = itemView.findViewById(R.id.recyclerview_cate_detail);
            textViewTitle  = itemView.findViewById(R.id.textview_cate_title);

            // The grid is set up once per holder rather than on each bind, so reusing a holder
            // does not stack decorations. Its four columns match CateDetailAdapter's padding to a
            // multiple of 4.
            GridLayoutManager layoutManager = new GridLayoutManager(contextWeakReference.get(), 4);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, 3, true, false));
        }
    }
}
