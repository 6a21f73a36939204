/*
 * Plays whole games through LevelHandler from level files, either shipped tutorials or a level
 * written to a temporary file, and checks link index, game state, sun colour stage and planet
 * types. Each test builds a fresh handler through load or loadGameWorld, so no state carries over
 * between games. shoot always starts at (360, 1000), and aimAt turns the offset from the active
 * anchor to a target into a drag for shoot. Moving levels keep turning during the short updates
 * inside each shot, so fixed offsets are used only on tutorials 1 and 3.
 */
package com.dravefen.orbitals.gameworld;

import com.badlogic.gdx.files.FileHandle;
import com.dravefen.orbitals.GdxTestSupport;
import com.dravefen.orbitals.gameobjects.Planet;
import com.dravefen.orbitals.gameworld.LevelHandler.GameMode;
import com.dravefen.orbitals.gameworld.LevelHandler.GameState;
import com.dravefen.orbitals.helpers.LevelList;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * Plays the shipped tutorial levels the way the game does: a touch in the target box, a drag and
 * a release. Tutorials 1 and 3 stand still, so each drag offset always reaches the same planet.
 */
public class LevelHandlerTest {

    @BeforeClass
    public static void boot() {
        GdxTestSupport.boot();
    }

    private static LevelHandler load(String file) {
        LevelHandler level = new LevelHandler();
        // A FileHandle made from a bare path is read relative to the working folder; LEVELMODE is
        // the mode used for every shipped level here.
        level.loadGameWorld(new FileHandle("levels/" + file + ".lvl"), GameMode.LEVELMODE);
        return level;
    }

    private static void shoot(LevelHandler level, float dx, float dy) {
        level.onTouch(360, 1000);
        level.onDrag(360 + dx, 1000 + dy);
        // One 0.02 s update after the drag and another after the release, so every shot also
        // advances the game by 0.04 s in all.
        level.update(0.02f);
        level.onRelease(360 + dx, 1000 + dy);
        level.update(0.02f);
    }

    private static void aimAt(LevelHandler level, Planet target) {
        // The offset is measured before the shot's own updates run, from the anchor planet of
        // whichever link is active at that moment.
        Planet anchor = level.getLinkLine(level.getActiveLinkIndex()).getAnchorPlanet();
        shoot(level, target.x - anchor.x, target.y - anchor.y);
    }

    @Test
    public void aReleaseLinksItsColourPassesGapsAndLosesOnAnotherColour() {
        LevelHandler level = load("tutorials/tutorial3");
        // The first link, 150 to the left, moves the active link index from 0 to 1.
        shoot(level, -150, 0);
        assertEquals(1, level.getActiveLinkIndex());
        // straight on through the gap of orbital 1 onto orbital 2
        shoot(level, -150, 0);
        assertEquals(2, level.getActiveLinkIndex());
        assertTrue(level.getOrbital(2).getPlanetArrayList().contains(level.getLinkLine(1).getLinkedPlanet()));
        assertEquals(GameState.RUNNING, level.getCurrentState());

        // In tutorial 1 a shot 150 to the right meets a yellow planet, which ends the game without
        // a sun loss.
        level = load("tutorials/tutorial1");
        shoot(level, 150, 0);
        assertEquals(GameState.GAMEOVER, level.getCurrentState());
        assertFalse(level.isSunLoss());
        assertEquals(Planet.PlanetType.YELLOW, level.getLinkLine(0).getLinkedPlanet().getType());
    }

    @Test
    public void aLineAcrossItsOwnOrbitalIsRefused() {
        LevelHandler level = load("tutorials/tutorial3");
        shoot(level, -150, 0);
        // from the left of orbital 0 down-right, across its planet at the bottom
        shoot(level, 150, 150);
        // A refused line neither loses nor advances: the state stays RUNNING and the index stays
        // at 1, while planet 4 is recorded as the one touched on the anchor orbital.
        assertEquals(GameState.RUNNING, level.getCurrentState());
        assertEquals(1, level.getActiveLinkIndex());
        assertEquals(Arrays.asList(4), level.getAnchorOrbitalPlanetsTouched());
        assertTrue(level.isAnchorOrbitalTouched());
        // after a pass through orbital 1 the anchor sits on orbital 2: right across it, and the sun
        shoot(level, -150, 0);
        shoot(level, 150, 0);
        assertEquals(GameState.RUNNING, level.getCurrentState());
        assertEquals(2, level.getActiveLinkIndex());
        // The touched list now holds only planet 0, not 4 and 0, so it starts over for each anchor
        // orbital.
        assertEquals(Arrays.asList(0), level.getAnchorOrbitalPlanetsTouched());
    }

    @Test
    public void aFinishedLineSweptAcrossTheSunLoses() {
        // orbitals 0 and 1 turn opposite ways
        LevelHandler level = load("tutorials/tutorial2");
        // Two links, to orbital 0's planet 0 and then orbital 1's planet 10, each measured from
        // the anchor as it stands before that shot.
        aimAt(level, level.getOrbital(0).getPlanet(0));
        aimAt(level, level.getOrbital(1).getPlanet(10));
        assertEquals(2, level.getActiveLinkIndex());
        // At most 400 updates of 0.05 s, 20 s of game time, stopping at the first frame that
        // leaves RUNNING.
        for (int i = 0; i < 400 && level.getCurrentState() == GameState.RUNNING; i++) {
            level.update(0.05f);
        }
        assertEquals(GameState.GAMEOVER, level.getCurrentState());
        assertTrue(level.isSunLoss());
    }

    @Test
    public void aRatedLevelEndsOnceWhenTwoFinishedLinesSweepAcrossTheSunInOneFrame() throws Exception {
        // one sun colour, so its loss ends the game; only orbital 1 turns (90 degrees a second)
        File file = File.createTempFile("rated", ".lvl");
        file.deleteOnExit();
        // Four orbitals of radius 100, 160, 220 and 280, each holding one green planet; the 90.0
        // on orbital 1 is its turn rate.
        Files.write(file.toPath(), ("sun g\n"
                + "orbital 100 1 g 0 0.0 0 |\n"
                + "orbital 160 1 g 0 90.0 0 |\n"
                + "orbital 220 1 g 0 0.0 0 |\n"
                + "orbital 280 1 g 0 0.0 0 |\n").getBytes("UTF-8"));
        LevelHandler level = new LevelHandler();
        level.loadGameWorld(new FileHandle(file), GameMode.RATEDMODE);
        // Links planet 0 of orbitals 0, 1 and 2 in turn, leaving two finished lines that both end
        // on orbital 1's planet.
        for (int o = 0; o < 3; o++) aimAt(level, level.getOrbital(o).getPlanet(0));
        assertEquals(3, level.getActiveLinkIndex());
        assertEquals(GameState.RUNNING, level.getCurrentState());
        // orbital 1's planet turns to the far side of the sun, and both lines through it cross the sun
        level.update((180 - level.getOrbital(1).getPlanet(0).getActualLocation()) / 90f);
        assertEquals(GameState.GAMEOVER, level.getCurrentState());
        // Two lines crossed the sun, yet the result is expected to be 2.
        assertEquals(2, level.getStageResult());
    }

    @Test
    public void linkingEveryOrbitalPopsTheColourAndTheLastColourBeatsTheLevel() {
        LevelHandler level = load("tutorials/tutorial1");
        Planet firstBlue = level.getOrbital(0).getPlanet(1);
        // Three identical shots, 150 right and 150 down, link all three orbitals in the first
        // colour and pop it: stage 1, a red sun, the blue planets turned NULL, and linking starts
        // over at index 0.
        for (int i = 0; i < 3; i++) shoot(level, 150, 150);
        assertEquals(1, level.getColorStage());
        assertEquals(Planet.PlanetType.RED, level.getSun().getType());
        assertEquals(Planet.PlanetType.NULL, firstBlue.getType());
        assertEquals(0, level.getActiveLinkIndex());

        // Nine more fixed shots, which only work because tutorial 1 stands still, finish the
        // remaining colours and beat the level.
        shoot(level, -25, -200);
        shoot(level, -35, -200);
        shoot(level, -35, -200);
        shoot(level, -150, 5);
        shoot(level, -150, 0);
        shoot(level, -150, 0);
        for (int i = 0; i < 3; i++) shoot(level, 150, 0);
        assertEquals(GameState.LEVELBEAT, level.getCurrentState());

        // resetLevel brings popped planets back to their colour.
        level.resetLevel();
        assertEquals(Planet.PlanetType.BLUE, firstBlue.getType());
    }

    @Test
    public void everyLevelAndTutorialLoadsWithEachSunColourOnEveryOrbital() {
        // A copy, so adding the tutorials leaves LevelList.levelNames unchanged.
        ArrayList<String> files = new ArrayList<String>(LevelList.levelNames);
        files.addAll(Arrays.asList("tutorials/tutorial1", "tutorials/tutorial2", "tutorials/tutorial3"));
        // 96 listed levels plus the 3 tutorials.
        assertEquals(99, files.size());
        for (String file : files) {
            LevelHandler level = load(file);
            assertTrue(file, level.getNumberOfOrbitals() > 0);
            for (Planet.PlanetType colour : level.getSunStages()) {
                for (int o = 0; o < level.getNumberOfOrbitals(); o++) {
                    boolean found = false;
                    // Uses the original type rather than the current one and scans every planet,
                    // with no early exit.
                    for (Planet p : level.getOrbital(o).getPlanetArrayList()) found |= p.getOriginalType() == colour;
                    assertTrue(file + " orbital " + o + " lacks " + colour, found);
                }
            }
        }
    }
}
