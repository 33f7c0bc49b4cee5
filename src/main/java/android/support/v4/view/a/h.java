package android.support.v4.view.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: the static methods that m delegates to, declared so that m compiles; they do nothing,
 * and c finds no elements.
 */
class h {
	static boolean b() {
		return false;
	}

	static List c() {
		return new ArrayList();
	}

	static void a() {
	}
}
