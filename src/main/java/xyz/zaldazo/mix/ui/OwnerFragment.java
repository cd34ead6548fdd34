/*
 * Shows the room owner's avatar, name, room id, viewer count and optional detail text, all filled
 * from RoomModel events on the RxBusHelper bus rather than from fragment arguments. The follow
 * button does not change any state itself. It posts a SendFollowModel asking for the opposite of
 * isFollowed, and the label and flag change only when updateFollowedInfo is called. Each view
 * creation replaces the bus subscription, and onDestroy ends the last one.
 */
package xyz.zaldazo.mix.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import xyz.zaldazo.mix.R;
import xyz.zaldazo.mix.data.model.RoomModel;
import xyz.zaldazo.mix.data.model.SendFollowModel;
import xyz.zaldazo.mix.helper.PreferenceHelper;
import xyz.zaldazo.mix.helper.RxBusHelper;

public class OwnerFragment extends Fragment{

    private ViewGroup viewGroupDetail;
    private SimpleDraweeView draweeView;
    private TextView textViewOwnerName;
    private TextView textViewOwnerID;
    private TextView textViewOwnerInfo;
    private TextView textViewOwnerDetail;
    private ImageButton buttonFollow;
    private TextView textViewFollow;

    /**
     * Holds the state last passed to updateFollowedInfo. It starts false, so a first click asks to
     * follow.
     */
    private boolean isFollowed = false;

    private CompositeSubscription compositeSubscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root of fragment_owner gets no layout
        // params from a container.
        View root = inflater.inflate(R.layout.fragment_owner, null);

        viewGroupDetail = root.findViewById(R.id.viewgroup_owner_detail);
        draweeView = root.findViewById(R.id.draweeview_owner_avator);
        textViewOwnerName = root.findViewById(R.id.textview_owner_name);
        textViewOwnerID = root.findViewById(R.id.textview_owner_id);
        textViewOwnerInfo = root.findViewById(R.id.textview_owner_info);
        textViewOwnerDetail = root.findViewById(R.id.textview_owner_detail);
        buttonFollow = root.findViewById(R.id.imagebutton_follow);
        textViewFollow = root.findViewById(R.id.textview_follow);

        buttonFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendFollowModel followModel = new SendFollowModel();
                // Posts the wanted new state rather than a toggle, so a handler receives true to
                // follow and false to unfollow.
                followModel.setFollow(!isFollowed);
                RxBusHelper.getDefault().post(followModel);
            }
        });


        // With no saved user token, the follow button and its label leave the layout entirely. The
        // check runs only when the view is created, so a later login shows them only after the
        // view is built again.
        if (PreferenceHelper.getString(PreferenceHelper.USER_TOKEN, null) == null) {
            buttonFollow.setVisibility(View.GONE);
            textViewFollow.setVisibility(View.GONE);
        }

        return  root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subscribing here, after onCreateView has set every view field, means onNext never finds
        // a view field unset.
        initRxBus();
    }

    private void initRxBus() {
        // A view made again (pager detach and attach) subscribes again, so the last view's
        // subscription ends here.
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
        compositeSubscription = new CompositeSubscription();

        // 主播信息数据更新事件
        Subscription roomSubscription = RxBusHelper.getDefault()
                .toObservable(RoomModel.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RoomModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(RoomModel roomModel) {
                        draweeView.setImageURI(roomModel.getOwnerAvatar());
                        textViewOwnerName.setText(roomModel.getOwnerNickName());
                        textViewOwnerID.setText("房间ID: " + roomModel.getRoomID());
                        textViewOwnerInfo.setText(roomModel.getOnline() + "人正在观看");

                        // An empty or missing showDetails hides the whole detail group instead of
                        // showing a blank block.
                        if (!TextUtils.isEmpty(roomModel.getShowDetails())) {
                            viewGroupDetail.setVisibility(View.VISIBLE);
                            textViewOwnerDetail.setText(roomModel.getShowDetails());
                        } else {
                            viewGroupDetail.setVisibility(View.GONE);
                        }

                    }
                });

        // Adding the subscription to the composite lets one unsubscribe call end it.
        compositeSubscription.add(roomSubscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After this, no more RoomModel events reach this fragment's views.
        compositeSubscription.unsubscribe();
    }

    /**
     * This method only updates the label and the flag. Before onCreateView the label is skipped,
     * but isFollowed still changes, so the next click sends the right request.
     */
    public void updateFollowedInfo(boolean followed) {

        if (followed) {
            if (textViewFollow != null)
                textViewFollow.setText("取消关注");
        } else {
            if (textViewFollow != null)
                textViewFollow.setText("关注");
        }
        isFollowed = followed;

    }
}
