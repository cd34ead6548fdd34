/*
 * Drives a live-room screen. It fetches signed room metadata and stream URLs through Retrofit,
 * runs a danmu client, tracks follow state, and saves playback and danmu settings with
 * PreferenceHelper, sending every result to the LiveView. Network calls run on the io scheduler,
 * most deliver on the Android main thread, and each is registered with addSubscription so
 * BasePresenter can manage it. The RxBus carries SendFollowModel and SendDanmuModel events in and
 * converted room models out. The usual order is setRoomID, then getCDNandRateInfo, which restores
 * the CDN and rate and starts the danmu client, then getHLSUrl for the chosen CDN and rate.
 */
package xyz.zaldazo.mix.mvp.module.live;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import xyz.zaldazo.mix.data.api.DanmuService;
import xyz.zaldazo.mix.data.api.RoomServices;
import xyz.zaldazo.mix.data.api.UserService;
import xyz.zaldazo.mix.data.convertor.RoomConvertor;
import xyz.zaldazo.mix.data.entity.RoomInfoEntity;
import xyz.zaldazo.mix.data.entity.LiveInfoEntity;
import xyz.zaldazo.mix.data.entity.TempLiveEntity;
import xyz.zaldazo.mix.data.model.SendDanmuModel;
import xyz.zaldazo.mix.data.model.SendFollowModel;
import xyz.zaldazo.mix.helper.PreferenceHelper;
import xyz.zaldazo.mix.helper.RetrofitHelper;
import xyz.zaldazo.mix.helper.RxBusHelper;
import xyz.zaldazo.mix.helper.RxJavaHelper;
import xyz.zaldazo.mix.mvp.base.BasePresenter;

public class LivePresenter extends BasePresenter<LiveView> {
    /**
     * Set only by setRoomID. While it is still null, the follow-event handler and the
     * network-change danmu restart both do nothing.
     */
    private String mRoomID;
    private DanmuService danmuService;
    /**
     * Keeps the SendDanmuModel bus subscription to one across repeated startDanmuClient calls.
     * Without it, every reconnect would add another subscriber and each message would be sent once
     * per subscriber.
     */
    boolean sendDanmuSubscribed = false;

    public LivePresenter(LiveView view) {
        super(view);
        initRxBus();
    }

    public void setRoomID(String roomid){
        this.mRoomID = roomid;
        Log.i("TAGS","roomid:"+roomid);
    }

    /**
     * Applies saved settings, or the defaults when nothing is saved: transparency 80, size 50,
     * speed 50, danmu visible, MediaCodec off, position "1". Position is stored as a string and
     * parsed here, so a non-numeric stored value throws NumberFormatException.
     */
    public void restoreSetting(){
        mView.setDanmuTransparency(
                PreferenceHelper.getInt(PreferenceHelper.DANMU_TRANSPARENCY
                        , 80));
        mView.setDanmuSize(
                PreferenceHelper.getInt(PreferenceHelper.DANMU_SIZE,50));
        mView.setDanmuSpeed(
                PreferenceHelper.getInt(PreferenceHelper.DANMU_SPEED,50));
        if(PreferenceHelper.getBoolean(PreferenceHelper.DANMU_VISIBILITY,true)){
            mView.showDanmu();
        }else{
            mView.hideDanmu();
        }
        mView.setMediaCodec(
                PreferenceHelper.getBoolean(PreferenceHelper.USING_MEDIA_CODEC,false));
        mView.setDanmuPosition(
                Integer.parseInt(
                        PreferenceHelper.getString(PreferenceHelper.DANMU_POSITION,"1")));
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopDanmuClient();
    }

    /**
     * Follow or unfollow requests from the bus are handled on the io scheduler. An event that
     * arrives before setRoomID is dropped.
     */
    private void initRxBus(){
        addSubscription(RxBusHelper.getDefault().toObservable(SendFollowModel.class)
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<SendFollowModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(SendFollowModel sendFollowModel) {
                if(mRoomID != null){
                    setFollow(mRoomID,sendFollowModel.getFollow());
                }
            }
        }));
    }

    /**
     * The signature uses the time in whole minutes. For example, 1,700,000,000,000 ms becomes
     * 1,700,000,000 s, then 28,333,333 min. The signature is the MD5 of roomid plus the fixed salt
     * plus that minute value. If hashing fails, the request is still sent with an empty signature.
     */
    public void getRoomInfo(final String roomid){
        Date date = new Date();
        String tt = String.valueOf(date.getTime() / 1000/60);
        String contents = roomid+"SIGN_SALT_PLACEHOLDER"+tt;
        String md5result = "";
        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes=md.digest(contents.getBytes("ascii"));
            // BigInteger drops leading zeros, so %032x pads the hex back to 32 characters. A
            // digest starting with 0x0a would otherwise lose its first '0'. Signum 1 keeps the
            // value non-negative.
            md5result = String.format("%032x", new BigInteger(1,bytes));
        }catch(Exception e){

        }
        RoomServices roomServices =
                RetrofitHelper.getBuilder("http://www.douyu.com/").create(RoomServices.class);
        addSubscription(roomServices.getRoomInfo(roomid, "", "yes", tt, md5result)
                .retryWhen(new RxJavaHelper.RetryWithDelay(3,2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RoomInfoEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("TAGS","error");
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(RoomInfoEntity roomInfoEntity) {
                        // The entity is not given to the view here. It is converted and posted on
                        // the bus for whatever subscribes to room models.
                        RxBusHelper.getDefault().post(RoomConvertor.getRoomModel(roomInfoEntity));
                    }

        }));
    }

    /**
     * Convenience overload that hands the resolved URL to the view's updateHLSUrl.
     */
    public void getHLSUrl(String roomid,String cdn,String rate){
        getHLSUrl(roomid, cdn, rate, new Action1<String>() {
            @Override
            public void call(String s) {
                mView.updateHLSUrl(s);
            }
        });
    }
    /**
     * The CDN code "temp" is the pseudo line that getCDNandRateInfo appends. It asks a different
     * host with only the room id and returns that entity's HLS URL. Every other code builds a
     * signed request and returns an RTMP URL. In both cases urlAction runs on the main thread.
     */
    public void getHLSUrl(String roomid, final String cdn, final String rate, final Action1<String> urlAction){
        if(cdn.equals("temp")){
            RoomServices roomServices =
                    RetrofitHelper.getBuilder("https://m.douyu.com/").create(RoomServices.class);
            addSubscription(roomServices.getTempLiveInfo(roomid)
                    .retryWhen(new RxJavaHelper.RetryWithDelay(3,2000))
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
                                   }

                                   @Override
                                   public void onNext(TempLiveEntity tempLiveEntity) {
                                       String url = tempLiveEntity.getHls_url();
                                       Log.i("TAGS","url: "+url);
                                       urlAction.call(url);
                                   }

                               }
                    ));
        }else{
            Date date = new Date();
            // This time is in seconds, unlike the minute value used for room-info signatures.
            String tt = String.valueOf(date.getTime() / 1000);
            String aid = "APP_ID_PLACEHOLDER";
            String client_sys = "android";
            // The token is the MD5 of this exact string, so the parameter order and values must
            // match those passed to getLiveInfo below. The secret is appended after the query.
            String auth = "room/"+roomid+"?aid="+aid+"&cdn="+cdn+"&client_sys="+client_sys+"&time="+tt+ "APP_SECRET_PLACEHOLDER";
            String token = "";
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(auth.getBytes());
                token = String.format("%032x", new BigInteger(1, md.digest()));
            } catch (Exception e) {

            }

            RoomServices roomServices =
                    RetrofitHelper.getBuilder("https://capi.douyucdn.cn/").create(RoomServices.class);
            addSubscription(roomServices.getLiveInfo(roomid, aid, cdn, client_sys, tt, token)
                    .retryWhen(new RxJavaHelper.RetryWithDelay(3,2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<LiveInfoEntity>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i("TAGS","error");
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(LiveInfoEntity liveInfoEntity) {
                            String url;
                            // Rate "0" selects rtmp_live, "1" the middle bitrate and "2" middle2.
                            // Any other value falls back to rtmp_live. The result is always
                            // rtmp_url, then "/", then the stream path.
                            switch (rate){
                                case "0":
                                    url = liveInfoEntity.getRtmp_url()+"/"+liveInfoEntity.getRtmp_live();
                                    break;
                                case "1":
                                    url = liveInfoEntity.getRtmp_url()+"/"+liveInfoEntity.getRtmp_multi_bitrate().getMiddle();
                                    break;
                                case "2":
                                    url = liveInfoEntity.getRtmp_url()+"/"+liveInfoEntity.getRtmp_multi_bitrate().getMiddle2();
                                    break;
                                default:
                                    url = liveInfoEntity.getRtmp_url()+"/"+liveInfoEntity.getRtmp_live();
                                    break;
                            }
                            Log.i("TAGS","url: "+url);
                            urlAction.call(url);
                        }
                    }));
        }

    }

    /**
     * Remembered so restartDanmuClient can reconnect without fetching room info again.
     */
    private String authServer;
    private int authPort;
    /**
     * Closes any existing client before replacing it. The authenticated constructor is used only
     * when all six stored user values exist, authServer is non-null and authPort is nonzero.
     * Otherwise a room-only client is created.
     */
    public void startDanmuClient(String roomid,String authServer,int authPort){
        this.authServer = authServer;
        this.authPort = authPort;
        if(danmuService != null){
            danmuService.close();
        }
        String uid = PreferenceHelper.getString(PreferenceHelper.USER_UID,null);
        String ct = PreferenceHelper.getString(PreferenceHelper.USER_CT,null);
        String ltkid = PreferenceHelper.getString(PreferenceHelper.USER_LTKID,null);
        String biz = PreferenceHelper.getString(PreferenceHelper.USER_BIZ,null);
        String stk = PreferenceHelper.getString(PreferenceHelper.USER_STK,null);
        String devid = PreferenceHelper.getString(PreferenceHelper.USER_DEVID,null);
        if(uid != null && ct != null && ltkid != null && biz != null && stk != null && devid != null
                && authServer != null && authPort != 0){
            danmuService = new DanmuService(roomid,uid,ct,ltkid,biz,stk,devid,authServer,authPort);
        }else{
            danmuService = new DanmuService(roomid);
        }
        danmuService.connect();
        if(!sendDanmuSubscribed ){
            // The handler reads the danmuService field each time an event arrives, so messages
            // always go through the current client. Messages are silently dropped while that
            // client is not authenticated.
            addSubscription(RxBusHelper.getDefault().toObservable(SendDanmuModel.class)
                    .subscribe(new Subscriber<SendDanmuModel>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(SendDanmuModel sendDanmuModel) {
                            if(danmuService.getAuthed()){
                                danmuService.sendMsg(sendDanmuModel.getContent());
                            }
                        }
                    }));
            sendDanmuSubscribed = true;
        }
    }
    /**
     * 获取关注信息
     * */
    public void getFollowInfo(String roomid){
        // Without a stored token nothing is requested and the view is not updated. A reply of 1
        // means followed; any other integer shows not followed.
        String token = PreferenceHelper.getString(PreferenceHelper.USER_TOKEN,null);
        if(token != null){
            UserService userService = RetrofitHelper.getBuilder("https://www.douyutv.com/").create(UserService.class);
            addSubscription(userService.checkFollow(roomid,token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Integer>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Integer integer) {
                    if(integer == 1){
                        mView.updateFollowInfo(true);
                    }else{
                        mView.updateFollowInfo(false);
                    }
                }
            }));
        }
    }

    /**
     * Adds or removes the follow depending on the flag. Success and error both re-query with
     * getFollowInfo, so the view shows the server's state either way. The reply is observed on io,
     * and getFollowInfo switches to the main thread itself.
     */
    public void setFollow(final String roomid, boolean follow){
        String token = PreferenceHelper.getString(PreferenceHelper.USER_TOKEN,null);
        if(token != null){
            UserService userService = RetrofitHelper.getBuilder("https://www.douyutv.com/").create(UserService.class);
            Observable<String> followRequest;
            if(follow){
                followRequest = userService.addFollow(roomid,token);
            }else{
                followRequest = userService.delFollow(roomid,token);
            }
            addSubscription(followRequest.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            getFollowInfo(roomid);
                        }

                        @Override
                        public void onNext(String string) {
                           getFollowInfo(roomid);
                        }
                    }));
        }
    }
    /**
     * Closes the client but keeps the reference. startDanmuClient closes it again before replacing
     * it.
     */
    public void stopDanmuClient(){
        if(danmuService != null){
            danmuService.close();
        }
    }
    /**
     * Reuses the last server and port. If startDanmuClient never ran, these are null and 0, so the
     * room-only client is used.
     */
    public void restartDanmuClient(String roomid){
        stopDanmuClient();
        startDanmuClient(roomid, authServer,authPort);
    }

    public void startUpdateRoomInfo(final String roomid){
        // doOnSubscribe fetches room info at once. The 60-second timer is repeated, so fetches
        // also happen at 60 s, 120 s and so on. Each fetch adds its own subscription.
        addSubscription(Observable.timer(60*1000, TimeUnit.MILLISECONDS)
                .repeat()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        getRoomInfo(roomid);
                    }
                })
                .subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                getRoomInfo(roomid);
            }
        }));
    }
    /**
     * Signs the same way as getRoomInfo but against a different host, with UTF-8 instead of ASCII.
     * For a numeric room id and salt, both encodings give the same bytes.
     */
    public void getCDNandRateInfo(final String roomid){
        Date date = new Date();
        String tt = String.valueOf(date.getTime() / 1000/60);
        String contents = roomid+"SIGN_SALT_PLACEHOLDER"+tt;
        String md5result = "";
        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes=md.digest(contents.getBytes("utf-8"));
            md5result = String.format("%032x", new BigInteger(1,bytes));
        }catch(Exception e){

        }
        Log.i("TAGS","sign: "+md5result);
        RoomServices roomServices =
                RetrofitHelper.getBuilder("http://www.douyutv.com/").create(RoomServices.class);
        addSubscription(roomServices.getRoomInfo(roomid, "", "yes", tt, md5result)
                .retryWhen(new RxJavaHelper.RetryWithDelay(3,2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RoomInfoEntity>() {
                    @Override
                    public void onCompleted() {
                        mView.preparePlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("TAGS","error");
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(RoomInfoEntity roomInfoEntity) {
                        Log.i("TAGS","cdn update!");
                        // Appends the "temp" pseudo line so it can be chosen like a real CDN.
                        // getHLSUrl routes it to the mobile endpoint. Because of this, the CDN
                        // list passed on below is never empty.
                        RoomInfoEntity.CdnsWithNameBean tempCdn = new RoomInfoEntity.CdnsWithNameBean();
                        tempCdn.setName("临时线路");
                        tempCdn.setCdn("temp");
                        roomInfoEntity.getCdnsWithName().add(tempCdn);
                        // The view receives the full lists first, then restoreCDN and restoreRate
                        // select the saved entries, then danmu starts. preparePlay runs in
                        // onCompleted, after this onNext.
                        mView.updateCDNandRateInfo(roomInfoEntity.getCdnsWithName()
                                ,roomInfoEntity.getMultirates());
                        // 默认第一条cdn线路
                        restoreCDN(roomInfoEntity.getCdnsWithName());
                        restoreRate(roomInfoEntity.getMultirates());
                        // Only the first server is used, and its port is parsed from a string. An
                        // empty server list throws IndexOutOfBoundsException here.
                        RoomInfoEntity.ServersBean server = roomInfoEntity.getServers().get(0);
                        startDanmuClient(roomid,server.getIp(),Integer.parseInt(server.getPort()));
                    }
                }));
    }

    /**
     * Choosing the CDN that is already saved does nothing. A different one is saved, shown and
     * triggers a new preparePlay. The saved code defaults to "ws" when none exists.
     */
    public void onCDNChange(RoomInfoEntity.CdnsWithNameBean cdn){
        String cdn_code = PreferenceHelper.getString(PreferenceHelper.CDN_CODE,"ws");
        if(!cdn.getCdn().equals(cdn_code)){
            PreferenceHelper.putString(PreferenceHelper.CDN_CODE,cdn.getCdn());
            mView.updateCDN(cdn);
            mView.preparePlay();
        }
    }
    /**
     * Unlike onCDNChange, this always saves and restarts playback, even when the same rate is
     * chosen again.
     */
    public void onRateChange(RoomInfoEntity.MultiratesBean rate){
        PreferenceHelper.putString(PreferenceHelper.RATE_CODE,String.valueOf(rate.getType()));
        mView.updateRate(rate);
        mView.preparePlay();
    }

    /**
     * Selects the first entry whose code matches the saved one, which defaults to "ws". With no
     * match, it falls back to the first entry and saves it, so later sessions match it directly.
     */
    public void restoreCDN(List<RoomInfoEntity.CdnsWithNameBean> cdnList){
        String cdn_code = PreferenceHelper.getString(PreferenceHelper.CDN_CODE,"ws");
        for(RoomInfoEntity.CdnsWithNameBean cdn:cdnList){
            if(cdn.getCdn().equals(cdn_code)){
                mView.updateCDN(cdn);
                return;
            }
        }
        PreferenceHelper.putString(PreferenceHelper.CDN_CODE, cdnList.get(0).getCdn());
        mView.updateCDN(cdnList.get(0));
    }
    /**
     * The saved rate is a string parsed to int and compared with each entry's type. With no match,
     * the first entry is shown but, unlike restoreCDN, not saved.
     */
    public void restoreRate(List<RoomInfoEntity.MultiratesBean> rateList){
        int rate_code = Integer.parseInt(PreferenceHelper.getString(PreferenceHelper.RATE_CODE,"0"));
        for(RoomInfoEntity.MultiratesBean rate:rateList){
            if(rate.getType() == rate_code){
                mView.updateRate(rate);
                return;
            }
        }
        mView.updateRate(rateList.get(0));
    }

    /**
     * This and the following change handlers update the view first, then save the value that
     * restoreSetting reads back.
     */
    public void onDanmuSizeChange(int size){
        mView.setDanmuSize(size);
        PreferenceHelper.putInt(PreferenceHelper.DANMU_SIZE, size);
    }
    public void onDanmuTransparencyChange(int transparency){
        mView.setDanmuTransparency(transparency);
        PreferenceHelper.putInt(PreferenceHelper.DANMU_TRANSPARENCY,transparency);
    }
    public void onDanmuVisibilityChange(boolean visibility){
        if(visibility){
            mView.showDanmu();
        }else{
            mView.hideDanmu();
        }
        PreferenceHelper.putBoolean(PreferenceHelper.DANMU_VISIBILITY,visibility);
    }
    public void toggleDanmuVisibility(){
        // Toggles from the saved state, not from what the view currently shows.
        boolean visibility = PreferenceHelper.getBoolean(PreferenceHelper.DANMU_VISIBILITY,true);
        onDanmuVisibilityChange(!visibility);
    }
    public void onDanmuSpeedChange(int speed){
        mView.setDanmuSpeed(speed);
        PreferenceHelper.putInt(PreferenceHelper.DANMU_SPEED,speed);
    }
    public void onDanmuPositionChange(int position){
        mView.setDanmuPosition(position);
        // Stored as a string because restoreSetting reads this key with getString and parses it.
        PreferenceHelper.putString(PreferenceHelper.DANMU_POSITION,String.valueOf(position));
    }

    public void onUsingMediaCodecChange(boolean usingMediaCodec){
        mView.setMediaCodec(usingMediaCodec);
        PreferenceHelper.putBoolean(PreferenceHelper.USING_MEDIA_CODEC,usingMediaCodec);
    }

    // 标记是否第一次全屏
    public void onScreenStatusChange(boolean fullScreen) {
        // The hint appears on the first full-screen entry only. The flag is cleared before the
        // hint is shown and is never set back.
        if(fullScreen){
            mView.enterFullScreen();
            boolean isFirst = PreferenceHelper.getBoolean(PreferenceHelper.FIRST_FULLSCREEN,true);//第一次全屏
            if(isFirst){
                PreferenceHelper.putBoolean(PreferenceHelper.FIRST_FULLSCREEN,false);
                mView.showHint();
            }
        }else{
            mView.quitFullScreen();
        }
    }
    /**
     * Last known network state. Both start true, so the first report of connected Wi-Fi changes
     * nothing.
     */
    boolean mConnected = true;
    boolean mWifiConnected = true;
    public void onNetWorkChange(boolean connected,boolean wificonnected){
        // Only a change in either flag acts. For example, going from Wi-Fi to mobile data,
        // (true,true) to (true,false), stops playback. It then shows the data alert, or plays
        // again if the user has hidden that alert, and restarts danmu when a room is known. Losing
        // the connection still calls preparePlay. The new state is stored last.
        if(mConnected!=connected || mWifiConnected != wificonnected){
            mView.stopPlay();
            if(connected){
                if(wificonnected){
                    mView.preparePlay();
                }else{
                    if(!PreferenceHelper.getBoolean(PreferenceHelper.HIDE_DATA_NETWORK_HINT,false)){
                        mView.showWifiDisConnectAlert();
                    }else{
                        mView.preparePlay();
                    }
                }
                if(mRoomID != null){
                    restartDanmuClient(mRoomID);
                }
            }else{
                mView.preparePlay();
            }
            mConnected = connected;
            mWifiConnected = wificonnected;
        }
    }
}
