/*
 * Base activity that owns one presenter for its whole life: it is created in onCreate and stopped
 * in onDestroy.
 */
package xyz.zaldazo.mix.mvp.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import xyz.zaldazo.mix.ui.BaseThemeActivity;

/**
 * Creates the presenter in onCreate and stops it when the activity is destroyed, so a presenter
 * outlives onStop/onRestart.
 */
public abstract class BaseActivity<P extends BasePresenter> extends BaseThemeActivity {
    private P mPresenter;

    protected abstract P createPresenter();

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Made before super.onCreate, so the presenter already exists while the theme is applied
        // and the views are created.
        mPresenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends every subscription the presenter started; results from its requests are not
        // delivered after destruction.
        mPresenter.onStop();
    }
}
