/*
 * Chooses the activity's theme from the night-mode preference before the window and views are
 * made.
 */
package xyz.zaldazo.mix.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import xyz.zaldazo.mix.R;
import xyz.zaldazo.mix.helper.PreferenceHelper;

/**
 * Applies the day or night theme from PreferenceHelper.NIGHT_MODE before the views are made.
 */
public class BaseThemeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before super.onCreate; a theme set later wouldn't reach the window and views
        // created there. A changed preference affects only activities created afterwards.
        setTheme(PreferenceHelper.getBoolean(PreferenceHelper.NIGHT_MODE, false)
                ? R.style.AppTheme_Night : R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }
}
