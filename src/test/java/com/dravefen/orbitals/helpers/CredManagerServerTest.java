/*
 * Runs CredManager and the credential screens against a local socket server started once for the
 * class, covering sign-up, sign-in, password change, data transfer, screen disposal, crash reports
 * and every league answer. Answers arrive asynchronously, so each check waits through until, which
 * renders the given screen and polls a condition every 20 ms. Private fields are reached by
 * reflection to set deluxe, read stages, sockets and renderers, and call a dialog method, and
 * clicks call ClickListener.clicked directly. Accounts stay on the server for the whole class, so
 * each test uses its own user names.
 */
package com.dravefen.orbitals.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.dravefen.orbitals.GdxTestSupport;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.helpers.CredManager.VerifiedState;
import com.dravefen.orbitals.screens.credentials.AccountScreen;
import com.dravefen.orbitals.screens.credentials.LogInScreen;
import com.dravefen.orbitals.screens.credentials.PassResetScreen;
import com.dravefen.orbitals.screens.credentials.SettingsScreen;
import com.dravefen.orbitals.screens.credentials.SignUpScreen;
import com.dravefen.orbitals.screens.credentials.TransferDataScreen;
import com.dravefen.orbitals.ui.actors.OrbitalsTextButton;
import com.dravefen.orbitals.ui.actors.OrbitalsTextField;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Accounts, records and the league through CredManager and the screens, against the stand-in. */
public class CredManagerServerTest {

    /**
     * Started in start and stopped in stop; tests create accounts through its accounts and read
     * what arrived from crashReports.
     */
    private static StandInServer server;
    /**
     * One game shared by every screen, with an ad callback that does nothing.
     */
    private static final OrbGame game = new OrbGame(() -> { });

    @BeforeClass
    public static void start() throws Exception {
        GdxTestSupport.boot();
        // forget credentials stored by earlier classes before the socket connects, so no late answer to them arrives
        CredManager.logOut();
        server = StandInServer.start();
        field(CredManager.class, "userDeluxe").set(null, true); // deluxe-only screens, set by the tests alone
        // No test runs until CredManager's socket reports CONNECTED, waiting at most 15 s.
        until(null, () -> CredManager.getSocketState() == CredManager.SocketState.CONNECTED);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Puts deluxe back to false and signs out, so classes that run afterwards start without
        // deluxe and without credentials.
        field(CredManager.class, "userDeluxe").set(null, false);
        CredManager.logOut();
        server.stop();
    }

    @Test
    public void signUpRefusesBadInputThenSignsTheNewAccountIn() throws Exception {
        CredManager.logOut();
        SignUpScreen s = new SignUpScreen(game);
        // Each row holds username, password, confirmation and the message expected for that input:
        // mismatch, a password under 6 characters, an empty name.
        String[][] tries = {{"nova", "secret1", "secret2", "Passwords don't match"}, {"nova", "short", "short", "Password length: 6-18"},
                {"", "secret1", "secret1", "Fill in every field"}};
        for (String[] t : tries) {
            fill(s, "username", t[0], "password", t[1], "confirm password", t[2]);
            click(s, "Sign Up");
            // Waits, rendering the screen, until a label or button with the expected text is on
            // its stage.
            until(s, () -> find(s, t[3]) != null);
        }
        fill(s, "username", "nova", "password", "secret1", "confirm password", "secret1");
        click(s, "Sign Up");
        // A good sign-up ends with the new account verified and its name stored.
        until(s, () -> CredManager.getVerifiedState() == VerifiedState.VERIFIED);
        leave(s);
        assertEquals("nova", CredManager.getUserName());

        // A second sign-up with the same name is answered with the taken message, and its Sign In
        // button switches the game to the log-in screen.
        SignUpScreen again = new SignUpScreen(game);
        fill(again, "username", "nova", "password", "secret1", "confirm password", "secret1");
        click(again, "Sign Up");
        until(again, () -> find(again, "Name already taken") != null);
        click(again, "Sign In");
        until(again, () -> game.getScreen() instanceof LogInScreen);
        leave(again);
    }

    @Test
    public void signInAnswersEachCaseAndStoredCredentialsSignInAtStart() throws Exception {
        server.accounts.create("ann", "secret1");
        // A second client signs ann in by itself, so CredManager's own attempts below meet an
        // account that is already in use.
        Socket elsewhere = IO.socket("http://localhost:8081");
        boolean[] in = {false};
        elsewhere.on("verified", a -> in[0] = true);
        elsewhere.connect();
        elsewhere.emit("signIn", new JSONObject().put("username", "ann").put("password", "secret1"));
        until(null, () -> in[0]);
        // While the other client holds ann, a wrong password still gives WRONGPW and an unknown
        // name NOUSERINDB; only the right password gives LOGGED.
        assertEquals(VerifiedState.WRONGPW, signIn("ann", "wrong1"));
        assertEquals(VerifiedState.NOUSERINDB, signIn("nobody", "secret1"));
        assertEquals(VerifiedState.LOGGED, signIn("ann", "secret1"));
        elsewhere.disconnect();
        // Once the other client leaves, sign-in is retried until the server lets ann in here.
        until(null, () -> signIn("ann", "secret1") == VerifiedState.VERIFIED);

        // a restart: the stored credentials sign in by themselves
        ((Socket) field(CredManager.class, "socket").get(null)).disconnect();
        until(null, () -> CredManager.getSocketState() == CredManager.SocketState.DISCONNECTED);
        // load after the disconnect acts like a start: the state is CREDS at once, then VERIFIED
        // when the server answers.
        CredManager.load();
        assertEquals(VerifiedState.CREDS, CredManager.getVerifiedState());
        until(null, () -> CredManager.getVerifiedState() == VerifiedState.VERIFIED);

        AccountScreen account = new AccountScreen(game);
        // One render before looking for the status label.
        account.render(0.02f);
        assertTrue(find(account, "ann - connected") != null);
        click(account, "Log out");
        // Logging out clears both the state and the name at once, without waiting for the server.
        assertEquals(VerifiedState.NOCREDS, CredManager.getVerifiedState());
        assertEquals("", CredManager.getUserName());
    }

    @Test
    public void passResetScreenChangesThePassword() throws Exception {
        // Creates pat with secret1 and signs pat in.
        account("pat");
        PassResetScreen p = new PassResetScreen(game);
        fill(p, "old password", "wrong1", "new password", "secret2", "confirm new password", "secret2");
        click(p, "Set");
        until(p, () -> find(p, "Old password incorrect") != null);
        fill(p, "old password", "secret1", "new password", "secret2", "confirm new password", "secret2");
        click(p, "Set");
        until(p, () -> find(p, "Password updated") != null);
        // A changed password drops the stored credentials, so the new password has to be entered
        // again.
        assertEquals(VerifiedState.NOCREDS, CredManager.getVerifiedState());
        leave(p);
        assertEquals(VerifiedState.VERIFIED, signIn("pat", "secret2"));
    }

    @Test
    public void transferUploadsTheLocalRecordsAndUserDataBringsThemBack() throws Exception {
        server.accounts.create("tom", "secret1");
        CredManager.logOut();
        // Signed out, with fresh local progress holding one won game of levelT at speed 0.8.
        CredManager.resetProgress();
        CredManager.recordLevelGame("g1", "levelT", 3, 0.8f, 10f, true);
        TransferDataScreen t = new TransferDataScreen(game);
        fill(t, "username", "tom", "password", "wrong1");
        click(t, "Upload");
        // A wrong password is refused before anything is uploaded; after the right one, the test
        // waits until the server holds records for tom.
        until(t, () -> find(t, "Wrong password") != null);
        fill(t, "username", "tom", "password", "secret1");
        click(t, "Upload");
        until(null, () -> !server.accounts.records("tom").isEmpty());
        leave(t);

        // Local progress is wiped again, so the record can only come back from the server.
        CredManager.resetProgress();
        assertEquals(VerifiedState.VERIFIED, signIn("tom", "secret1"));
        SettingsScreen settings = new SettingsScreen(game);
        click(settings, "Load Data");
        // Load Data opens a dialog, and the test answers yes by calling its private
        // decisionSelected(true) directly.
        Object dialog = field(SettingsScreen.class, "dialogBox").get(settings);
        Method yes = dialog.getClass().getDeclaredMethod("decisionSelected", boolean.class);
        yes.setAccessible(true);
        yes.invoke(dialog, true);
        until(settings, () -> CredManager.isLevelBeat("levelT") > 0);
        // The downloaded best speed and single attempt match what was uploaded.
        assertEquals(0.8f, CredManager.isLevelBeat("levelT"), 1e-6);
        assertEquals(1, CredManager.getLevelAttempts("levelT"));
    }

    @Test
    public void leavingTheAccountSignInAndSettingsScreensReleasesTheirStageAndShapeRenderer() throws Exception {
        for (Screen s : new Screen[]{new AccountScreen(game), new LogInScreen(game), new SettingsScreen(game)}) {
            // The batch and shape renderer are taken before hide, because their meshes are checked
            // after it.
            Object batch = ((Stage) field(s.getClass(), "stage").get(s)).getBatch();
            // SettingsScreen names its shape renderer field sr, while the other two name it
            // shapeRenderer.
            Object shapes = ((ShapeRenderer) field(s.getClass(), s instanceof SettingsScreen ? "sr" : "shapeRenderer").get(s)).getRenderer();
            assertTrue(live(batch) && live(shapes));
            s.hide(); // as Game.setScreen does to the screen it replaces
            // Polled rather than checked once, so a release that happens after hide returns still
            // passes.
            until(null, () -> !live(batch) && !live(shapes));
        }
    }

    @Test
    public void caughtExceptionReachesTheCrashReportPort() throws Exception {
        // Starts from exConnectedFlag false and then calls load; the report must reach the server
        // with its situation text and the exception message in its stack trace.
        field(ExceptionHandler.class, "exConnectedFlag").set(null, false);
        ExceptionHandler.load();
        ExceptionHandler.logCaughtException(new IllegalStateException("boom"), "CrashTest");
        until(null, () -> !server.crashReports.reports.isEmpty());
        assertEquals("CrashTest", server.crashReports.reports.get(0).get("situation"));
        assertTrue(server.crashReports.reports.get(0).get("stackTrace").toString().contains("boom"));
    }

    @Test
    public void endlessGamesPlacePlayersAndFillEveryLeagueAnswer() throws Exception {
        // Three players in one endless level, lv7: amy with 5 zaps, ben and cal with 8 each.
        String[][] games = {{"amy", "5"}, {"ben", "8"}, {"cal", "8"}};
        for (String[] g : games) {
            account(g[0]);
            CredManager.recordEndlessGame("g", "lv7", Integer.parseInt(g[1]), 1.5f, 30f);
            // Each record brings a leaderboard answer, and its flag is awaited before the next
            // player signs in.
            until(null, CredManager::isLeaderboardArrayFlagged);
        }
        // equal zaps share a place, and the place gives the points
        assertEquals("[ben 1 8 100, cal 1 8 100, amy 3 5 70]", rows(CredManager.getLeaderboardJSONArray(), "userName", "place", "zaps", "points"));
        // Resetting empties the held leaderboard array.
        CredManager.resetLeaderBoardArray();
        assertEquals(0, CredManager.getLeaderboardJSONArray().length());

        CredManager.requestStandings();
        until(null, CredManager::isStandingsArrayFlagged);
        // Asking a second time gives false, so the flag clears when it is read.
        assertFalse(CredManager.isStandingsArrayFlagged());
        // Standings carry each player's place and points, with a total of 1 for each.
        assertEquals("[ben 1 100 1, cal 1 100 1, amy 3 70 1]", rows(CredManager.getStandingsJSONArray(), "userName", "place", "points", "total"));
        CredManager.requestLevelPoints();
        until(null, CredManager::isLevPointsArrayFlag);
        // Level points and level records both list lv7 with 100 points and the best of 8 zaps.
        assertEquals("[lv7 100 8]", rows(CredManager.getLevPointsJSONArray(), "levelName", "points", "zaps"));
        CredManager.requestLevelRecords();
        until(null, CredManager::isLevRecordsArrayFlag);
        assertEquals("[lv7 100 8]", rows(CredManager.getLevRecordsJSONArray(), "level", "points", "best"));
        CredManager.requestLeagueWeekData();
        until(null, CredManager::isLeagueDataFlag);
        JSONObject week = CredManager.getLeagueDataJSON();
        assertEquals(3, week.getInt("totalPlayers"));
        // weekEnd is in seconds; multiplied by 1000 it must lie in the future.
        assertTrue(week.getLong("weekEnd") * 1000 > System.currentTimeMillis());
        CredManager.requestSeasonRecords();
        until(null, CredManager::isSeasonsRecordsArrayFlag);
        // The season is the current week number, with position 1 of 3 players and 100 points.
        assertEquals("[" + week.getInt("weekNumber") + " 1 3 100]", rows(CredManager.getSeasonRecordsJSONArray(), "season", "position", "players", "points"));
    }

    // helpers -------------------------------------------------

    private static VerifiedState signIn(String name, String password) throws Exception {
        // Waits until the state is no longer PWENTERED and returns whatever state the answer left.
        CredManager.signIn(name, password);
        until(null, () -> CredManager.getVerifiedState() != VerifiedState.PWENTERED);
        return CredManager.getVerifiedState();
    }

    private static void account(String name) throws Exception {
        // Creates the account on the server directly, then fails unless signing in ends VERIFIED.
        server.accounts.create(name, "secret1");
        assertEquals(VerifiedState.VERIFIED, signIn(name, "secret1"));
    }

    /** Renders the screen (if any) until the condition holds, for at most 15 s. */
    private static void until(Screen screen, Callable<Boolean> condition) throws Exception {
        // 750 tries with a 20 ms sleep make up the 15 s; the condition is checked after the render
        // and before the sleep, so a condition that already holds returns without sleeping.
        for (int i = 0; i < 750; i++) {
            if (screen != null)
                screen.render(0.02f);
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The actor of the screen's stage whose text (or a text field's placeholder) is this. */
    private static Actor find(Screen screen, String text) throws Exception {
        // getActors gives only the stage's direct actors, so text inside groups is never found.
        for (Actor a : ((Stage) field(screen.getClass(), "stage").get(screen)).getActors()) {
            // The two Orbitals types are read through their private defaultText and text fields;
            // any other actor has no text and never matches.
            String shown = a instanceof Label ? ((Label) a).getText().toString()
                    : a instanceof TextButton ? ((TextButton) a).getText().toString()
                    : a instanceof OrbitalsTextField ? (String) field(OrbitalsTextField.class, "defaultText").get(a)
                    : a instanceof OrbitalsTextButton ? (String) field(OrbitalsTextButton.class, "text").get(a) : null;
            if (text.equals(shown))
                return a;
        }
        return null;
    }

    /** Whether the mesh of this SpriteBatch or shape renderer is still held, not yet disposed. */
    @SuppressWarnings("unchecked")
    private static boolean live(Object meshOwner) throws Exception {
        Object mesh = field(meshOwner.getClass(), "mesh").get(meshOwner);
        // Mesh keeps a static map from each application to its live meshes; a disposed mesh is no
        // longer listed for Gdx.app, and contains with true compares by identity.
        return ((Map<Object, Array<Mesh>>) field(Mesh.class, "meshes").get(null)).get(Gdx.app).contains((Mesh) mesh, true);
    }

    /** Types into the fields by placeholder: placeholder, text, placeholder, text... */
    private static void fill(Screen screen, String... hintsAndTexts) throws Exception {
        // Renders once first so the stage holds its fields; an unknown placeholder makes find
        // return null and setText throw.
        screen.render(0.02f);
        for (int i = 0; i < hintsAndTexts.length; i += 2)
            ((TextField) find(screen, hintsAndTexts[i])).setText(hintsAndTexts[i + 1]);
    }

    /** Closes the screen's own socket, as leaving it does: the client serves only about 5 open sockets to one host. */
    private static void leave(Screen screen) throws Exception {
        ((Socket) field(screen.getClass(), "socket").get(screen)).disconnect();
    }

    private static void click(Screen screen, String text) throws Exception {
        // Calls clicked on each ClickListener with a null event, skipping touch handling, so a
        // listener that reads the event would fail.
        for (EventListener l : find(screen, text).getListeners())
            if (l instanceof ClickListener)
                ((ClickListener) l).clicked(null, 0, 0);
    }

    private static String rows(JSONArray array, String... keys) {
        // Values of the given keys are joined by single spaces, adding a space only after the
        // first value, and the list's toString brackets and comma-separates the rows, as in [lv7
        // 100 8].
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            StringBuilder row = new StringBuilder();
            for (String key : keys)
                row.append(row.length() > 0 ? " " : "").append(array.getJSONObject(i).get(key));
            rows.add(row.toString());
        }
        return rows.toString();
    }
}
