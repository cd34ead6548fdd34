/*
 * Plays a live room's stream in the background and keeps it running as a foreground service with a
 * notification. Each start intent gives a room ID and a quality; getInfo fetches the room's names
 * for the notification, while startPlay fetches a stream address by one of two request paths
 * chosen by the saved CDN setting and hands it to the player, which starts itself once prepared.
 * Notification buttons send broadcasts to the service's own receiver to stop it or open the live
 * screen. Every request is held in one CompositeSubscription, and a request that still fails after
 * its retries stops the service, whose onDestroy ends requests, receiver and player.
 */
package xyz.zaldazo.mix.service.playback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import xyz.zaldazo.mix.R;
import xyz.zaldazo.mix.data.api.RoomServices;
import xyz.zaldazo.mix.data.entity.RoomInfoEntity;
import xyz.zaldazo.mix.data.entity.LiveInfoEntity;
import xyz.zaldazo.mix.data.entity.TempLiveEntity;
import xyz.zaldazo.mix.helper.PreferenceHelper;
import xyz.zaldazo.mix.helper.RetrofitHelper;
import xyz.zaldazo.mix.helper.RxJavaHelper;
import xyz.zaldazo.mix.ui.LiveActivity;

/**
 * 后台播放服务：播放-刷新-停止
 */

public class PlayBackService extends Service {

    /**
     * Holds the last notification built by showNotification; nothing else here reads it.
     */
    Notification.Builder builder;
    /**
     * Created in onCreate and released in onDestroy; startPlay gives it each new stream address.
     */
    private IjkPlayBack playBack;
    /**
     * Set from every start intent and read again by refresh and the open-video button.
     */
    private String mRoomID;
    /**
     * Quality code, always "0", "1" or "2" once onStartCommand has checked it.
     */
    private String rate;
    /**
     * The room info and stream requests, ended in onDestroy however the service stops.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Each button id is both the "button_id" extra and the PendingIntent request code, so the
     * buttons get distinct PendingIntents even though they share one action.
     */
    public static final int BUTTON_REFRESH = 1;
    public static final int BUTTON_STOP = 2;
    public static final int BUTTON_VIDEO = 3;

    /**
     * The receiver is registered for this action in onCreate, and every notification button
     * broadcasts it.
     */
    public static final String ACTION_BACKSERVICE = "xyz.zaldazo.mix.backservice";

    /**
     * Passed to startForeground, which does not accept 0.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered before any notification exists, so a button press always finds the receiver;
        // onDestroy unregisters it.
        initReceiver();
        playBack = new IjkPlayBack(this);
        // setUri only supplies the address; playback starts from this callback once the player is
        // prepared.
        playBack.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                playBack.start();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each new start intent replaces the room and quality, so a second start switches the
        // service to that room.
        mRoomID = intent.getStringExtra("roomid");// 房间号
        rate = intent.getStringExtra("rate");// 质量
        // Null or any value other than "0", "1" or "2" falls back to "0", which picks the
        // rtmp_live stream in startPlay.
        if (rate == null
                || (!rate.equals("0") && !rate.equals("1") && !rate.equals("2"))) {
            rate = "0";
        }

        // 获取房间信息
        getInfo(mRoomID);

        // 开始播放
        startPlay(mRoomID, rate);
        // Both requests are asynchronous, so this toast shows before either reply; the
        // notification and playback then follow on their own.
        Toast.makeText(PlayBackService.this, "后台播放", Toast.LENGTH_SHORT).show();

        // Restarted after the process is killed with this same intent, never a null one.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the foreground state and removes its notification.
        stopForeground(true);
        unregisterReceiver(mBroadcastReceiver);
        // A stopSelf after a failed request comes here too, so requests and player end here.
        subscriptions.unsubscribe();
        // Runs after the subscriptions end, so no pending reply reaches setUri afterwards.
        playBack.release(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    private void getInfo(String roomid) {
        Date date = new Date();
        // Whole minutes: 1,500,000,000,000 ms gives "25000000", so the sign stays the same for up
        // to a minute.
        String tt = String.valueOf(date.getTime() / 1000 / 60);
        // The signed text is the room ID, a fixed key string and that minute count, joined without
        // separators.
        String signContent = roomid + "SIGN_SECRET_PLACEHOLDER" + tt;
        String sign = "";
        MessageDigest md;
        try {
            // If hashing fails the exception is swallowed, sign stays empty and the request is
            // still sent.
            md = MessageDigest.getInstance("MD5");
            md.update(signContent.getBytes("ascii"));
            // Signum 1 reads the digest as positive, so a first byte with its high bit set does
            // not turn the number negative.
            BigInteger bi = new BigInteger(1, md.digest());
            // Padded to 32 characters, so leading zeros are kept.
            sign = String.format("%032x", bi);
        } catch (Exception ignored) {
        }
        RoomServices roomServices = RetrofitHelper.getBuilder("http://www.douyu.com/")
                .create(RoomServices.class);
        // Failures pass through RxJavaHelper.RetryWithDelay(3, 2000) before onError; the
        // subscription joins the set ended in onDestroy.
        subscriptions.add(roomServices.getRoomInfo(roomid, "", "yes", tt, sign)
                .retryWhen(new RxJavaHelper.RetryWithDelay(3, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RoomInfoEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("TAGS", "error");
                        e.printStackTrace();
                        // A room that cannot be looked up stops the whole service, even when the
                        // stream request has already succeeded.
                        stopSelf();
                    }

                    // showNotification also calls startForeground, so the service enters the
                    // foreground only once this reply arrives.
                    @Override
                    public void onNext(RoomInfoEntity roomInfoEntity) {
                        // 显示Notification
                        showNotification("正在播放：" + roomInfoEntity.getRoom_name(),
                                roomInfoEntity.getGame_name() + " · " + roomInfoEntity.getNickname());
                    }
                }));
    }

    private void startPlay(String roomid, final String rate) {
        // The saved CDN code, "ws" by default, picks the path: "temp" uses the unsigned HLS
        // request, and any other value is sent as the cdn parameter of the signed request.
        final String cdn = PreferenceHelper.getString(PreferenceHelper.CDN_CODE, "ws");
        if (cdn.equals("temp")) {// 临时线路
            RoomServices roomServices = RetrofitHelper.getBuilder("https://m.douyu.com/")
                    .create(RoomServices.class);
            subscriptions.add(roomServices.getTempLiveInfo(roomid)
                    .retryWhen(new RxJavaHelper.RetryWithDelay(3, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TempLiveEntity>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i("TAGS", "error");
                            e.printStackTrace();
                            stopSelf();
                        }

                        @Override
                        public void onNext(TempLiveEntity tempLiveEntity) {
                            // The HLS address is used as it is; the rate plays no part on this
                            // path.
                            String url = tempLiveEntity.getHls_url();
                            Log.i("TAGS", "url: " + url);
                            playBack.setUri(Uri.parse(url));
                        }
                    }));
        } else {// 主要线路
            Date date = new Date();
            // Seconds here, not minutes as in getInfo: 1,500,000,000,000 ms gives "1500000000".
            String tt = String.valueOf(date.getTime() / 1000);
            final String aid = "androidhd1";
            final String client_sys = "android";
            // auth为请求路径加密钥的md5
            String auth = "room/" + roomid + "?aid=" + aid
                    + "&cdn=" + cdn + "&client_sys=" + client_sys + "&time=" + tt
                    + "AUTH_SECRET_PLACEHOLDER";
            // The hash covers the same aid, cdn, client_sys and tt values that are passed to
            // getLiveInfo below.
            String authmd5 = "";
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // Uses the platform default charset; on failure authmd5 stays empty and the
                // request is still sent.
                md.update(auth.getBytes());
                BigInteger bi = new BigInteger(1, md.digest());
                authmd5 = String.format("%032x", bi);
            } catch (Exception e) {
                e.printStackTrace();
            }

            RoomServices roomServices = RetrofitHelper.getBuilder("https://capi.douyucdn.cn/")
                    .create(RoomServices.class);
            subscriptions.add(roomServices.getLiveInfo(roomid, aid, cdn, client_sys, tt, authmd5)
                    .retryWhen(new RxJavaHelper.RetryWithDelay(3, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<LiveInfoEntity>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i("TAGS", "error");
                            e.printStackTrace();
                            stopSelf();
                        }

                        @Override
                        public void onNext(LiveInfoEntity liveInfoEntity) {
                            String url;
                            // "0" picks rtmp_live, "1" the middle bitrate and "2" middle2, each
                            // appended to rtmp_url after a slash; default repeats "0", though
                            // onStartCommand already limits rate to these three values.
                            switch (rate) {
                                case "0":
                                    url = liveInfoEntity.getRtmp_url() + "/"
                                            + liveInfoEntity.getRtmp_live();
                                    break;
                                case "1":
                                    url = liveInfoEntity.getRtmp_url() + "/"
                                            + liveInfoEntity.getRtmp_multi_bitrate().getMiddle();
                                    break;
                                case "2":
                                    url = liveInfoEntity.getRtmp_url() + "/"
                                            + liveInfoEntity.getRtmp_multi_bitrate().getMiddle2();
                                    break;
                                default:
                                    url = liveInfoEntity.getRtmp_url() + "/"
                                            + liveInfoEntity.getRtmp_live();
                            }
                            Log.i("TAGS", "url: " + url);
                            // Each reply, including one requested through refresh, hands the
                            // player a newly fetched address.
                            playBack.setUri(Uri.parse(url));
                        }
                    }));
        }
    }

    private void refresh() {// 重新播放
        // Fetches a fresh address for the same room and rate; the room info and notification are
        // not requested again.
        startPlay(mRoomID, rate);
    }

    private void stop() {// 停止服务、播放
        // stopSelf then leads to onDestroy, which ends pending requests and removes the receiver
        // and the notification.
        playBack.stop();
        playBack.release(true);
        stopSelf();
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BACKSERVICE);
        registerReceiver(mBroadcastReceiver, filter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_BACKSERVICE)) {
                // A missing button_id reads as 0 and falls to the default case, which does
                // nothing.
                switch (intent.getIntExtra("button_id", 0)) {
                    case BUTTON_REFRESH:// 刷新
                        refresh();
                        break;
                    case BUTTON_STOP:// 停止
                        stop();
                        break;
                    case BUTTON_VIDEO:// 跳转
                        // The room ID is passed on, so the live screen opens the room that is
                        // playing in the background.
                        Intent i = new Intent(getBaseContext(), LiveActivity.class);
                        i.putExtra("roomid", mRoomID);
                        // A service has no task of its own to start the activity in.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private void showNotification(String title, String text) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // 内容区按钮
        Intent buttonIntent = new Intent(ACTION_BACKSERVICE);
        buttonIntent.putExtra("button_id", BUTTON_REFRESH);// 刷新（继续）
        PendingIntent.getBroadcast(this, BUTTON_REFRESH,
                buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A PendingIntent keeps a copy of the intent as it was when created, so overwriting
        // button_id afterwards leaves the earlier ones unchanged; distinct request codes keep
        // FLAG_UPDATE_CURRENT from merging them.
        buttonIntent.putExtra("button_id", BUTTON_STOP);//停止
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, BUTTON_STOP,
                buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 跳转到直播界面
        buttonIntent.putExtra("button_id", BUTTON_VIDEO);
        PendingIntent videoPendingIntent = PendingIntent.getBroadcast(this, BUTTON_VIDEO,
                buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The content tap and the open-video action share one PendingIntent; setVisibility and
        // setColor need API level 21.
        builder = new Notification.Builder(this)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_stat_audiotrack)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle())// 下拉后查看更多文字
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentIntent(videoPendingIntent)// 点击跳转
                .addAction(R.drawable.ic_action_stop, "停止", stopPendingIntent)
                .addAction(R.drawable.ic_action_play_arrow, "打开视频", videoPendingIntent);

        // 保持后台
        startForeground(NOTIFICATION_ID, builder.build());
    }
}
