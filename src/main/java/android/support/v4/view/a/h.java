package android.support.v4.view.a;

/**
 * Stand-in: the static methods that m delegates to, declared so that m compiles; they do nothing.
 */
class h {
	static boolean b() {
		return false;
	}

	static void c() {
	}

	static void a() {
	}
}
