/*
 * Sets up process-wide state when the app starts, before any activity exists: PreferenceHelper
 * first, because BaseThemeActivity reads it in onCreate, then Fresco.
 */
package xyz.zaldazo.mix;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import xyz.zaldazo.mix.helper.PreferenceHelper;

public class MixApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceHelper.init(this);
        initFresco();
    }

    protected void initFresco() {
        Fresco.initialize(this);
    }
}
