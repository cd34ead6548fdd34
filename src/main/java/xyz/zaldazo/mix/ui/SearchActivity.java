/*
 * Shows a search box over a room list. The presenter built by createPresenter runs the search, and
 * its result returns through onSearch, which replaces the list with the matches. BaseActivity
 * holds the presenter and hands it out through getPresenter.
 */
package xyz.zaldazo.mix.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import xyz.zaldazo.mix.R;
import xyz.zaldazo.mix.data.model.RoomModel;
import xyz.zaldazo.mix.mvp.base.BaseActivity;
import xyz.zaldazo.mix.mvp.module.search.SearchPresenter;
import xyz.zaldazo.mix.mvp.module.search.SearchView;
import xyz.zaldazo.mix.ui.adapter.RoomListAdapter;

/**
 * A search field; submitting it lists the rooms that match.
 */
public class SearchActivity extends BaseActivity<SearchPresenter> implements SearchView {
    private RoomListAdapter roomListAdapter;

    @Override
    protected SearchPresenter createPresenter() {
        return new SearchPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        RecyclerView recyclerView = findViewById(R.id.recyclerview_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        roomListAdapter = new RoomListAdapter(this);
        recyclerView.setAdapter(roomListAdapter);

        ((EditText) findViewById(R.id.edittext_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action with non-empty text starts a search. Returning
                // true consumes the action, while false lets other actions and empty submits keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && v.length() > 0) {
                    getPresenter().search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onSearch(List<RoomModel> list) {
        // Each search replaces the previous results, and there is no paging here.
        roomListAdapter.updateRoomList(list);
    }
}
