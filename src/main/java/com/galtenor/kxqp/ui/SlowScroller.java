/*
 * Scroller that setupGuide installs into the guide ViewPager by reflection, so every page change
 * animates over scrollDuration, 80 milliseconds, instead of the pager's own timing.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class SlowScroller extends Scroller {
	final HelloActivity activity;
    private int scrollDuration = 80;
    
    public SlowScroller(HelloActivity activity, Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.activity = activity;
    }

    // Both overloads ignore any requested duration and use the fixed one
    @Override
    public final void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
    @Override
    public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
    
}
