/*
 * Hosts the main screen: a toolbar with an options menu, a ViewPager filled by MainTabAdapter, and
 * a bottom tab bar of three items bound to that pager. Page selection comes from the tab bar and
 * the pager together, once both are linked in initView. Each onStart rebuilds the menu, and
 * onPrepareOptionsMenu then shows the saved nickname on the login item once PreferenceHelper holds
 * one. The search and login items open SearchActivity and UserActivity, and any other item goes to
 * the superclass.
 */
package xyz.zaldazo.mix.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageBottomTabLayout;
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

import xyz.zaldazo.mix.R;
import xyz.zaldazo.mix.helper.PreferenceHelper;
import xyz.zaldazo.mix.ui.adapter.MainTabAdapter;
import xyz.zaldazo.mix.ui.tabitem.SimpleTabItem;

public class MainActivity extends BaseThemeActivity {
    private CoordinatorLayout coordinatorLayout;
    private ViewPager mViewPager;
    private PageBottomTabLayout mBottomTab;
    private NavigationController mNavigationController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initView must run after setContentView, because every view it wires is looked up by id
        // in activity_main.
        initView();
    }

    /*
    * Refresh the options menu every time the activity becomes visible,
    * so the action items are up to date.
    * */
    @Override
    protected void onStart() {
        super.onStart();
        invalidateOptionsMenu();
    }

    void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        // Making the toolbar the support action bar is what lets onCreateOptionsMenu place
        // menu_main's items in it.
        setSupportActionBar(toolbar);

        coordinatorLayout = findViewById(R.id.content_main);

        // View Pager
        mViewPager = findViewById(R.id.viewpager_main);
        mViewPager.setOffscreenPageLimit(2);//设置预加载: 当前视图左右各两页
        mViewPager.setAdapter(new MainTabAdapter(getSupportFragmentManager(), true));

        mBottomTab = findViewById(R.id.bottomtab_main);

        mNavigationController = mBottomTab.custom()
                .addItem(newItem(R.drawable.ic_home, R.drawable.ic_home_checked, "主页"))
                .addItem(newItem(R.drawable.ic_cate, R.drawable.ic_cate_checked, "分类"))
                .addItem(newItem(R.drawable.ic_favorite, R.drawable.ic_favorite_checked, "关注"))
                .build();

        // Linking happens after the pager has its adapter, so the built tabs are tied to existing
        // pages and the tab order must follow the adapter's page order.
        mNavigationController.setupWithViewPager(mViewPager);
    }

    /**
     * Counts clicks that land less than 1000 ms after the previous one, and a longer gap resets
     * the count to 0. On reaching 5 the count is set back to 0. For example, a first click
     * followed by five quick clicks raises the count 1, 2, 3, 4, 5, and the fifth quick click
     * resets it.
     */
    private class DebugListener implements View.OnClickListener {
        int clicktime = 0;
        long lastclick = 0;

        @Override
        public void onClick(View v) {
            // The time you click the tag
            long t = System.currentTimeMillis();
            if (t - lastclick < 1000) {
                ++clicktime;
            } else {
                clicktime = 0;
            }
            if (clicktime == 5) {
                clicktime = 0;
            }
            lastclick = t;
        }
    }

    /**
     * Builds one bottom tab from an unchecked icon, a checked icon and a label. The label is gray
     * when the tab is unselected and takes the theme's colorPrimary when it is selected.
     */
    private BaseTabItem newItem(int drawable, int checkedDrawable, String text) {
        SimpleTabItem itemView = new SimpleTabItem(this);
        itemView.initialize(drawable, checkedDrawable, text);
        itemView.setTextDefaultColor(Color.GRAY);
        itemView.setTextCheckedColor(getResources().getColor(R.color.colorPrimary));
        return itemView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Sync nickname
        String nickname = PreferenceHelper.getString(PreferenceHelper.USER_NICKNAME, null);
        // Until a nickname is saved, the login item keeps its title and icon from the menu XML.
        // After that it shows the nickname as text and drops the icon, so a login made in
        // UserActivity appears when this screen starts again.
        if (nickname != null) {
            menu.findItem(R.id.action_button_login).setTitle(nickname);
            menu.findItem(R.id.action_button_login).setIcon(null);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean returnValue = true;

        // Both cases share one Intent and change only its target class.
        Intent intent = new Intent();
        int id = item.getItemId();
        switch (id) {
            case R.id.action_button_search:
                    intent.setClass(this, SearchActivity.class);
                    startActivity(intent);
                break;
            case R.id.action_button_login:
                    intent.setClass(this, UserActivity.class);
                    startActivity(intent);
                break;
            default:
                // Unhandled ids return the superclass's result instead of true.
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }
}
