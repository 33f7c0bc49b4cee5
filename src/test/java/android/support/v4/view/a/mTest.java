/*
 * Checks that b on an m built from a new l and h returns an empty list.
 */
package android.support.v4.view.a;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class mTest {
	@Test
	public void bReturnsTheListInsteadOfThrowing() {
		assertTrue(new m(new l(), new h()).b().isEmpty());
	}
}
