/*
 * Static helpers that switch a view's system bars between sticky immersive full screen and normal,
 * and measure a view's unconstrained height.
 */
package xyz.zaldazo.mix.Utils;

import android.view.View;

public class MyViewUtils {
    /**
     * Hides the status and navigation bars until the user swipes them back.
     */
    public static void fullScreenImmersive(View view) {
        // The LAYOUT flags keep content laid out as if the bars were gone, so the layout doesn't
        // shift when the bars slide back over it.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void normalScreen(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * The view's height when measured without limits.
     */
    public static int getViewMeasuredHeight(View view) {
        // Both specs are UNSPECIFIED with size 0, so the view reports the height it wants; this
        // overwrites its stored measured size until the next layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
