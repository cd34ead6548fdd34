/*
 * Keeps a chat list for the room. It subscribes to DanmuModel events on the RxBusHelper bus while
 * the view exists, appends each one to a list it shares with DanmuAdapter, and scrolls to the
 * newest row. The send button posts a SendDanmuModel to the same bus. The subscription is made in
 * onCreateView and released in onDestroyView, so each view has exactly one live subscription.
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
import android.widget.EditText;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import xyz.zaldazo.mix.R;
import xyz.zaldazo.mix.data.model.DanmuModel;
import xyz.zaldazo.mix.data.model.SendDanmuModel;
import xyz.zaldazo.mix.helper.RxBusHelper;
import xyz.zaldazo.mix.ui.adapter.DanmuAdapter;

/**
 * Page 聊天: the room's chat as it arrives on the bus, newest row in view, and a box to send.
 */
public class DanmuFragment extends Fragment {
    /**
     * The list belongs to the fragment, not the view, so a recreated view shows the messages
     * received so far. The adapter reads this same list.
     */
    private final ArrayList<DanmuModel> danmuList = new ArrayList<>();
    private Subscription subscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_danmu, container, false);
        final RecyclerView recyclerView = root.findViewById(R.id.recyclerview_danmu);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        final DanmuAdapter adapter = new DanmuAdapter(getContext(), danmuList);
        recyclerView.setAdapter(adapter);

        // observeOn moves delivery to the main thread whatever thread posts the event, because the
        // list and the RecyclerView may only be changed there.
        subscription = RxBusHelper.getDefault().toObservable(DanmuModel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DanmuModel>() {
                    @Override
                    public void call(DanmuModel danmuModel) {
                        danmuList.add(danmuModel);
                        // Notifies only the new last index (size 5 means position 4), so the rows
                        // already shown are not rebound.
                        adapter.notifyItemInserted(danmuList.size() - 1);
                        recyclerView.scrollToPosition(danmuList.size() - 1);
                    }
                });

        final EditText editText = root.findViewById(R.id.edittext_danmu);
        root.findViewById(R.id.button_danmu_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                // Empty input is ignored, and the box is cleared only after a post.
                if (content.length() > 0) {
                    SendDanmuModel sendDanmuModel = new SendDanmuModel();
                    sendDanmuModel.setContent(content);
                    RxBusHelper.getDefault().post(sendDanmuModel);
                    editText.setText("");
                }
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the bus would keep calling into the adapter and RecyclerView of a view
        // that has been destroyed.
        subscription.unsubscribe();
    }
}
