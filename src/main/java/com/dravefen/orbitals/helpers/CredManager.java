package com.dravefen.orbitals.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The player's progress, account and server link. Progress is kept in Preferences: per level the
 * best winning speed multiplier, the attempts and the last speed tick; per level the best zaps in
 * endless mode. load() must run before any other call.
 */
public class CredManager {

    public enum VerifiedState {
        VERIFIED, CREDS, PWENTERED, NOCREDS, WRONGPW, NOUSERINDB, LOGGED
    }

    public enum SocketState {
        CONNECTED, DISCONNECTED
    }

    private static final String[] TUTORIALS = {"tutorial1", "tutorial2", "tutorial3"};

    private static Preferences userPrefs, progressPrefs, zapPrefs;
    private static VerifiedState verifiedState = VerifiedState.NOCREDS;
    private static SocketState socketState = SocketState.DISCONNECTED;
    private static boolean connectStateChangeFlag = false;
    /** Deluxe is bought from the app store, which this build has no part of: never set here. */
    private static boolean userDeluxe = false;

    public static void load() {
        userPrefs = Gdx.app.getPreferences("orbitals-user");
        progressPrefs = Gdx.app.getPreferences("orbitals-progress");
        zapPrefs = Gdx.app.getPreferences("orbitals-zaps");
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

    public static void setResetStateChangeFlag(boolean flag) {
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
        return progressPrefs.getFloat(levelName, -1);
    }

    public static int getLevelAttempts(String levelName) {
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
        for (String tutorial : TUTORIALS)
            progressPrefs.putFloat(tutorial, 1);
        progressPrefs.flush();
    }

    public static void resetTutorials() {
        for (String tutorial : TUTORIALS)
            progressPrefs.remove(tutorial);
        progressPrefs.flush();
    }

    /** Clears the progress of every level; the tutorials stay as they are. */
    public static void resetProgress() {
        for (String key : progressPrefs.get().keySet()) {
            if (!key.startsWith("tutorial"))
                progressPrefs.remove(key);
        }
        progressPrefs.flush();
    }

    /** Counts an attempt; a win keeps the best winning speed multiplier. */
    public static void recordLevelGame(String gameID, String levelName, int colorStage, float speedMultiplier, float totalDelta, boolean won) {
        progressPrefs.putInteger(levelName + ".attempts", getLevelAttempts(levelName) + 1);
        if (won && speedMultiplier > isLevelBeat(levelName))
            progressPrefs.putFloat(levelName, speedMultiplier);
        progressPrefs.flush();
    }

    /** Keeps the best zaps of the level. */
    public static void recordEndlessGame(String gameID, String levelName, int zaps, float speedMultiplier, float leagueModeDelta) {
        if (zaps > zapPrefs.getInteger(levelName, 0))
            zapPrefs.putInteger(levelName, zaps).flush();
    }

    // SKELETON for compiling only: the server part replaces this section.
    public static void signIn(String user, String password) { throw new UnsupportedOperationException(); }
    public static void logOut() { throw new UnsupportedOperationException(); }
    public static void transitNewUserRecords(String userName) { throw new UnsupportedOperationException(); }
    public static void requestUserData() { throw new UnsupportedOperationException(); }
    public static boolean isUserDataDownloadedFlag() { throw new UnsupportedOperationException(); }
    public static void resetUserDataDownloadedFlag() { throw new UnsupportedOperationException(); }
    public static void requestLevelPoints() { throw new UnsupportedOperationException(); }
    public static boolean isLevPointsArrayFlag() { throw new UnsupportedOperationException(); }
    public static org.json.JSONArray getLevPointsJSONArray() { throw new UnsupportedOperationException(); }
    public static void requestLevelRecords() { throw new UnsupportedOperationException(); }
    public static boolean isLevRecordsArrayFlag() { throw new UnsupportedOperationException(); }
    public static org.json.JSONArray getLevRecordsJSONArray() { throw new UnsupportedOperationException(); }
    public static void requestSeasonRecords() { throw new UnsupportedOperationException(); }
    public static boolean isSeasonsRecordsArrayFlag() { throw new UnsupportedOperationException(); }
    public static org.json.JSONArray getSeasonRecordsJSONArray() { throw new UnsupportedOperationException(); }
    public static void requestLeagueWeekData() { throw new UnsupportedOperationException(); }
    public static boolean isLeagueDataFlag() { throw new UnsupportedOperationException(); }
    public static org.json.JSONObject getLeagueDataJSON() { throw new UnsupportedOperationException(); }
    public static void requestStandings() { throw new UnsupportedOperationException(); }
    public static boolean isStandingsArrayFlagged() { throw new UnsupportedOperationException(); }
    public static org.json.JSONArray getStandingsJSONArray() { throw new UnsupportedOperationException(); }
    public static boolean isLeaderboardArrayFlagged() { throw new UnsupportedOperationException(); }
    public static org.json.JSONArray getLeaderboardJSONArray() { throw new UnsupportedOperationException(); }
    public static void resetLeaderBoardArray() { throw new UnsupportedOperationException(); }
}
