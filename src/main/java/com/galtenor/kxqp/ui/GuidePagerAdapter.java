package com.galtenor.kxqp.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

final class GuidePagerAdapter extends android.support.v4.view.b {

	final HelloActivity activity;
	
	GuidePagerAdapter(HelloActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final int a() {
		// The count follows pageViews, which setupGuide fills with pageCount pre-inflated pages.
		return activity.pageViews.size();
	}

	@Override
	public final int a(Object object) {
		return super.a(object);
	}

	@Override
	public final Object a(View viewgroup, int position) {
		((ViewPager) viewgroup).addView((View)activity.pageViews.get(position));
        // Only the last page carries the enter button, which gets its background and the click
        // listener.
        if (position == HelloActivity.pageCount - 1) {
            final TextView tv = (TextView)viewgroup.findViewById(activity.appContext.getResources().getIdentifier("enter_main_activity", "id", activity.appContext.getPackageName()));
            HelloActivity.setBackgroundRes((View)tv, activity.appContext.getResources().getIdentifier("launch_now_bg", "drawable", activity.appContext.getPackageName()), activity.appContext.getResources());
            tv.setOnClickListener(activity.enterClickListener);
        }
        // Returns the page view itself as its key, which the identity check below relies on.
        return activity.pageViews.get(position);
	}

	@Override
	public final boolean a(View view, Object object) {
		return view == object;
	}

	@Override
	public final void b(View viewgroup, int position) {
		((ViewPager)viewgroup).removeView((View)activity.pageViews.get(position));
	}
}
