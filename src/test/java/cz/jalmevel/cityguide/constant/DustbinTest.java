/*
 * Checks that Dustbin.fromString keeps input order, ignores case and repeated spaces, skips
 * unknown codes such as xx, and returns an empty list for null.
 */
package cz.jalmevel.cityguide.constant;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The cleaning screens read an item's waste bins from its DUSTBIN attribute's code string. */
public class DustbinTest {

	@Test
	public void fromStringReadsEachKnownCodeOnce() {
		assertEquals(Arrays.asList(Dustbin.SC, Dustbin.U, Dustbin.SB, Dustbin.K),
				Dustbin.fromString(" SC  u sb xx ko"));
		assertEquals(Arrays.asList(), Dustbin.fromString(null));
	}
}
