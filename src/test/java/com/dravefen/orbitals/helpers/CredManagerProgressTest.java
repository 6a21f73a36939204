/*
 * Checks the local progress CredManager keeps in preferences: a level's best speed and attempt
 * count surviving a reload, the last speed tick per level, the highest endless zaps, and that
 * resetProgress clears levels but leaves tutorials to resetTutorials. Preferences persist across
 * tests, so the tests that depend on them call resetProgress first.
 */
package com.dravefen.orbitals.helpers;

import com.dravefen.orbitals.GdxTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CredManagerProgressTest {

    @BeforeClass
    public static void boot() {
        GdxTestSupport.boot();
    }

    @Test
    public void aWinKeepsTheBestSpeedAndEveryGameCountsAnAttemptAcrossRuns() {
        CredManager.resetProgress();
        CredManager.recordLevelGame("id1", "alpha", 0, 1f, 10f, false);
        // A negative isLevelBeat means the level is not beaten; the lost game still counts toward
        // the four attempts.
        assertTrue(CredManager.isLevelBeat("alpha") < 0);
        CredManager.recordLevelGame("id2", "alpha", 2, 0.7f, 10f, true);
        CredManager.recordLevelGame("id3", "alpha", 2, 1f, 10f, true);
        // Wins at 0.7, 1 and 0.5 should keep 1, the highest, as the best speed.
        CredManager.recordLevelGame("id4", "alpha", 2, 0.5f, 10f, true);

        // load reads the stored preferences again, so the values checked next must have been
        // saved.
        CredManager.load();
        assertEquals(1f, CredManager.isLevelBeat("alpha"), 0);
        assertEquals(4, CredManager.getLevelAttempts("alpha"));
    }

    @Test
    public void theSpeedTickIsKeptPerLevel() {
        CredManager.resetProgress();
        // A level with no stored tick gives 0.
        assertEquals(0, CredManager.getLastLevelSpeed("alpha"));
        CredManager.setLastLevelSpeed("alpha", -4);
        assertEquals(-4, CredManager.getLastLevelSpeed("alpha"));
        assertEquals(0, CredManager.getLastLevelSpeed("beta"));
    }

    @Test
    public void endlessKeepsTheHighestZaps() {
        CredManager.recordEndlessGame("id1", "gamma", 7, 1f, 5f);
        // A lower later score of 3 leaves the 7 in place.
        CredManager.recordEndlessGame("id2", "gamma", 3, 1f, 5f);
        assertEquals(7, CredManager.getHighestZapPrefs().getInteger("gamma"));
    }

    @Test
    public void resetProgressClearsLevelsButNotTutorials() {
        CredManager.skipTutorials();
        CredManager.recordLevelGame("id1", "alpha", 2, 1f, 10f, true);
        CredManager.resetProgress();
        assertTrue(CredManager.isLevelBeat("alpha") < 0);
        assertEquals(0, CredManager.getLevelAttempts("alpha"));
        // skipTutorials marked tutorial3 as beaten, and resetProgress leaves it that way.
        assertFalse(CredManager.isLevelBeat("tutorial3") < 0);

        CredManager.resetTutorials();
        assertTrue(CredManager.isLevelBeat("tutorial1") < 0);
    }
}
