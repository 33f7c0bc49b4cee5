package android.support.v4.view;

import android.view.View;

/**
 * The short name under which the app's code knows the support library's PagerAdapter: each real
 * method hands on to its short one.
 */
public abstract class b extends PagerAdapter {

	public abstract int a();

	public int a(Object object) {
		return super.getItemPosition(object);
	}

	public abstract Object a(View container, int position);

	public abstract boolean a(View view, Object object);

	public abstract void b(View container, int position);

	@Override
	public int getCount() {
		return a();
	}

	@Override
	public int getItemPosition(Object object) {
		return a(object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		return a(container, position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return a(view, object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		b(container, position);
	}
}
