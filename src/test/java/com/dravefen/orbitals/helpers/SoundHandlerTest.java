/*
 * Checks SoundHandler's static music and effects volumes: stepping them stays within 0 to 10, and
 * load() reads back the values last set. Both tests share this static state, so each first drives
 * the volumes to a known end instead of relying on test order.
 */
package com.dravefen.orbitals.helpers;

import com.dravefen.orbitals.GdxTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SoundHandlerTest {

    @BeforeClass
    public static void boot() {
        GdxTestSupport.boot();
    }

    @Test
    public void volumesStayWithinZeroToTen() {
        // Twelve steps are more than the ten the range allows, so both the upper and lower bounds
        // are actually hit.
        for (int i = 0; i < 12; i++) {
            SoundHandler.increaseMusicVol();
            SoundHandler.increaseFXvol();
        }
        assertEquals(10, SoundHandler.musicVol);
        assertEquals(10, SoundHandler.fxVol);
        for (int i = 0; i < 12; i++) {
            SoundHandler.decreaseMusicVolume();
            SoundHandler.decreaseFXvol();
        }
        assertEquals(0, SoundHandler.musicVol);
        assertEquals(0, SoundHandler.fxVol);
    }

    @Test
    public void volumesAreKeptAcrossRuns() {
        // Ten steps pin music at 0 and effects at 10 whatever was left before. Music then goes 0 →
        // 2 and effects 10 → 9, and load() must give these back, so each step has to have been
        // saved.
        for (int i = 0; i < 10; i++) {
            SoundHandler.decreaseMusicVolume();
            SoundHandler.increaseFXvol();
        }
        SoundHandler.increaseMusicVol();
        SoundHandler.increaseMusicVol();
        SoundHandler.decreaseFXvol();

        SoundHandler.load();
        assertEquals(2, SoundHandler.musicVol);
        assertEquals(9, SoundHandler.fxVol);
    }
}
