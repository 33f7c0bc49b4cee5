package android.support.v4.view.a;

/**
 * Stand-in: the element type whose field b m reads, declared so that m compiles.
 */
class a {
	Object b;
}
