package standin.server;

import com.corundumstudio.socketio.SocketIOServer;
import com.dravefen.orbitals.helpers.LevelList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the rated-mode server on port 8085 (RatedSocketHandler), ratings kept in memory.
 * ratedSignIn {username, password} checks the player against the stand-in's accounts and answers
 * ratedUser {userName, rating, gameCount, stageCount}, or ratedSignInFailed. getRatedLevel hands
 * out one of LevelList's levels rated near the player, at random among the nearest few, as
 * ratedLevel {gameFile, levelID, rating, stagesPlayed}. stageResult {won} moves the player's and
 * that level's ratings against each other by the Elo rule and answers ratingsUpdated {user, level}.
 */
public class RatedService {

    public static final int PORT = 8085;
    static final int START_RATING = 1500;
    static final int K = 32;
    private static final int NEAREST = 5;

    private final Map<String, Map<String, Object>> players = new HashMap<String, Map<String, Object>>();
    private final List<Map<String, Object>> levels = new ArrayList<Map<String, Object>>();
    private final Map<UUID, String> signedIn = new HashMap<UUID, String>();
    private final Map<UUID, Map<String, Object>> playing = new HashMap<UUID, Map<String, Object>>();
    private final Random random = new Random();

    RatedService(StandInServer host) {
        LevelList.setLevels();
        for (int i = 0; i < LevelList.levelNames.size(); i++) {
            levels.add(entry("gameFile", LevelList.levelNames.get(i), "levelID", "level " + (i + 1), "rating", START_RATING, "stagesPlayed", 0));
        }
        SocketIOServer io = host.listen(PORT);
        io.addDisconnectListener(c -> {
            synchronized (this) {
                signedIn.remove(c.getSessionId());
                playing.remove(c.getSessionId());
            }
        });
        io.addEventListener("ratedSignIn", Map.class, (c, d, ack) -> {
            synchronized (this) {
                String name = String.valueOf(d.get("username"));
                if (host.accounts.check(name, String.valueOf(d.get("password"))) != Accounts.Check.OK) {
                    c.sendEvent("ratedSignInFailed");
                    return;
                }
                if (!players.containsKey(name)) {
                    players.put(name, entry("userName", name, "rating", START_RATING, "gameCount", 0, "stageCount", 0));
                }
                signedIn.put(c.getSessionId(), name);
                c.sendEvent("ratedUser", new LinkedHashMap<String, Object>(players.get(name)));
            }
        });
        io.addEventListener("getRatedLevel", Object.class, (c, d, ack) -> {
            synchronized (this) {
                Map<String, Object> player = players.get(signedIn.get(c.getSessionId()));
                if (player == null) {
                    return;
                }
                List<Map<String, Object>> nearest = new ArrayList<Map<String, Object>>(levels);
                nearest.sort(Comparator.comparingInt(l -> Math.abs(rating(l) - rating(player))));
                Map<String, Object> level = nearest.get(random.nextInt(Math.min(NEAREST, nearest.size())));
                playing.put(c.getSessionId(), level);
                player.put("gameCount", (Integer) player.get("gameCount") + 1);
                c.sendEvent("ratedLevel", new LinkedHashMap<String, Object>(level));
            }
        });
        io.addEventListener("stageResult", Map.class, (c, d, ack) -> {
            synchronized (this) {
                Map<String, Object> player = players.get(signedIn.get(c.getSessionId()));
                Map<String, Object> level = playing.get(c.getSessionId());
                if (player == null || level == null) {
                    return;
                }
                int change = ratingChange(rating(player), rating(level), Boolean.TRUE.equals(d.get("won")));
                player.put("rating", rating(player) + change);
                level.put("rating", rating(level) - change);
                player.put("stageCount", (Integer) player.get("stageCount") + 1);
                level.put("stagesPlayed", (Integer) level.get("stagesPlayed") + 1);
                c.sendEvent("ratingsUpdated", entry("user", new LinkedHashMap<String, Object>(player), "level", new LinkedHashMap<String, Object>(level)));
            }
        });
    }

    /**
     * Elo: the player scores 1 for a won stage and 0 for a lost one against the level, and expects
     * 1 / (1 + 10^((level - player) / 400)). The player gains K times the difference, rounded; the
     * level loses as much.
     */
    static int ratingChange(int playerRating, int levelRating, boolean won) {
        double expected = 1 / (1 + Math.pow(10, (levelRating - playerRating) / 400.0));
        return (int) Math.round(K * ((won ? 1 : 0) - expected));
    }

    private static int rating(Map<String, Object> m) {
        return (Integer) m.get("rating");
    }

    private static Map<String, Object> entry(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }
}
