/*
 * Keeps the player's progress in three Preferences files and links it to a game server over a
 * socket.io socket. load() opens the files, marks stored credentials as CREDS and connects; on
 * each connect, stored credentials are sent to sign in again. Server events arrive on the socket's
 * threads and only write static fields and flags, which screens poll and clear. A VERIFIED
 * player's finished games are also sent to the server, and a "userData" answer replaces the local
 * progress outright. localRecords and replaceProgress use the same record shape, {level, beat,
 * attempts, zaps}, in opposite directions.
 */
package com.dravefen.orbitals.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.dravefen.orbitals.OrbGame;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The player's progress, account and server link. Progress is kept in Preferences: per level the
 * best winning speed multiplier, the attempts and the last speed tick; per level the best zaps in
 * endless mode. load() must run before any other call.
 */
public class CredManager {

    /**
     * Sign-in progress: CREDS means a name is stored but no answer has come yet; PWENTERED means a
     * sign-in was sent and is awaiting its answer.
     */
    public enum VerifiedState {
        VERIFIED, CREDS, PWENTERED, NOCREDS, WRONGPW, NOUSERINDB, LOGGED
    }

    public enum SocketState {
        CONNECTED, DISCONNECTED
    }

    private static final String[] TUTORIALS = {"tutorial1", "tutorial2", "tutorial3"};

    /**
     * Null until load() runs, which is why every other call needs load() first.
     */
    private static Preferences userPrefs, progressPrefs, zapPrefs;
    private static VerifiedState verifiedState = VerifiedState.NOCREDS;
    private static SocketState socketState = SocketState.DISCONNECTED;
    /**
     * Set by the socket callbacks and by signInAnswer; cleared only through resetStateChangeFlag
     * or setConnectStateChangeFlag.
     */
    private static boolean connectStateChangeFlag = false;
    /** Deluxe is bought from the app store, which this build has no part of: never set here. */
    private static boolean userDeluxe = false;

    public static void load() {
        // The files must be open before getUserName below, which reads userPrefs.
        userPrefs = Gdx.app.getPreferences("orbitals-user");
        progressPrefs = Gdx.app.getPreferences("orbitals-progress");
        zapPrefs = Gdx.app.getPreferences("orbitals-zaps");
        if (!getUserName().isEmpty())
            verifiedState = VerifiedState.CREDS;
        // The stored name is only a claim until the server answers; connecting sends it again by
        // itself.
        connectSocket();
    }

    public static boolean isUserDeluxe() {
        return userDeluxe;
    }

    // STATE ---------------------------------------------------

    public static VerifiedState getVerifiedState() {
        return verifiedState;
    }

    public static void setVerifiedState(VerifiedState state) {
        verifiedState = state;
    }

    public static SocketState getSocketState() {
        return socketState;
    }

    /** Raised whenever the sign-in or connection state changes; screens rebuild their labels. */
    public static boolean isConnectStateChangeFlag() {
        return connectStateChangeFlag;
    }

    public static void resetStateChangeFlag() {
        connectStateChangeFlag = false;
    }

    public static void setConnectStateChangeFlag(boolean flag) {
        connectStateChangeFlag = flag;
    }

    public static Preferences getUserPrefs() {
        return userPrefs;
    }

    /** The signed-in user's name, "" when nobody is signed in. */
    public static String getUserName() {
        return userPrefs.getString("username", "");
    }

    // LOCAL PROGRESS ------------------------------------------

    /**
     * The best speed multiplier the level was won at, or -1 when it was never won. The menu gives
     * three stars from 0.99 and two above 0.69.
     */
    public static float isLevelBeat(String levelName) {
        // The -1 default is what lets recordLevelGame store a first win at any multiplier, because
        // every multiplier above -1 counts as better.
        return progressPrefs.getFloat(levelName, -1);
    }

    public static int getLevelAttempts(String levelName) {
        // Attempts, speed and best multiplier share one file, keyed "level.attempts",
        // "level.speed" and the bare level name.
        return progressPrefs.getInteger(levelName + ".attempts", 0);
    }

    /** The speed tick last chosen for the level, -9 to 0. */
    public static int getLastLevelSpeed(String levelName) {
        return progressPrefs.getInteger(levelName + ".speed", 0);
    }

    public static void setLastLevelSpeed(String levelName, int tick) {
        progressPrefs.putInteger(levelName + ".speed", tick).flush();
    }

    /** Level name to the best zaps in endless mode. */
    public static Preferences getHighestZapPrefs() {
        return zapPrefs;
    }

    public static void skipTutorials() {
        // A stored 1 makes isLevelBeat report each tutorial as won at full speed, which is the
        // three-star range.
        for (String tutorial : TUTORIALS)
            progressPrefs.putFloat(tutorial, 1);
        progressPrefs.flush();
    }

    public static void resetTutorials() {
        // Removing the keys makes isLevelBeat fall back to -1, so the tutorials read as never won.
        for (String tutorial : TUTORIALS)
            progressPrefs.remove(tutorial);
        progressPrefs.flush();
    }

    /** Clears the progress of every level; the tutorials stay as they are. */
    public static void resetProgress() {
        for (String key : progressPrefs.get().keySet()) {
            // Any key starting with "tutorial" is kept, so a tutorial's ".attempts" and ".speed"
            // keys survive along with its best multiplier.
            if (!key.startsWith("tutorial"))
                progressPrefs.remove(key);
        }
        progressPrefs.flush();
    }

    /** Counts an attempt; a win keeps the best winning speed multiplier. A signed-in player's game also goes to the server. */
    public static void recordLevelGame(String gameID, String levelName, int colorStage, float speedMultiplier, float totalDelta, boolean won) {
        // Every call counts an attempt, won or lost.
        progressPrefs.putInteger(levelName + ".attempts", getLevelAttempts(levelName) + 1);
        // Only a strictly better win replaces the best: with 0.7 stored, a win at 0.5 changes
        // nothing and a win at 0.8 stores 0.8.
        if (won && speedMultiplier > isLevelBeat(levelName))
            progressPrefs.putFloat(levelName, speedMultiplier);
        // The local write is flushed before anything is sent, so progress is kept even when the
        // player is not signed in.
        progressPrefs.flush();
        if (verifiedState == VerifiedState.VERIFIED)
            socket.emit("recordLevelGame", new JSONObject().put("id", gameID).put("level", levelName).put("colorStage", colorStage)
                    .put("speedMultiplier", speedMultiplier).put("totalDelta", totalDelta).put("won", won));
    }

    /** Keeps the best zaps of the level. A signed-in player's game also goes to the server, which answers with the level's leaderboard. */
    public static void recordEndlessGame(String gameID, String levelName, int zaps, float speedMultiplier, float leagueModeDelta) {
        // With the default 0, a game of 0 zaps is never stored, and the file is flushed only when
        // the best improves.
        if (zaps > zapPrefs.getInteger(levelName, 0))
            zapPrefs.putInteger(levelName, zaps).flush();
        // As in recordLevelGame, the server is told only when the sign-in was answered with
        // VERIFIED.
        if (verifiedState == VerifiedState.VERIFIED)
            socket.emit("recordEndlessGame", new JSONObject().put("id", gameID).put("level", levelName).put("zaps", zaps)
                    .put("speedMultiplier", speedMultiplier).put("leagueModeDelta", leagueModeDelta));
    }

    // SERVER --------------------------------------------------
    // One socket to the game server. Its callbacks run off the render thread: they only set
    // state, arrays and flags, which the screens poll in render(). Each is*Flag reports an answer
    // once; its getter can be read again.

    private static Socket socket;
    /**
     * What the next "verified" answer stores; set by signIn or by the connect handler's automatic
     * sign-in.
     */
    private static String pendingUser = "", pendingPassword = "";
    /**
     * Each callback writes its array before it sets the flag, and all of them are volatile, so a
     * render thread that reads a set flag then sees the new array.
     */
    private static volatile JSONArray levPointsJSONArray, levRecordsJSONArray, seasonRecordsJSONArray, standingsJSONArray, leaderboardJSONArray;
    private static volatile JSONObject leagueDataJSON;
    private static volatile boolean levPointsArrayFlag, levRecordsArrayFlag, seasonsRecordsArrayFlag, standingsArrayFlag, leagueDataFlag, leaderboardArrayFlag, userDataDownloadedFlag;

    /** The game server's address at this port, as OrbGame.SERVER_USED picks it. */
    public static String serverURL(int port) {
        String url = "";
        if (OrbGame.SERVER_USED == OrbGame.GameServer.LOCAL) {
            url = "http://localhost:" + port;
        } else if (OrbGame.SERVER_USED == OrbGame.GameServer.REMOTE_ACTUAL) {
            url = "https://game-server.example:" + port;
        }
        return url;
    }

    private static void connectSocket() {
        try {
            // The main socket uses port 8081; transitNewUserRecords opens its own socket on 8083.
            socket = IO.socket(serverURL(8081));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                socketState = SocketState.CONNECTED;
                // Connecting and disconnecting both raise the flag so screens can redraw the
                // connection state.
                connectStateChangeFlag = true;
                // stored credentials sign in by themselves
                if (!getUserName().isEmpty()) {
                    pendingUser = getUserName();
                    pendingPassword = userPrefs.getString("password", "");
                    socket.emit("signIn", credentials(pendingUser, pendingPassword));
                }
            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                socketState = SocketState.DISCONNECTED;
                connectStateChangeFlag = true;
            }
        }).on("verified", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Stores whichever credentials were sent last, whether from signIn or from the
                // automatic sign-in.
                userPrefs.putString("username", pendingUser).putString("password", pendingPassword).flush();
                signInAnswer(VerifiedState.VERIFIED);
            }
        }).on("userNotInDB", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // A name the server doesn't know is forgotten, so the next connect sends no
                // sign-in.
                forgetCredentials();
                signInAnswer(VerifiedState.NOUSERINDB);
            }
        }).on("wrongPassword", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The same applies to a wrong password: it is not sent again on reconnect.
                forgetCredentials();
                signInAnswer(VerifiedState.WRONGPW);
            }
        }).on("loggedElsewhere", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Signed in elsewhere keeps the stored credentials, so the next connect sends them
                // again.
                signInAnswer(VerifiedState.LOGGED);
            }
        }).on("levelPoints", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                levPointsJSONArray = (JSONArray) args[0];
                levPointsArrayFlag = true;
            }
        }).on("levelRecords", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                levRecordsJSONArray = (JSONArray) args[0];
                levRecordsArrayFlag = true;
            }
        }).on("seasonRecords", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                seasonRecordsJSONArray = (JSONArray) args[0];
                seasonsRecordsArrayFlag = true;
            }
        }).on("standings", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                standingsJSONArray = (JSONArray) args[0];
                standingsArrayFlag = true;
            }
        }).on("leagueWeekData", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                leagueDataJSON = (JSONObject) args[0];
                leagueDataFlag = true;
            }
        }).on("leaderboard", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                leaderboardJSONArray = (JSONArray) args[0];
                leaderboardArrayFlag = true;
            }
        }).on("userData", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Progress is replaced first and the flag raised after; this flag is not cleared
                // by its getter but by resetUserDataDownloadedFlag.
                replaceProgress((JSONArray) args[0]);
                userDataDownloadedFlag = true;
            }
        });
        socket.connect();
    }

    private static JSONObject credentials(String user, String password) {
        return new JSONObject().put("username", user).put("password", password);
    }

    private static void signInAnswer(VerifiedState state) {
        // Every sign-in answer and every local sign-in change goes through here, so screens are
        // always told.
        verifiedState = state;
        connectStateChangeFlag = true;
    }

    private static void forgetCredentials() {
        userPrefs.remove("username");
        userPrefs.remove("password");
        userPrefs.flush();
    }

    /** Sends the credentials; the answer sets VERIFIED (and stores them), NOUSERINDB, WRONGPW or LOGGED. */
    public static void signIn(String user, String password) {
        pendingUser = user;
        pendingPassword = password;
        // PWENTERED is set before the emit so the state reads as waiting even if the answer comes
        // back quickly.
        signInAnswer(VerifiedState.PWENTERED);
        socket.emit("signIn", credentials(user, password));
    }

    public static void logOut() {
        // The server is told first, then the stored credentials are removed, so the next connect
        // sends no sign-in.
        socket.emit("signOut");
        forgetCredentials();
        signInAnswer(VerifiedState.NOCREDS);
    }

    /** The local progress, one {level, beat, attempts, zaps} a level. */
    private static JSONArray localRecords() {
        // A TreeSet sorts the level names and drops duplicates from the two files.
        Set<String> levels = new TreeSet<String>(zapPrefs.get().keySet());
        for (String key : progressPrefs.get().keySet())
            levels.add(key.replaceAll("\\.(attempts|speed)$", ""));
        JSONArray records = new JSONArray();
        for (String level : levels)
            records.put(new JSONObject().put("level", level).put("beat", isLevelBeat(level))
                    .put("attempts", getLevelAttempts(level)).put("zaps", zapPrefs.getInteger(level, 0)));
        return records;
    }

    /** The server's copy of the player's records takes the place of the local progress. */
    private static void replaceProgress(JSONArray records) {
        // Both files are cleared, so anything absent from the records, including every stored
        // speed tick, is lost.
        progressPrefs.clear();
        zapPrefs.clear();
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            String level = r.getString("level");
            // Only values that differ from the getters' defaults (-1 beat, 0 attempts, 0 zaps) are
            // written; the rest are left to those defaults.
            if (r.getDouble("beat") >= 0)
                progressPrefs.putFloat(level, (float) r.getDouble("beat"));
            if (r.getInt("attempts") > 0)
                progressPrefs.putInteger(level + ".attempts", r.getInt("attempts"));
            if (r.getInt("zaps") > 0)
                zapPrefs.putInteger(level, r.getInt("zaps"));
        }
        progressPrefs.flush();
        zapPrefs.flush();
    }

    /** Uploads the local progress to the data-transfer server, which granted it to userName. */
    public static void transitNewUserRecords(final String userName) {
        final Socket transfer;
        try {
            transfer = IO.socket(serverURL(8083));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        // The records are read now, when the method is called, not when the socket connects.
        final JSONObject upload = new JSONObject().put("username", userName).put("records", localRecords());
        transfer.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                transfer.emit("uploadData", upload);
            }
        }).on("uploadComplete", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // This socket is closed once the server confirms the upload; the main socket is
                // not touched.
                transfer.disconnect();
            }
        });
        transfer.connect();
    }

    public static void requestUserData() {
        socket.emit("requestUserData");
    }

    public static boolean isUserDataDownloadedFlag() {
        return userDataDownloadedFlag;
    }

    public static void resetUserDataDownloadedFlag() {
        userDataDownloadedFlag = false;
    }

    public static void requestLevelPoints() {
        socket.emit("requestLevelPoints");
    }

    public static boolean isLevPointsArrayFlag() {
        // Read-and-clear: true once for each answer; the array stays readable through its getter.
        boolean flag = levPointsArrayFlag;
        levPointsArrayFlag = false;
        return flag;
    }

    public static JSONArray getLevPointsJSONArray() {
        return levPointsJSONArray;
    }

    public static void requestLevelRecords() {
        socket.emit("requestLevelRecords");
    }

    public static boolean isLevRecordsArrayFlag() {
        boolean flag = levRecordsArrayFlag;
        levRecordsArrayFlag = false;
        return flag;
    }

    public static JSONArray getLevRecordsJSONArray() {
        return levRecordsJSONArray;
    }

    public static void requestSeasonRecords() {
        socket.emit("requestSeasonRecords");
    }

    public static boolean isSeasonsRecordsArrayFlag() {
        boolean flag = seasonsRecordsArrayFlag;
        seasonsRecordsArrayFlag = false;
        return flag;
    }

    public static JSONArray getSeasonRecordsJSONArray() {
        return seasonRecordsJSONArray;
    }

    public static void requestLeagueWeekData() {
        socket.emit("requestLeagueWeekData");
    }

    public static boolean isLeagueDataFlag() {
        boolean flag = leagueDataFlag;
        leagueDataFlag = false;
        return flag;
    }

    public static JSONObject getLeagueDataJSON() {
        return leagueDataJSON;
    }

    public static void requestStandings() {
        socket.emit("requestStandings");
    }

    public static boolean isStandingsArrayFlagged() {
        boolean flag = standingsArrayFlag;
        standingsArrayFlag = false;
        return flag;
    }

    public static JSONArray getStandingsJSONArray() {
        return standingsJSONArray;
    }

    /** The leaderboard of the level that the last endless game was sent for. */
    public static boolean isLeaderboardArrayFlagged() {
        boolean flag = leaderboardArrayFlag;
        leaderboardArrayFlag = false;
        return flag;
    }

    public static JSONArray getLeaderboardJSONArray() {
        return leaderboardJSONArray;
    }

    public static void resetLeaderBoardArray() {
        // An empty array rather than null, with the flag cleared, so a screen that reads it before
        // the next answer gets no entries.
        leaderboardJSONArray = new JSONArray();
        leaderboardArrayFlag = false;
    }
}
