/*
 * A text view that draws a count as a white, centred badge and stays GONE until setBadgeCount gets
 * a nonzero count. setTargetView moves it over the top end corner of another view by wrapping that
 * view in a new frame.
 */
package com.dordara.shoporder.Widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordara.shoporder.R;

/**
 * A count badge over the top corner of its target view, hidden at 0.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setBackgroundResource(R.color.badge);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
    }

    /**
     * Target must already sit in a ViewGroup parent. The frame takes the target's place at the
     * same index and with its layout params, so the surrounding layout is unchanged. The target
     * then fills the frame, and the badge is added last so it draws on top.
     */
    public void setTargetView(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        // The target has to leave its parent before the frame can adopt it, because a view may
        // have only one parent.
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, target.getLayoutParams());
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // Any nonzero count shows, negatives included. A count of 0 hides the badge without
        // keeping its space, because GONE removes it from layout.
        setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }
}
