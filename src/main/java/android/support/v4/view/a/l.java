package android.support.v4.view.a;

/**
 * Stand-in: the outer object that m stores and never reads, declared so that m compiles.
 */
class l {
}
