/*
 * Boots headless libGDX once, then checks that a single adCheck on a new OrbGame runs the ad
 * callback given to its constructor exactly once.
 */
package com.dravefen.orbitals;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OrbGameTest {

    @BeforeClass
    public static void boot() {
        GdxTestSupport.boot();
    }

    @Test
    public void adCheckShowsAnAdToAPlayerWithoutDeluxe() {
        int[] shown = {0};
        OrbGame game = new OrbGame(() -> shown[0]++);
        game.adCheck();
        assertEquals(1, shown[0]);
    }
}
