package android.support.v4.view.a;

import java.util.List;

/**
 * Stand-in: the interface that m implements, declared with only the methods m overrides so that m
 * compiles. Nothing in the app creates m.
 */
interface r {
	boolean a();

	List b();

	Object c();
}
