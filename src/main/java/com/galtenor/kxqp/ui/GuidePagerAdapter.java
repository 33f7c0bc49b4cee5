/*
 * Serves the guide pages already inflated in activity.pageViews to the ViewPager, adding and
 * removing those same View objects. Because instantiateItem returns the page view itself,
 * isViewFromObject only needs an identity check. On the last page it finds the enter_main_activity
 * view, sets its background and attaches the activity's enterClickListener, which leaves the
 * guide.
 */
package com.galtenor.kxqp.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

final class GuidePagerAdapter extends PagerAdapter {

	final HelloActivity activity;
	
	GuidePagerAdapter(HelloActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return activity.pageViews.size();
	}

	@Override
	public final int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public final Object instantiateItem(View viewgroup, int position) {
		((ViewPager) viewgroup).addView((View)activity.pageViews.get(position));
        // pageCount also sets how many pages setupGuide inflates, so this is the last index of
        // pageViews.
        if (position == HelloActivity.pageCount - 1) {
            // The view is looked up by resource name at run time, searching the pager after the
            // last page has just been added to it.
            final TextView tv = (TextView)viewgroup.findViewById(activity.appContext.getResources().getIdentifier("enter_main_activity", "id", activity.appContext.getPackageName()));
            HelloActivity.setBackgroundRes(tv, activity.appContext.getResources().getIdentifier("launch_now_bg", "drawable", activity.appContext.getPackageName()), activity.appContext.getResources());
            tv.setOnClickListener(activity.enterClickListener);
        }
        return activity.pageViews.get(position);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public final void destroyItem(View viewgroup, int position, Object object) {
		((ViewPager)viewgroup).removeView((View)activity.pageViews.get(position));
	}
}
