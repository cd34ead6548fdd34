/*
 * Category page: a vertical list backed by CateAdapter, filled by CatePresenter. The presenter
 * gets the categories and each category's tags and calls back into updateCateList and
 * updateTagList, which pass them on to the adapter.
 */
package xyz.zaldazo.mix.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import xyz.zaldazo.mix.R;
import xyz.zaldazo.mix.data.entity.CateEntity;
import xyz.zaldazo.mix.data.entity.TagEntity;
import xyz.zaldazo.mix.mvp.module.cate.CatePresenter;
import xyz.zaldazo.mix.mvp.module.cate.CateView;
import xyz.zaldazo.mix.ui.adapter.CateAdapter;

/**
 * Page 分类: every category with its grid of tags.
 */
public class CateFragment extends Fragment implements CateView {
    /**
     * Replaced on each onCreateView, so callbacks always go to the adapter of the current view.
     */
    private CateAdapter cateAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        cateAdapter = new CateAdapter(getContext());
        recyclerView.setAdapter(cateAdapter);
        // A new presenter is made each time the view is created, and its request starts at once.
        new CatePresenter(this).getCateList();
        return recyclerView;
    }

    @Override
    public void updateCateList(List<CateEntity> cateEntities) {
        cateAdapter.updateCateList(cateEntities);
    }

    /**
     * The tags arrive with their category's short name, so the adapter can place them under that
     * category.
     */
    @Override
    public void updateTagList(String shortname, List<TagEntity> tagEntities) {
        cateAdapter.updateTagList(shortname, tagEntities);
    }
}
