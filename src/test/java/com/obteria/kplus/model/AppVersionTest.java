/*
 * Tests that AppVersion compares dotted versions part by part as integers, treats missing parts as
 * zero, and rejects anything that is not purely dotted numbers.
 */
package com.obteria.kplus.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The version rule behind the forced upgrade: dotted parts compared as numbers. */
public class AppVersionTest {

    @Test
    public void comparesPartsAsNumbersAndMissingPartsAsZero() {
        // As numbers, 10 beats 9 in the second part, while a text comparison would put "11.10"
        // first.
        assertTrue(new AppVersion("11.10.0").compareTo(new AppVersion("11.9.99")) > 0);
        // The second part decides, 3 against 4, so 101 in the third part never counts.
        assertTrue(new AppVersion("11.3.101").compareTo(new AppVersion("11.4")) < 0);
        assertEquals(0, new AppVersion("11.3").compareTo(new AppVersion("11.3.0")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAVersionThatIsNotDotted() {
        // The "-beta" suffix makes the last part non-numeric, and the constructor throws.
        new AppVersion("11.3-beta");
    }
}
