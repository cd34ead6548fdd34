/*
 * Plays a live room's stream in an IjkVideoView and overlays incoming chat messages as scrolling
 * danmaku, while a LivePresenter holds the logic. Taps on buttons, popups, seek bars and switches
 * are forwarded to the presenter, which calls back through the LiveView methods to load a URL,
 * switch full screen, or apply danmaku size, transparency, speed and position. Chat messages and
 * room details arrive on an RxBus and are applied on the main thread. The activity is also the
 * player's IMediaController: it shows the header and footer and hides them again after a delay. It
 * reports each connectivity change to the presenter.
 */
package xyz.zaldazo.mix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import xyz.zaldazo.mix.R;
import xyz.zaldazo.mix.Utils.MyViewUtils;
import xyz.zaldazo.mix.Utils.NetWorkUtils;
import xyz.zaldazo.mix.data.entity.RoomInfoEntity;
import xyz.zaldazo.mix.data.model.DanmuModel;
import xyz.zaldazo.mix.data.model.RoomModel;
import xyz.zaldazo.mix.helper.PreferenceHelper;
import xyz.zaldazo.mix.helper.RxBusHelper;
import xyz.zaldazo.mix.ijk.media.example.application.Settings;
import xyz.zaldazo.mix.ijk.media.example.widget.media.IMediaController;
import xyz.zaldazo.mix.ijk.media.example.widget.media.IjkVideoView;
import xyz.zaldazo.mix.mvp.base.BaseActivity;
import xyz.zaldazo.mix.mvp.module.live.LivePresenter;
import xyz.zaldazo.mix.mvp.module.live.LiveView;
import xyz.zaldazo.mix.service.playback.PlayBackService;
import xyz.zaldazo.mix.ui.adapter.LiveAdapter;

/**
 * Screen for one live room, implementing both the LiveView callbacks and the media-controller
 * interface the video view calls into.
 */
public class LiveActivity extends BaseActivity<LivePresenter> implements LiveView, IMediaController {

    /**
     * Position codes sent to the presenter by the three position buttons and received back in
     * setDanmuPosition, which maps them to the top third, the bottom third or the full height of
     * the video.
     */
    private static final int DANMU_TOP = 1;
    private static final int DANMU_BOTTOM = 2;
    private static final int DANMU_FULL = 3;

    /**
     * Taken from the launching intent's "roomid" extra and left null without one, in which case
     * preparePlay and the other-player menu item request nothing.
     */
    private String mRoomID = null;
    /**
     * Current CDN and rate, set by updateCDN and updateRate; together with mRoomID both are
     * required before a stream URL is requested.
     */
    private RoomInfoEntity.CdnsWithNameBean mCDN;
    private RoomInfoEntity.MultiratesBean mRate;
    private String currentUrl;
    /**
     * Remembers whether the user wants danmaku; it only decides visibility in full screen, since
     * quitFullScreen hides the layer regardless.
     */
    private boolean showDanmu = true;
    private float defaultDanmuSize = 35;//default danmu size should be calculated
    /**
     * Text size given to each new danmaku in addDanmu; setDanmuSize recomputes it from
     * defaultDanmuSize, which initDanmaku replaces with a density-based value.
     */
    private volatile float danmuSize = defaultDanmuSize;
    /**
     * Alpha of the danmaku text colour on a 0 to 255 scale; 215 is what setDanmuTransparency
     * yields for a progress of 80.
     */
    private int danmuTransparency = 215;
    /**
     * Multiplier for each danmaku's 6000 ms duration; 1 leaves it unchanged.
     */
    private float danmuSpeedFactor = 1;
    /**
     * Rate passed to PlayBackService for background play: "0" when the room offers one rate,
     * otherwise "1", set in updateCDNandRateInfo.
     */
    private String minRate = "0";

    private TextView subtitle;
    private TextView title;
    private ImageButton buttonMenu;
    private ImageButton buttonBack;
    private ImageButton buttonFullScreen;
    private ImageButton buttonDanmuVisibility;
    private ImageButton buttonReplay;
    private IjkVideoView ijkVideoView;
    private LiveAdapter liveAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DanmakuView danmakuView;
    private ImageButton buttonSetting;
    private SwitchCompat switchUsingMediaCodec;
    private SwitchCompat switchDanmuVisibility;
    private SeekBar seekbarDanmuSize;
    private SeekBar seekBarDanmuTransparency;
    private SeekBar seekBarDanmuSpeed;
    private TextView buttonCDN;
    private TextView buttonRate;
    private TextView buttonDanmuTop;
    private TextView buttonDanmuFull;
    private TextView buttonDanmuBottom;

    /**
     * Whether the header and footer are visible; the player reads it through isShowing, and
     * onPrepared checks it before restarting the hide countdown.
     */
    private boolean mShowing = true;
    /**
     * Full-screen state; while true, dismiss listeners and onResume reapply full screen, and back
     * navigation leaves full screen before leaving the activity.
     */
    private boolean mFullScreen = false;
    /**
     * Milliseconds the controls stay visible before the hide timer fires.
     */
    private int defaultDelay = 5000;
    private ViewGroup header;
    private ViewGroup footer;
    /**
     * Pending auto-hide timer; show and onPrepared cancel the previous one before scheduling, so
     * at most one hide is pending.
     */
    Subscription hideSubscription;


    /**
     * Created in initDanmaku before the bus is subscribed; addDanmu takes every danmaku from its
     * factory.
     */
    DanmakuContext danmakuContext;
    private CompositeSubscription compositeSubscription;
    /**
     * ownerFragment is kept so updateFollowInfo can forward the follow status to it.
     */
    private DanmuFragment danmuFragment;
    private OwnerFragment ownerFragment;
    private AVLoadingIndicatorView loading;


    @Override
    protected LivePresenter createPresenter() {
        return new LivePresenter(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        Intent intent = getIntent();
        if (intent != null) {
            mRoomID = intent.getStringExtra("roomid");
        }
        // Views are built before the bus is subscribed, so the first danmu message finds
        // danmakuContext and danmakuView; the presenter is driven last, after views and
        // subscriptions exist.
        initReceiver();
        initView();
        initRxBus();

        // Saved settings are restored first, then the room id is set and room info, CDN and rate
        // lists and follow status are requested for it.
        getPresenter().restoreSetting();
        getPresenter().setRoomID(mRoomID);
        getPresenter().startUpdateRoomInfo(mRoomID);
        getPresenter().getCDNandRateInfo(mRoomID);
        getPresenter().getFollowInfo(mRoomID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The immersive layout and landscape lock are reapplied on every resume while mFullScreen
        // is set.
        if (mFullScreen) {
            enterFullScreen();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every start, including a return from the background, so that a playback in
        // PlayBackService stops.
        final Intent intent = new Intent(PlayBackService.ACTION_BACKSERVICE);
        intent.putExtra("button_id", PlayBackService.BUTTON_STOP);
        sendBroadcast(intent);

    }

    @Override
    protected void onRestart() {
        // onStop released the player, so coming back from the background requests the stream again
        // and shows the controls with a fresh hide timer.
        super.onRestart();
        preparePlay();
        show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped and released whenever the activity leaves the screen; onRestart
        // rebuilds it.
        stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is nulled after release; addDanmu checks for null and drops any danmaku that
        // arrives later.
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
        // Ends the bus subscriptions from initRxBus and the receiver registered in initReceiver;
        // both are set up once in onCreate.
        compositeSubscription.unsubscribe();
        unregisterReceiver(netWorkStateReceiver);
    }

    /**
     * Connectivity broadcasts go to netWorkStateReceiver, which onDestroy unregisters.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkStateReceiver, filter);
    }


    private void initView() {

        initController();
        initIjkPlayer();
        initDanmaku();
        initViewPager();
    }

    /**
     * Looks up the header and footer controls and wires their listeners; the settings popup, with
     * its switches, seek bars and position buttons, is inflated once here and reused each time it
     * opens.
     */
    private void initController() {
        header = findViewById(R.id.viewgroup_live_header);
        footer = findViewById(R.id.viewgroup_live_footer);
        title = findViewById(R.id.textview_live_title);
        subtitle = findViewById(R.id.textview_live_subtitle);
        buttonBack = findViewById(R.id.button_live_back);
        buttonMenu = findViewById(R.id.button_live_menu);
        buttonFullScreen = findViewById(R.id.button_live_fullscreen);
        buttonReplay = findViewById(R.id.button_live_replay);
        loading = findViewById(R.id.loading_live);
        buttonCDN = findViewById(R.id.button_live_cdn);
        buttonRate = findViewById(R.id.button_live_rate);
        buttonDanmuVisibility = findViewById(R.id.button_live_danmu_visibility);
        buttonSetting = findViewById(R.id.button_live_setting);

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onBackPressed: full screen is left first, and the activity finishes only
                // from normal mode.
                if (mFullScreen) {
                    quitFullScreen();
                } else {
                    finish();
                }
            }
        });

        // Overflow menu with two actions: hand playback to PlayBackService with the room id and
        // minRate and then close this activity, or open the stream in another app through
        // ACTION_VIEW.
        final PopupMenu menuPopup = new PopupMenu(this, buttonMenu);
        menuPopup.inflate(R.menu.menu_live);
        menuPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_button_play_backgroud:
                        Intent intent = new Intent(LiveActivity.this, PlayBackService.class);
                        intent.putExtra("roomid", mRoomID);
                        intent.putExtra("rate", minRate);
                        startService(intent);
                        Log.i("live activity", "back service start");
                        finish();
                        break;
                    case R.id.action_button_other_player:
                        //跳转至其他APP打开
                        if (mRoomID != null && mCDN != null && mRate != null) {
                            getPresenter().getHLSUrl(mRoomID, mCDN.getCdn(), String.valueOf(mRate.getType()), new Action1<String>() {
                                @Override
                                public void call(String s) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                                    startActivity(intent);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
                // Returns true for every item, so even unknown ids count as handled.
                return true;
            }
        });

        menuPopup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // Every popup, menu and dialog in this activity carries this same listener,
                // reapplying immersive full screen when it closes.
                if (mFullScreen) {
                    enterFullScreen();
                }
            }
        });

        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuPopup.show();
            }
        });

        buttonFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the opposite of the current state and leaves the actual switch to the
                // presenter.
                getPresenter().onScreenStatusChange(!mFullScreen);
            }
        });

        buttonReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays by requesting the URL again, with the loading indicator shown.
                preparePlay();
            }
        });

        buttonDanmuVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().toggleDanmuVisibility();
            }
        });

        final View settingview = getLayoutInflater().inflate(R.layout.popup_setting_live, null);

        switchUsingMediaCodec = settingview.findViewById(R.id.switch_live_using_media_codec);
        switchUsingMediaCodec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read after the click has toggled the switch, so isChecked is the new value.
                getPresenter().onUsingMediaCodecChange(((SwitchCompat) v).isChecked());
            }
        });

        switchDanmuVisibility = settingview.findViewById(R.id.switch_live_show_danmu);
        switchDanmuVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onDanmuVisibilityChange(((SwitchCompat) v).isChecked());
            }
        });

        seekbarDanmuSize = settingview.findViewById(R.id.seekbar_live_setting_danmu_size);
        seekbarDanmuSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded, so the setProgress calls in setDanmuSize,
                // setDanmuTransparency and setDanmuSpeed are not sent back to the presenter.
                if (fromUser) {
                    getPresenter().onDanmuSizeChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarDanmuTransparency = settingview.findViewById(R.id.seekbar_live_setting_danmu_transparency);
        seekBarDanmuTransparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    getPresenter().onDanmuTransparencyChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarDanmuSpeed = settingview.findViewById(R.id.seekbar_live_setting_danmu_speed);
        seekBarDanmuSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    getPresenter().onDanmuSpeedChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        buttonDanmuTop = settingview.findViewById(R.id.button_danmu_top);
        buttonDanmuTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().onDanmuPositionChange(DANMU_TOP);
            }
        });
        buttonDanmuBottom = settingview.findViewById(R.id.button_danmu_bottom);
        buttonDanmuBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().onDanmuPositionChange(DANMU_BOTTOM);
            }
        });
        buttonDanmuFull = settingview.findViewById(R.id.button_danmu_full);
        buttonDanmuFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().onDanmuPositionChange(DANMU_FULL);
            }
        });

        // Focusable full-width popup; the empty background drawable together with outside-touch
        // enabled lets a touch outside close it.
        final PopupWindow settingpopup = new PopupWindow(settingview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        settingpopup.setTouchable(true);
        settingpopup.setOutsideTouchable(true);
        settingpopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        settingpopup.setAnimationStyle(R.style.settingpopupwindow_anim_style);
        settingpopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mFullScreen) {
                    enterFullScreen();
                }
            }
        });

        buttonSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingpopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });


    }

    private void initIjkPlayer() {
        ijkVideoView = findViewById(R.id.ijkvideoview_live);
        // Native libraries are loaded once per process; with this activity as controller, the view
        // calls show, hide and isShowing here.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        ijkVideoView.setMediaController(this);
        ijkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Once a stream is ready the spinner hides and playback starts at once; if the
                // controls are showing, their hide countdown restarts from this moment.
                if (loading != null) {
                    loading.smoothToHide();
                }
                iMediaPlayer.start();
                if (mShowing) {
                    // The timer of an earlier show() is cancelled, as show() does.
                    if (hideSubscription != null) {
                        hideSubscription.unsubscribe();
                    }
                    hideSubscription = Observable.timer(defaultDelay, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    hide();
                                }
                            });
                }
            }
        });
    }

    private void initDanmaku() {
        // 20 × (density − 0.6): density 3.0 gives 48, 2.0 gives 28 and 1.0 gives 8.
        defaultDanmuSize = 20 * (getResources().getDisplayMetrics().density - 0.6f);
        danmakuView = findViewById(R.id.danmakuview_live);

        // Live layer settings: stroke style of width 3, no duplicate merging, speed and text scale
        // 1.2, at most 100 lines for type 1, overlap prevention for types 1 and 5, and a margin of
        // 15.
        danmakuContext = DanmakuContext.create();
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(1, 100);  //scroll danmu limit
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);  //scroll danmu limit
        overlappingEnablePair.put(5, true);  //top danmu limit
        danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)
                .setDanmakuMargin(15);
        danmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                // Drawing starts as soon as the view reports it is prepared.
                danmakuView.start();
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {

            }

            @Override
            public void drawingFinished() {

            }
        });
        // The parser yields an empty set, so nothing is loaded up front and every danmaku comes
        // from addDanmu.
        danmakuView.prepare(new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        }, danmakuContext);
    }

    /**
     * Two tabs share one pager, chat first and owner page second, with the tab strip following the
     * pager.
     */
    private void initViewPager() {
        tabLayout = findViewById(R.id.tablayout_live);
        viewPager = findViewById(R.id.viewpager_live);
        liveAdapter = new LiveAdapter(getSupportFragmentManager());
        danmuFragment = new DanmuFragment();
        ownerFragment = new OwnerFragment();
        liveAdapter.addPage("聊天", danmuFragment);
        liveAdapter.addPage("主播", ownerFragment);
        viewPager.setAdapter(liveAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }


    private void initRxBus() {
        compositeSubscription = new CompositeSubscription();

        // Danmu messages are gathered in 100 ms windows; buffer emits a list for every window even
        // when nothing arrived, so empty lists are filtered out. For example, 30 messages within
        // one window reach the main thread as a single list of 30, added in order.
        Subscription danmuSubscription = RxBusHelper.getDefault().toObservable(DanmuModel.class)
                .subscribeOn(Schedulers.immediate())
                .buffer(100, TimeUnit.MILLISECONDS)
                .filter(new Func1<List<DanmuModel>, Boolean>() {
                    @Override
                    public Boolean call(List<DanmuModel> danmuModels) {
                        return danmuModels.size() > 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<DanmuModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<DanmuModel> danmuModels) {
                        for (final DanmuModel danmu : danmuModels) {
                            addDanmu(danmu);
                        }
                    }
                });
        compositeSubscription.add(danmuSubscription);

        // Each RoomModel on the bus sets the title and a subtitle joining game name, owner
        // nickname and online count with middle dots, followed by the viewer label.
        Subscription roomInfoSubscription = RxBusHelper.getDefault().toObservable(RoomModel.class)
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
                    public void onNext(RoomModel room) {
                        updateRoomTitle(room.getRoomName());
                        updateRoomSubTitle(room.getGameName() + " · " + room.getOwnerNickName() + " · " + room.getOnline() + "人正在观看");
                    }
                });
        compositeSubscription.add(roomInfoSubscription);
    }

    /**
     * Shows the spinner and asks the presenter for a stream URL; updateHLSUrl loads a URL into the
     * player, and onPrepared hides the spinner. If room, CDN or rate is still missing, nothing is
     * requested and the spinner stays up.
     */
    @Override
    public void preparePlay() {
        Log.i("Live Activity", "prepare play");
        if (loading != null) {
            loading.smoothToShow();
        }
        if (mRoomID != null && mCDN != null && mRate != null) {
            getPresenter().getHLSUrl(mRoomID, mCDN.getCdn(), String.valueOf(mRate.getType()));
        }
    }

    @Override
    public void stopPlay() {
        // Stops and then releases the player; onRestart and the replay button start again by
        // requesting the URL anew.
        ijkVideoView.stopPlayback();
        ijkVideoView.release(true);
    }

    @Override
    public void updateRoomTitle(String t) {
        if (title != null) {
            title.setText(t);
        }
    }

    @Override
    public void updateRoomSubTitle(String t) {
        if (subtitle != null) {
            subtitle.setText(t);
        }
    }

    @Override
    public void updateHLSUrl(String url) {
        Log.i("tags", "hls url: " + url);
        // The URL is kept and handed to the video view, whose preparation ends in the onPrepared
        // listener set in initIjkPlayer.
        currentUrl = url;
        ijkVideoView.setVideoURI(Uri.parse(url));
    }

    /**
     * Shows the layer at once only in full screen; in normal mode just the flag is kept and
     * enterFullScreen applies it later. The button icon and settings switch are synced in both
     * cases.
     */
    @Override
    public void showDanmu() {
        showDanmu = true;
        if (mFullScreen) {
            danmakuView.setVisibility(View.VISIBLE);
        }
        if (buttonDanmuVisibility != null) {
            buttonDanmuVisibility.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_speaker_notes));
        }
        if (switchDanmuVisibility != null) {
            switchDanmuVisibility.setChecked(true);
        }

    }

    @Override
    public void hideDanmu() {
        // Unlike showDanmu, hiding takes effect immediately in either screen mode.
        showDanmu = false;
        danmakuView.setVisibility(View.GONE);
        if (buttonDanmuVisibility != null) {
            buttonDanmuVisibility.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_speaker_notes_off));
        }
        if (switchDanmuVisibility != null) {
            switchDanmuVisibility.setChecked(false);
        }
    }

    @Override
    public void clearDanmu() {
        danmakuView.clear();
    }

    /**
     * Scales defaultDanmuSize from half at progress 0 to one and a half at 100, with size / 2 in
     * integer division. With a default of 48: size 50 gives 48 × 50 / 50 = 48, size 100 gives 48 ×
     * 75 / 50 = 72, and 51 gives the same as 50. Only danmaku added afterwards get the new size.
     */
    @Override
    public void setDanmuSize(int size) {
        danmuSize = defaultDanmuSize * (25 + size / 2) / 50;
        if (seekbarDanmuSize != null) {
            seekbarDanmuSize.setProgress(size);
        }
    }

    @Override
    public void setDanmuTransparency(int transparency) {
        // Alpha is 255 − (100 − t) × 2: t = 100 gives 255, 80 gives 215, 0 gives 55, so over 0 to
        // 100 the text never turns fully clear. Only later danmaku pick it up in addDanmu.
        danmuTransparency = 255 - (100 - transparency) * 2;
        if (seekBarDanmuTransparency != null) {
            seekBarDanmuTransparency.setProgress(transparency);
        }

    }

    @Override
    public void setDanmuSpeed(int speed) {
        // A higher progress gives a smaller factor on the 6000 ms duration, so faster movement: 50
        // gives 50 / 50 = 1, 100 gives 50 / 83.3 ≈ 0.6, and 0 gives 50 / 16.7 = 3.
        danmuSpeedFactor = 50 / (50 + (speed - 50) / 1.5f);
        if (seekBarDanmuSpeed != null) {
            seekBarDanmuSpeed.setProgress(speed);
        }
    }

    /**
     * Clears the on-screen danmaku, anchors the layer between the parent edges and the one-third
     * or two-thirds guidelines, and highlights the matching button while greying the other two.
     * Any code besides the three constants leaves the layout as it was and greys all three
     * buttons.
     */
    @Override
    public void setDanmuPosition(int position) {
        Map<String, Integer> danmuPositionProperties = new HashMap<>();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) danmakuView.getLayoutParams();
        danmakuView.clear();
        switch (position) {
            case DANMU_FULL:
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                danmakuView.setLayoutParams(params);
                break;
            case DANMU_TOP:
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomToBottom = R.id.guideline_1of3;
                danmakuView.setLayoutParams(params);
                break;
            case DANMU_BOTTOM:
                params.topToTop = R.id.guideline_2of3;
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                danmakuView.setLayoutParams(params);
                break;
        }
        if (position == DANMU_TOP) {
            buttonDanmuTop.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            buttonDanmuTop.setTextColor(getResources().getColor(R.color.colorTextGrey));
        }
        if (position == DANMU_BOTTOM) {
            buttonDanmuBottom.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            buttonDanmuBottom.setTextColor(getResources().getColor(R.color.colorTextGrey));

        }
        if (position == DANMU_FULL) {
            buttonDanmuFull.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            buttonDanmuFull.setTextColor(getResources().getColor(R.color.colorTextGrey));
        }
    }

    @Override
    public void addDanmu(DanmuModel danmu) {
        // Builds a right-to-left scrolling live danmaku tinted white with danmuTransparency as
        // alpha, sized by danmuSize; it returns without adding when the factory gives null or the
        // view was released in onDestroy.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || danmakuView == null) {
            return;
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder(danmu.getTxt());
        spannableString.setSpan(new ForegroundColorSpan(Color.argb(danmuTransparency, 255, 255, 255)), 0, danmu.getTxt().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        danmaku.text = spannableString;
        danmaku.padding = 5;
        danmaku.priority = 0;
        danmaku.isLive = true;
        danmaku.setTime(danmakuView.getCurrentTime() + 1000);
        // The 6000 ms base time is scaled by danmuSpeedFactor, so a factor of 0.6 leaves a danmaku
        // on screen for 3600 ms.
        Duration d = new Duration(6000);
        d.setFactor(danmuSpeedFactor);
        danmaku.setDuration(d);
        danmaku.textSize = danmuSize;
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = Color.BLACK;
        danmaku.borderColor = Color.TRANSPARENT;

        danmakuView.addDanmaku(danmaku);
    }


    @Override
    public void updateCDN(RoomInfoEntity.CdnsWithNameBean cdn) {
        // Stores the CDN used by later URL requests and shows its name; nothing here restarts
        // playback.
        mCDN = cdn;
        if (buttonCDN != null) {
            buttonCDN.setText(mCDN.getName());
        }
    }

    @Override
    public void updateRate(RoomInfoEntity.MultiratesBean rate) {
        mRate = rate;
        if (buttonRate != null) {
            buttonRate.setText(mRate.getName());
        }
    }

    @Override
    public void showLoading() {
        if (loading != null){
            loading.smoothToShow();
        }
    }

    @Override
    public void hideLoading() {
        if (loading != null){
            loading.smoothToHide();
        }
    }

    @Override
    public void enterFullScreen() {
        mFullScreen = true;
        buttonFullScreen.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_fullscreen_exit));

        MyViewUtils.fullScreenImmersive(getWindow().getDecorView());

        if (ijkVideoView != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ijkVideoView.getLayoutParams();
            params.dimensionRatio = null;
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            ijkVideoView.setLayoutParams(params);
        }
        if (danmakuView != null && showDanmu) {
            danmakuView.setVisibility(View.VISIBLE);
        }
        if (buttonSetting != null) {
            buttonSetting.setVisibility(View.VISIBLE);
        }
        if (buttonDanmuVisibility != null) {
            buttonDanmuVisibility.setVisibility(View.VISIBLE);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void quitFullScreen() {
        mFullScreen = false;
        buttonFullScreen.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_fullscreen));

        MyViewUtils.normalScreen(getWindow().getDecorView());

        if (ijkVideoView != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ijkVideoView.getLayoutParams();
            params.dimensionRatio = "16:9";
            params.topToTop = ConstraintLayout.LayoutParams.UNSET;
            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            ijkVideoView.setLayoutParams(params);
        }
        if (danmakuView != null) {
            danmakuView.setVisibility(View.GONE);
        }
        if (buttonSetting != null) {
            buttonSetting.setVisibility(View.GONE);
        }
        if (buttonDanmuVisibility != null) {
            buttonDanmuVisibility.setVisibility(View.GONE);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public void showHint() {
        final View hintView = getLayoutInflater().inflate(R.layout.popup_hint_live, null);
        Button button = hintView.findViewById(R.id.button_hint_positive);
        final PopupWindow hintpopup = new PopupWindow(hintView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        hintpopup.setTouchable(true);
        hintpopup.setOutsideTouchable(true);
        hintpopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        hintpopup.setAnimationStyle(R.style.hintpopupwindow_anim_style);
        hintpopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mFullScreen) {
                    enterFullScreen();
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintpopup.dismiss();
            }
        });
        // Negative half of the height difference between window and popup: a decor height of 1920
        // and a popup of 400 give −1520 / 2 = −760.
        int yoffset = -(MyViewUtils.getViewMeasuredHeight(getWindow().getDecorView()) - MyViewUtils.getViewMeasuredHeight(hintpopup.getContentView())) / 2;
        hintpopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL, 0, yoffset);


    }

    @Override
    public void hideHint() {

    }


    @Override
    public void updateCDNandRateInfo(final List<RoomInfoEntity.CdnsWithNameBean> cdnlist, final List<RoomInfoEntity.MultiratesBean> ratelist) {
        if (buttonCDN != null) {
            final PopupMenu cdnpopup = new PopupMenu(this, buttonCDN);
            for (RoomInfoEntity.CdnsWithNameBean cdn : cdnlist) {
                cdnpopup.getMenu().add(cdn.getName());
            }
            cdnpopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    for (RoomInfoEntity.CdnsWithNameBean cdn : cdnlist) {
                        // Matched by name, so with duplicate names the first bean in the list
                        // wins; a title with no match returns false.
                        if (cdn.getName().equals(item.getTitle())) {
                            getPresenter().onCDNChange(cdn);
                            return true;
                        }
                    }
                    return false;
                }
            });
            cdnpopup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    if (mFullScreen) {
                        enterFullScreen();
                    }
                }
            });
            buttonCDN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cdnpopup.show();

                }
            });

        }
        if (buttonRate != null) {
            final PopupMenu ratepopup = new PopupMenu(this, buttonRate);
            for (RoomInfoEntity.MultiratesBean rate : ratelist) {
                ratepopup.getMenu().add(rate.getName());
            }
            ratepopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    for (RoomInfoEntity.MultiratesBean rate : ratelist) {
                        if (rate.getName().equals(item.getTitle())) {
                            getPresenter().onRateChange(rate);
                            return true;
                        }
                    }
                    return false;
                }
            });
            ratepopup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    if (mFullScreen) {
                        enterFullScreen();
                    }
                }
            });

            buttonRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratepopup.show();

                }
            });
        }
        updateCDN(cdnlist.get(0));
        updateRate(ratelist.get(0));
        // A single rate gives "0"; two or more give "1", the value later sent to PlayBackService.
        if (ratelist.size() == 1) {
            minRate = "0";
        } else {
            minRate = "1";
        }
    }

    @Override
    public void setMediaCodec(boolean usingMediaCodec) {
        if (switchUsingMediaCodec != null) {
            switchUsingMediaCodec.setChecked(usingMediaCodec);
        }
        if (ijkVideoView != null) {
            Settings.setUsingMediaCodec(usingMediaCodec);
            Settings.setMediaCodecHandleResolutionChange(usingMediaCodec);
            if (ijkVideoView.isPlaying()) {
                preparePlay();
            }
        }
    }

    @Override
    public void showWifiDisConnectAlert() {
        new AlertDialog.Builder(this)
                .setTitle("警告")
                .setMessage("正在使用数据流量，是否继续")
                .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setNegativeButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        preparePlay();
                    }
                })
                .setNeutralButton("继续，不再提示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PreferenceHelper.putBoolean(PreferenceHelper.HIDE_DATA_NETWORK_HINT, true);
                        preparePlay();
                    }
                })
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mFullScreen) {
                            enterFullScreen();
                        }
                    }
                })
                .show();
    }

    @Override
    public void updateFollowInfo(boolean followed) {
        if (ownerFragment != null) {
            ownerFragment.updateFollowedInfo(followed);
        }
    }

    @Override
    public void onError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }


    //IMediaController
    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
    }

    @Override
    public void setAnchorView(View view) {
    }

    @Override
    public void show() {
        show(defaultDelay);
    }

    @Override
    public void hide() {
        mShowing = false;
        if (header != null) {
            header.setVisibility(View.GONE);
        }
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }


    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void show(int timeout) {
        if (hideSubscription != null) {
            hideSubscription.unsubscribe();
        }
        mShowing = true;

        if (header != null) {
            header.setVisibility(View.VISIBLE);
        }
        if (footer != null) {
            footer.setVisibility(View.VISIBLE);
        }
        hideSubscription = Observable.timer(timeout, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        hide();
                    }
                });
    }

    @Override
    public void showOnce(View view) {
    }


    @Override
    public void onBackPressed() {
        if (mFullScreen) {
            quitFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reports connectivity as (connected, wifi): Wi-Fi gives (true, true), mobile data (true,
     * false), neither (false, false). Wi-Fi is checked first, so it wins when both are up.
     */
    private BroadcastReceiver netWorkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetWorkUtils.isWifiConnect(getApplicationContext())) {
                getPresenter().onNetWorkChange(true, true);
            } else if (NetWorkUtils.isDataConnect(getApplicationContext())) {
                getPresenter().onNetWorkChange(true, false);
            } else {
                getPresenter().onNetWorkChange(false, false);
            }
        }
    };


}
