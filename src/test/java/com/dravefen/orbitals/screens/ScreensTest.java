/*
 * Drives several screens headless with one shared OrbGame. It checks how LeagueLevelScreen builds
 * its table from CredManager's level records, which processor holds the input around the tutorial
 * dialog and the rated lobby, and that hiding a screen deletes the shader programs it made.
 * Gdx.input is replaced by a proxy that remembers the processor last set, so tests can compare it
 * with a screen's own stage or multiplexer. Private fields are reached by reflection through
 * field(), and some tests put static CredManager state back in finally blocks.
 */
package com.dravefen.orbitals.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dravefen.orbitals.GdxTestSupport;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.helpers.CredManager;
import com.dravefen.orbitals.helpers.LevelList;
import com.dravefen.orbitals.helpers.RatedSocketHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The game's screens, run headless with no server: records, dialogs, input and release. */
public class ScreensTest {

    private static final OrbGame game = new OrbGame(() -> { });
    private static Input mockInput;
    private static InputProcessor processor;

    @BeforeClass
    public static void boot() {
        GdxTestSupport.boot();
        // the headless input drops its processor: keep it, to see where input goes
        mockInput = Gdx.input;
        // Calls other than the processor pair get typed defaults, because a proxy that returns
        // null for a primitive return type throws NullPointerException.
        Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class[]{Input.class}, (proxy, method, args) -> {
            if (method.getName().equals("setInputProcessor"))
                processor = (InputProcessor) args[0];
            if (method.getName().equals("getInputProcessor"))
                return processor;
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == long.class) return 0L;
            if (type == float.class) return 0f;
            return null;
        });
    }

    @AfterClass
    public static void restore() {
        Gdx.input = mockInput;
    }

    @Test
    public void leagueLevelsListEveryRecordThatHasPointsAndBest() throws Exception {
        LeagueLevelScreen screen = new LeagueLevelScreen(game, 1);
        // Record a has no points, while b and c have 5 and 9.
        String a = LevelList.levelNames.get(0), b = LevelList.levelNames.get(1), c = LevelList.levelNames.get(2);
        JSONArray records = new JSONArray()
                .put(new JSONObject().put("level", a).put("best", 3))
                .put(new JSONObject().put("level", b).put("points", 5).put("best", 2))
                .put(new JSONObject().put("level", c).put("points", 9).put("best", 4));
        // The screen reads these statics on render once the flag is set.
        field(CredManager.class, "levRecordsJSONArray").set(null, records);
        field(CredManager.class, "levRecordsArrayFlag").set(null, true);
        screen.render(0.02f);

        // five cells a row, lowest points first, the level's name in the second cell
        Table table = (Table) ((ScrollPane) field(LeagueLevelScreen.class, "scrollPane").get(screen)).getActor();
        // Ten cells are two rows of five, so record a, which has no points, gets no row. Row one
        // is b (5 points) and row two is c (9), and cells 1 and 6 are the second cell of each row.
        assertEquals(10, table.getCells().size);
        assertEquals(b, ((Label) table.getCells().get(1).getActor()).getText().toString());
        assertEquals(c, ((Label) table.getCells().get(6).getActor()).getText().toString());
    }

    @Test
    public void tutorialDialogHandsTheInputBackToTheSplashOnceDecided() throws Exception {
        field(CredManager.class, "userDeluxe").set(null, true); // the dialog asks Deluxe players alone
        try {
            // Tutorials are reset so the splash screen asks the tutorial question again when going
            // to the level menu.
            CredManager.resetTutorials();
            SplashScreen splash = new SplashScreen(game);
            splash.goToLevelMenu();
            splash.render(0.02f);
            Object dialog = field(SplashScreen.class, "tutorialDialogBox").get(splash);
            assertSame(field(dialog.getClass(), "multiplexer").get(dialog), processor);

            // decisionSelected is private, so it is invoked by reflection, answering true. The
            // input is checked only after one more frame.
            Method decide = dialog.getClass().getDeclaredMethod("decisionSelected", boolean.class);
            decide.setAccessible(true);
            decide.invoke(dialog, true);
            splash.render(0.02f);
            assertSame(field(SplashScreen.class, "stage").get(splash), processor);
        } finally {
            field(CredManager.class, "userDeluxe").set(null, false);
        }
    }

    @Test
    public void ratedLobbyTakesTheInputBackAfterAGameWhileDisconnected() throws Exception {
        // The current verified state is saved and set back in finally, since it is static and
        // other tests read it.
        CredManager.VerifiedState state = CredManager.getVerifiedState();
        CredManager.setVerifiedState(CredManager.VerifiedState.VERIFIED);
        RatedSplashScreen lobby = new RatedSplashScreen(game);
        try {
            lobby.render(0.02f);
            Gdx.input.setInputProcessor(new InputAdapter()); // a rated game's input
            lobby.setScreenToThis(); // no server: back from the game disconnected
            lobby.render(0.02f);
            // After returning from the game without a server, the lobby's own multiplexer must
            // again be the processor.
            assertSame(field(RatedSplashScreen.class, "multiplexer").get(lobby), processor);
        } finally {
            ((RatedSocketHandler) field(RatedSplashScreen.class, "socketHandler").get(lobby)).disconnect();
            CredManager.setVerifiedState(state);
        }
    }

    @Test
    public void leavingAScreenReleasesTheStagesAndShapeRendererItMade() throws Exception {
        new SplashScreen(game); // fills the game's splash background, which the endless screen takes
        // each screen and the shader programs it made: one for each Stage's batch and ShapeRenderer
        Object[][] screens = {{new EndlessSplashScreen(game), 2}, {new LeagueSplashScreen(game), 2},
                {new LevelMenuScreen(game), 3}, {new LeagueRecordScreen(game), 3}};
        // The proxy implements GL30, which extends GL20, so it can be stored in both Gdx.gl and
        // Gdx.gl20. It counts glDeleteProgram calls and passes every call on to the saved GL.
        GL20 gl = Gdx.gl20;
        AtomicInteger deleted = new AtomicInteger();
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL30.class}, (proxy, method, args) -> {
            if (method.getName().equals("glDeleteProgram"))
                deleted.incrementAndGet();
            return method.invoke(gl, args);
        });
        try {
            for (Object[] s : screens) {
                // The counter is reset for each screen so its expected count is measured alone.
                deleted.set(0);
                ((Screen) s[0]).hide();
                // released on the next frame of the headless loop
                for (int i = 0; i < 100 && deleted.get() < (Integer) s[1]; i++)
                    Thread.sleep(20);
                // The wait is at most 100 × 20 ms = 2 s. Using >= lets a screen delete more
                // programs than the count listed for it.
                assertTrue(s[0].getClass().getSimpleName() + " released " + deleted.get(), deleted.get() >= (Integer) s[1]);
            }
        } finally {
            // Both statics are restored, since the proxy was assigned to both.
            Gdx.gl = Gdx.gl20 = gl;
        }
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, not inherited ones, so
     * callers pass the class that declares the field (dialog.getClass() for the dialog's
     * multiplexer). A wrong name throws NoSuchFieldException.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
