package android.support.v4.view;

/**
 * The short name under which the app's code knows the support library's
 * ViewPager.OnPageChangeListener: each real method hands on to its short one.
 */
public interface ap extends ViewPager.OnPageChangeListener {

	void a(int position, float positionOffset);

	void a(int position);

	void b(int state);

	@Override
	default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		a(position, positionOffset);
	}

	@Override
	default void onPageSelected(int position) {
		a(position);
	}

	@Override
	default void onPageScrollStateChanged(int state) {
		b(state);
	}
}
