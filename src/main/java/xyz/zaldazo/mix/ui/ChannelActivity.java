/*
 * Hosts one ChannelFragment for a single channel, taking the screen title from the intent's
 * catename extra and passing the cateid extra on as the fragment's argument.
 */
package xyz.zaldazo.mix.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import xyz.zaldazo.mix.R;

/**
 * The rooms of one tag: extras "cateid" and "catename" (the title).
 */
public class ChannelActivity extends BaseThemeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_channel));
        setTitle(getIntent().getStringExtra("catename"));

        // This runs only on a first creation. After a restore, the fragment manager re-adds the
        // saved fragment itself, and adding another here would stack a second list in the frame.
        if (savedInstanceState == null) {
            ChannelFragment fragment = new ChannelFragment();
            Bundle b = new Bundle();
            b.putString("cateid", getIntent().getStringExtra("cateid"));
            fragment.setArguments(b);
            getSupportFragmentManager().beginTransaction().add(R.id.framelayout_channel, fragment).commit();
        }
    }
}
