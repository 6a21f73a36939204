/*
 * Runs RatedSocketHandler against the local server from StandInServer.start(): it signs in a
 * created account, is handed a rated level, and then has its rating and the level's moved by Elo
 * after a win and a loss. The handler is built by RatedSplashScreen and read from that screen's
 * private socketHandler field. The anonymous screen counts down a latch in userConnected and in
 * playRatedGame, so the test can wait up to 10 s for each callback. Server, handler and latches
 * are static and shared by the class, and @AfterClass disconnects the handler and stops the
 * server.
 */
package com.dravefen.orbitals.helpers;

import com.badlogic.gdx.Gdx;
import com.dravefen.orbitals.GdxTestSupport;
import com.dravefen.orbitals.screens.RatedSplashScreen;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.server.StandInServer;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RatedSocketHandlerTest {

    private static final CountDownLatch connected = new CountDownLatch(1);
    private static final CountDownLatch levelHandedOut = new CountDownLatch(1);
    private static StandInServer server;
    private static RatedSocketHandler handler;

    @BeforeClass
    public static void signIn() throws Exception {
        GdxTestSupport.boot();
        server = StandInServer.start();
        server.accounts.create("rae", "pw");
        // The credentials and verified state are set before the screen is constructed, because the
        // handler read from its field right after construction is the one that connects.
        CredManager.getUserPrefs().putString("username", "rae").putString("password", "pw");
        CredManager.setVerifiedState(CredManager.VerifiedState.VERIFIED);
        // the rated screen makes its own handler and is called back by it
        RatedSplashScreen rss = new RatedSplashScreen(null) {
            @Override
            public void userConnected() {
                super.userConnected();
                connected.countDown();
            }

            @Override
            public void playRatedGame() {
                super.playRatedGame();
                levelHandedOut.countDown();
            }
        };
        Field field = RatedSplashScreen.class.getDeclaredField("socketHandler");
        field.setAccessible(true);
        handler = (RatedSocketHandler) field.get(rss);
        // If the connection does not arrive within 10 s, the class setup fails and no test runs.
        assertTrue(connected.await(10, TimeUnit.SECONDS));
    }

    @AfterClass
    public static void stop() {
        handler.disconnect();
        server.stop();
    }

    @Test
    public void handsOutALevelAndMovesRatingsByElo() throws Exception {
        assertEquals("rae", handler.getRatedUser().userName);
        // A new account is expected to start at 1500, the same rating as the level asserted below,
        // which gives the even odds used for the first result.
        assertEquals(1500, handler.getRatedUser().rating);

        handler.getLevel();
        assertTrue(levelHandedOut.await(10, TimeUnit.SECONDS));
        RatedSocketHandler.RatedLevel level = handler.getRatedLevel();
        // The level handed out must be a known level name, and a file for it must exist at
        // levels/<name>.lvl.
        assertTrue(LevelList.levelNames.contains(level.gameFile));
        assertTrue(Gdx.files.internal("levels/" + level.gameFile + ".lvl").exists());
        assertEquals(1500, level.rating);

        // equal ratings: a win moves 16 points across
        handler.stageWin();
        awaitStagesPlayed(1);
        assertEquals(1516, handler.getRatedUser().rating);
        assertEquals(1484, level.rating);
        // the favourite now expects 0.546 and loses 17 on a loss
        handler.stageLoss();
        awaitStagesPlayed(2);
        // A win at even odds moving 16 implies K = 32. Here 32 × 0.546 ≈ 17.47, which the asserts
        // take as 17: 1516 − 17 = 1499 and 1484 + 17 = 1501, so the player and the level move by
        // equal and opposite amounts.
        assertEquals(1499, handler.getRatedUser().rating);
        assertEquals(1501, level.rating);
        assertEquals(2, handler.getRatedUser().stageCount);
    }

    /**
     * Polls every 20 ms for up to 10 s and never fails by itself; if the count is not reached in
     * time, the rating asserts that follow fail instead.
     */
    private static void awaitStagesPlayed(int stages) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (handler.getRatedLevel().stagesPlayed < stages && System.currentTimeMillis() < end)
            Thread.sleep(20);
    }
}
