/*
 * A bottom tab view built in code: a vertical LinearLayout holding a 72 by 72 px icon over a 12 sp
 * label, filling the tab. Every setter stores its value and then reapplies setChecked with the
 * current state, so the setup calls may come in any order and the look always matches mChecked.
 */
package xyz.zaldazo.mix.ui.tabitem;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

/**
 * Bottom tab: an icon over a label, each with a checked and an unchecked look.
 */
public class SimpleTabItem extends BaseTabItem {
    private final ImageView mIcon;
    private final TextView mTitle;
    private int mDefaultDrawable;
    private int mCheckedDrawable;
    /**
     * These colors are used until setTextDefaultColor or setTextCheckedColor is called.
     */
    private int mDefaultTextColor = Color.GRAY;
    private int mCheckedTextColor = Color.BLACK;
    private boolean mChecked;

    public SimpleTabItem(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        mIcon = new ImageView(context);
        mTitle = new TextView(context);
        mTitle.setTextSize(12);
        layout.addView(mIcon, new LinearLayout.LayoutParams(72, 72));
        layout.addView(mTitle);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Call this before the tab is shown, because both drawables hold resource id 0 until then.
     */
    public void initialize(int drawable, int checkedDrawable, String title) {
        mDefaultDrawable = drawable;
        mCheckedDrawable = checkedDrawable;
        mTitle.setText(title);
        setChecked(mChecked);
    }

    public void setTextDefaultColor(int color) {
        mDefaultTextColor = color;
        setChecked(mChecked);
    }

    public void setTextCheckedColor(int color) {
        mCheckedTextColor = color;
        setChecked(mChecked);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        mIcon.setImageResource(checked ? mCheckedDrawable : mDefaultDrawable);
        mTitle.setTextColor(checked ? mCheckedTextColor : mDefaultTextColor);
    }
}
