/*
 * Tests the level editor TestGameScreen in two ways. First, a level edited with keys and touches,
 * saved with LevelSaver and loaded back by LevelLoader, must match the edited one. Second, levels
 * and speed sent from the editor must reach AndroidTestGameScreen viewers through the relay on the
 * local server. Levels are compared as the text describe() builds after turning each ring for the
 * same time. Viewers push what they receive into BlockingQueues, so the test waits up to 10 s for
 * each item. The private assertSame overload compares LevelHandler contents, not identity.
 */
package com.dravefen.orbitals.test;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.dravefen.orbitals.GdxTestSupport;
import com.dravefen.orbitals.gameobjects.Orbital;
import com.dravefen.orbitals.gameobjects.Planet;
import com.dravefen.orbitals.gameworld.LevelHandler;
import com.dravefen.orbitals.helpers.LevelLoader;
import com.dravefen.orbitals.test.helpers.LevelSaver;
import com.dravefen.orbitals.test.screens.AndroidTestGameScreen;
import com.dravefen.orbitals.test.screens.TestGameScreen;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

/** The level editor: saving an edited level, and sending levels and speed to viewers. */
public class EditorTest {

    private static final TestOrbGame game = new TestOrbGame(false);

    @BeforeClass
    public static void boot() {
        GdxTestSupport.boot();
    }

    @Test
    public void anEditedLevelSavedReadsBackEqual() {
        TestGameScreen editor = new TestGameScreen(game);
        LevelHandler level = editor.getLevel();
        editor.onKeyDown(Input.Keys.INSERT);
        level.getOrbital(0).getPlanet(2).setPlanetAction('3', true); // as a level with blinking has it
        editor.onKeyDown(Input.Keys.P);
        // Each touch lands on the planet's current x and y, the same coordinates describe()
        // prints.
        touch(editor, level.getOrbital(1).getPlanet(0));
        editor.onKeyDown(Input.Keys.D);
        touch(editor, level.getOrbital(2).getPlanet(3));
        editor.onKeyDown(Input.Keys.A);
        touch(editor, level.getOrbital(0).getPlanet(1));

        FileHandle saved = new FileHandle("levels/saved-by-test.lvl");
        try {
            LevelSaver.saveFile(level, saved.name());
            LevelLoader loader = new LevelLoader(saved.path(), 1.25f);
            assertEquals(level.getSunStages(), loader.loadSunStages());
            ArrayList<Orbital> readBack = loader.loadOrbitals();
            // The edited rings are reset so both sides start turning from their reset state.
            // describe then turns each by 2.5, so differing speeds or directions show up as
            // different places, not only differing start places.
            for (Orbital o : level.getOrbitalArrayList())
                o.resetOrbital();
            assertEquals(describe(level.getOrbitalArrayList(), 2.5f), describe(readBack, 2.5f));
        } finally {
            // The saved file is deleted even when an assert fails.
            saved.delete();
        }
    }

    @Test
    public void levelsAndSpeedReachEveryViewerThroughTheRelay() throws Exception {
        // Each run starts its own server and stops it in finally.
        StandInServer server = StandInServer.start();
        try {
            BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
            viewer(received);
            assertEquals("polled", received.poll(10, TimeUnit.SECONDS)); // connected; no level kept yet
            TestGameScreen editor = new TestGameScreen(game);
            // Pressing PLUS is expected to send the current level to every viewer.
            editor.onKeyDown(Input.Keys.PLUS);
            assertSame(editor.getLevel(), received.poll(10, TimeUnit.SECONDS));
            editor.onKeyDown(Input.Keys.PAGE_UP);
            Object next = received.poll(10, TimeUnit.SECONDS);
            if (next instanceof LevelHandler) { // the relay read the poll after the level came: it answers with the kept level
                assertSame(editor.getLevel(), next);
                next = received.poll(10, TimeUnit.SECONDS);
            }
            // The speed arrives as a Float and must be 1.1 within 0.001.
            assertEquals(1.1f, (Float) next, 0.001f);

            // a viewer that connects later polls the kept level
            BlockingQueue<Object> late = new LinkedBlockingQueue<Object>();
            viewer(late);
            // The late viewer also polls on construction, and the kept level is its answer.
            assertEquals("polled", late.poll(10, TimeUnit.SECONDS));
            assertSame(editor.getLevel(), late.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }
    }

    private static void touch(TestGameScreen editor, Planet planet) {
        editor.onTouch(planet.x, planet.y);
    }

    /**
     * Constructing the viewer alone leads to pollNodeLevel, as the first "polled" in each test
     * shows. Its overrides queue a String for a poll, the LevelHandler for a level and a Float for
     * a speed, so the test tells items apart by type.
     */
    private static void viewer(BlockingQueue<Object> received) {
        new AndroidTestGameScreen(game) {
            @Override
            public void pollNodeLevel() {
                received.add("polled");
                // The queue entry is added before the real poll is sent, so "polled" always comes
                // ahead of the level that answers it.
                super.pollNodeLevel();
            }

            @Override
            public void onNewLevel(LevelHandler newLevel) {
                received.add(newLevel);
            }

            @Override
            public void setSpeedFactor(float speedFactor) {
                received.add(speedFactor);
            }
        };
    }

    /**
     * Sun stages and describe at time 0 must match. describe still calls update(0) on both levels.
     */
    private static void assertSame(LevelHandler sent, Object received) {
        LevelHandler level = (LevelHandler) received;
        assertEquals(sent.getSunStages(), level.getSunStages());
        assertEquals(describe(sent.getOrbitalArrayList(), 0), describe(level.getOrbitalArrayList(), 0));
    }

    /** Each ring's radius, and each planet's colour, blinking and place after turning for a time. */
    private static String describe(ArrayList<Orbital> orbitals, float time) {
        // update(time) changes each orbital, so describing a list twice turns it twice. Places are
        // rounded to one decimal, so small float differences from the saved text do not fail the
        // comparison.
        StringBuilder s = new StringBuilder();
        for (Orbital o : orbitals) {
            o.update(time);
            s.append(o.radius).append(':');
            for (Planet p : o.getPlanetArrayList())
                s.append(' ').append(p.getOriginalType()).append(p.getOriginalPlanetAction())
                        .append(String.format("(%.1f,%.1f)", p.x, p.y));
            s.append('\n');
        }
        return s.toString();
    }
}
