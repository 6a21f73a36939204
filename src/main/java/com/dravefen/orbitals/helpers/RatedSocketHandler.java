package com.dravefen.orbitals.helpers;

import com.badlogic.gdx.Gdx;
import com.dravefen.orbitals.screens.RatedGameScreen;
import com.dravefen.orbitals.screens.RatedSplashScreen;

import org.json.JSONObject;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * The rated mode's link to the game server. On connecting it signs in as CredManager's verified
 * player; the server answers with the player's rating, hands out rated levels, and moves the
 * ratings after each stage. Callbacks run on the socket's thread: they only set fields and call
 * the screens' setters, which act in render(); the moved ratings are read on the render thread.
 */
public class RatedSocketHandler {

    public static class RatedUser { public String userName; public int rating, gameCount, stageCount; }
    public static class RatedLevel { public String gameFile, levelID; public int rating, stagesPlayed; }

    public RatedUser ratedUser = new RatedUser();
    public RatedLevel ratedLevel = new RatedLevel();

    private Socket socket;
    private RatedSplashScreen rss;
    private RatedGameScreen rgs = null;
    private boolean connected = false;
    private boolean inGame = false;

    public RatedSocketHandler(RatedSplashScreen rss) {
        this.rss = rss;
        ratedUser.userName = CredManager.getUserName();

        try {
            socket = IO.socket(CredManager.serverURL(8085));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        socketEventsConfig();
        socket.connect();
    }

    private void socketEventsConfig() {

        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Gdx.app.log("Orb:RatedSocketHandler", "Socket connected, signing in");
                socket.emit("ratedSignIn", new JSONObject()
                        .put("username", CredManager.getUserName())
                        .put("password", CredManager.getUserPrefs().getString("password", "")));
            }
        });

        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Gdx.app.log("Orb:RatedSocketHandler", "Socket disconnected");
                connected = false;
                rss.socketDisconnected();
            }
        });

        // the server knows no such player: stop here, the screen shows the disconnected state
        socket.on("ratedSignInFailed", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Gdx.app.log("Orb:RatedSocketHandler", "Sign in refused");
                socket.disconnect();
            }
        });

        socket.on("ratedUser", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                readUser((JSONObject) args[0]);
                connected = true;
                rss.userConnected();
            }
        });

        socket.on("ratedLevel", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                readLevel((JSONObject) args[0]);
                if (inGame)
                    rgs.transitionOut();
                else
                    rss.playRatedGame();
            }
        });

        socket.on("ratingsUpdated", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final JSONObject ratings = (JSONObject) args[0];
                // read and shown between two frames, so the game-over layout built in a frame keeps it
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        readUser(ratings.getJSONObject("user"));
                        readLevel(ratings.getJSONObject("level"));
                        if (rgs != null)
                            rgs.updateGameOverUI();
                    }
                });
            }
        });
    }

    private void readUser(JSONObject user) {
        ratedUser.userName = user.getString("userName");
        ratedUser.rating = user.getInt("rating");
        ratedUser.gameCount = user.getInt("gameCount");
        ratedUser.stageCount = user.getInt("stageCount");
    }

    private void readLevel(JSONObject level) {
        ratedLevel.gameFile = level.getString("gameFile");
        ratedLevel.levelID = level.getString("levelID");
        ratedLevel.rating = level.getInt("rating");
        ratedLevel.stagesPlayed = level.getInt("stagesPlayed");
    }

    /** Asks for a rated level; the answer calls playRatedGame() or, in a game, transitionOut(). */
    public void getLevel() {
        socket.emit("getRatedLevel");
    }

    public void stageWin() {
        socket.emit("stageResult", new JSONObject().put("won", true));
    }

    public void stageLoss() {
        socket.emit("stageResult", new JSONObject().put("won", false));
    }

    public RatedUser getRatedUser() {
        return ratedUser;
    }

    public RatedLevel getRatedLevel() {
        return ratedLevel;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setInGame(boolean inGame) {
        this.inGame = inGame;
    }

    public void setRgs(RatedGameScreen rgs) {
        this.rgs = rgs;
    }

    public void disconnect() {
        socket.disconnect();
    }
}
