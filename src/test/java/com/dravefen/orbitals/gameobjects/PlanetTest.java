/*
 * Checks a blinking planet across frames: a frame that ends exactly on the end of the shown second
 * hides it, the next whole second shows it, and replacing the blink shows a hidden planet at once
 * and keeps it shown.
 */
package com.dravefen.orbitals.gameobjects;

import com.dravefen.orbitals.GdxTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Blinking as a level file sets it: action '1' shows the planet for a second and hides it (NULL)
 * for the next, over and over.
 */
public class PlanetTest {

    @BeforeClass
    public static void boot() {
        GdxTestSupport.boot();
    }

    private static Planet blinking() {
        Planet planet = new Planet(0, 16, Planet.PlanetType.BLUE);
        planet.setPlanetAction('1', true);
        return planet;
    }

    @Test
    public void aFrameEndingExactlyOnTheShownSecondHidesThePlanetAndTheBlinkGoesOn() {
        Planet planet = blinking();
        // One 1 s frame lands right on the boundary, which counts as already hidden.
        planet.update(1f, 360, 450, 0, 100);
        assertEquals(Planet.PlanetType.NULL, planet.getType());
        planet.update(1f, 360, 450, 0, 100);
        assertEquals(Planet.PlanetType.BLUE, planet.getType());
    }

    @Test
    public void aPlanetHiddenByItsBlinkShowsAgainWhenItsBlinkingIsReplaced() {
        Planet planet = blinking();
        // 1.5 s is halfway through the hidden second.
        planet.update(1.5f, 360, 450, 0, 100);
        assertEquals(Planet.PlanetType.NULL, planet.getType());
        // The planet is expected back to BLUE here, before any update runs.
        planet.setPlanetAction('0', false);
        assertEquals(Planet.PlanetType.BLUE, planet.getType());
        planet.update(1f, 360, 450, 0, 100);
        assertEquals(Planet.PlanetType.BLUE, planet.getType());
    }
}
