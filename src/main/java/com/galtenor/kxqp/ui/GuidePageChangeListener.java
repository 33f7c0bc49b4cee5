/*
 * Keeps the page dots in step with the guide pager: when a page is selected, its dot gets
 * dotDrawables[0] (the selected look) and every other dot gets dotDrawables[1].
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;

final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

	final HelloActivity activity;
	
	GuidePageChangeListener(HelloActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageSelected(int newPos) {
		activity.appContext.getSharedPreferences("hello", (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? Context.MODE_PRIVATE
				: Context.MODE_MULTI_PROCESS);
        // dotViews has one entry per page, so newPos indexes it directly; with 3 pages and newPos
        // 2, dot 2 becomes selected and dots 0 and 1 show the default look.
        HelloActivity.setBackgroundDrawable(activity.dotViews[newPos], (Drawable)activity.dotDrawables.get(0));
        for (int i = 0; i < activity.dotViews.length; ++i) {
            if (newPos != i) {
                HelloActivity.setBackgroundDrawable(activity.dotViews[i], (Drawable)activity.dotDrawables.get(1));
            }
        }
	}

}
