package standin.server;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.listener.DataListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the game server on port 8081 (CredManager's socket, and SignUpScreen's): sign up,
 * sign in and out, the records of each signed-in player's games, and the weekly endless league.
 * Every answer is computed from the games that the clients sent.
 * League: a player's place on a level is by best zaps of the week (equal zaps share a place), and
 * gives points by the format dialog's table; a week's standings add up each player's 20 best.
 */
public class GameServer {

    public static final int PORT = 8081;
    private static final long DAY = 24L * 3600 * 1000;
    private static final long WEEK = 7 * DAY;
    private static final int[] POINTS = {100, 80, 70, 60, 50, 40, 35, 30, 25, 20, 10, 10, 10, 10, 10, 5, 5, 5, 5, 5};

    private interface Handler {
        void handle(SocketIOClient client, String user, Map<String, Object> data);
    }

    private final Accounts accounts;
    private final Map<UUID, String> signedIn = new HashMap<UUID, String>();
    /** Week number -> level -> player -> best zaps of that week. */
    private final Map<Integer, Map<String, Map<String, Integer>>> weeks = new TreeMap<Integer, Map<String, Map<String, Integer>>>();
    /** Week 1 is the calendar week (from Monday, UTC) in which the stand-in started. */
    private final long firstWeekStart = (System.currentTimeMillis() - 4 * DAY) / WEEK * WEEK + 4 * DAY;

    GameServer(StandInServer host) {
        accounts = host.accounts;
        SocketIOServer io = host.listen(PORT);
        io.addDisconnectListener(c -> {
            synchronized (this) {
                signedIn.remove(c.getSessionId());
            }
        });
        on(io, "signUp", (c, user, d) -> c.sendEvent(accounts.create(str(d, "username"), str(d, "password")) ? "userCreated" : "nameTaken"));
        on(io, "signIn", (c, user, d) -> c.sendEvent(signIn(c.getSessionId(), str(d, "username"), str(d, "password"))));
        on(io, "signOut", (c, user, d) -> signedIn.remove(c.getSessionId()));
        on(io, "recordLevelGame", (c, user, d) -> {
            if (user != null) {
                accounts.addAttempt(user, str(d, "level"));
                if (Boolean.TRUE.equals(d.get("won"))) {
                    accounts.merge(user, str(d, "level"), num(d, "speedMultiplier").doubleValue(), 0, 0);
                }
            }
        });
        on(io, "recordEndlessGame", (c, user, d) -> {
            String level = str(d, "level");
            int zaps = num(d, "zaps").intValue();
            if (user != null) {
                accounts.merge(user, level, -1, 0, zaps);
                Map<String, Integer> board = level(currentWeek(), level);
                Integer best = board.get(user);
                board.put(user, best == null ? zaps : Math.max(best, zaps));
            }
            c.sendEvent("leaderboard", levelBoard(currentWeek(), level));
        });
        on(io, "requestLevelPoints", (c, user, d) -> c.sendEvent("levelPoints", playerLevels(user, "levelName", "zaps")));
        on(io, "requestLevelRecords", (c, user, d) -> c.sendEvent("levelRecords", playerLevels(user, "level", "best")));
        on(io, "requestSeasonRecords", (c, user, d) -> c.sendEvent("seasonRecords", seasons(user)));
        on(io, "requestStandings", (c, user, d) -> c.sendEvent("standings", standings(currentWeek())));
        on(io, "requestLeagueWeekData", (c, user, d) -> {
            Map<String, Object> week = new LinkedHashMap<String, Object>();
            week.put("weekNumber", currentWeek());
            week.put("totalPlayers", standings(currentWeek()).size());
            week.put("weekEnd", (firstWeekStart + currentWeek() * WEEK) / 1000);
            c.sendEvent("leagueWeekData", week);
        });
        on(io, "requestUserData", (c, user, d) -> c.sendEvent("userData", user == null ? new ArrayList<Object>() : accounts.records(user)));
    }

    private void on(SocketIOServer io, String event, final Handler h) {
        io.addEventListener(event, Map.class, new DataListener<Map>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onData(SocketIOClient c, Map data, AckRequest ack) {
                synchronized (GameServer.this) {
                    h.handle(c, signedIn.get(c.getSessionId()), data);
                }
            }
        });
    }

    private String signIn(UUID session, String name, String password) {
        Accounts.Check check = accounts.check(name, password);
        if (check == Accounts.Check.NO_USER) {
            return "userNotInDB";
        } else if (check == Accounts.Check.WRONG_PASSWORD) {
            return "wrongPassword";
        }
        for (Map.Entry<UUID, String> e : signedIn.entrySet()) {
            if (e.getValue().equals(name) && !e.getKey().equals(session)) {
                return "loggedElsewhere";
            }
        }
        signedIn.put(session, name);
        return "verified";
    }

    int currentWeek() {
        return (int) ((System.currentTimeMillis() - firstWeekStart) / WEEK) + 1;
    }

    private Map<String, Integer> level(int week, String level) {
        if (!weeks.containsKey(week)) {
            weeks.put(week, new TreeMap<String, Map<String, Integer>>());
        }
        if (!weeks.get(week).containsKey(level)) {
            weeks.get(week).put(level, new HashMap<String, Integer>());
        }
        return weeks.get(week).get(level);
    }

    private Iterable<String> levels(int week) {
        return weeks.containsKey(week) ? weeks.get(week).keySet() : Collections.<String>emptySet();
    }

    /** Rows sorted by value, high first (then by name), each with its place: 1 + those above. */
    private static List<Map<String, Object>> ranked(final Map<String, Integer> values, String valueKey) {
        List<String> names = new ArrayList<String>(values.keySet());
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int byValue = values.get(b).compareTo(values.get(a));
                return byValue != 0 ? byValue : a.compareTo(b);
            }
        });
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (String name : names) {
            int place = 1;
            for (int v : values.values()) {
                if (v > values.get(name)) {
                    place++;
                }
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("userName", name);
            row.put("place", place);
            row.put(valueKey, values.get(name));
            rows.add(row);
        }
        return rows;
    }

    /** The level's players of the week: userName, place, zaps, points. */
    private List<Map<String, Object>> levelBoard(int week, String level) {
        List<Map<String, Object>> rows = ranked(level(week, level), "zaps");
        for (Map<String, Object> row : rows) {
            int place = (Integer) row.get("place");
            row.put("points", place <= POINTS.length ? POINTS[place - 1] : 0);
        }
        return rows;
    }

    /** The week's players: userName, place, points (their 20 best levels), total (levels played). */
    private List<Map<String, Object>> standings(int week) {
        Map<String, List<Integer>> levelPoints = new HashMap<String, List<Integer>>();
        for (String level : levels(week)) {
            for (Map<String, Object> row : levelBoard(week, level)) {
                String name = (String) row.get("userName");
                if (!levelPoints.containsKey(name)) {
                    levelPoints.put(name, new ArrayList<Integer>());
                }
                levelPoints.get(name).add((Integer) row.get("points"));
            }
        }
        Map<String, Integer> totals = new HashMap<String, Integer>();
        for (Map.Entry<String, List<Integer>> e : levelPoints.entrySet()) {
            Collections.sort(e.getValue(), Collections.<Integer>reverseOrder());
            int sum = 0;
            for (int p : e.getValue().subList(0, Math.min(20, e.getValue().size()))) {
                sum += p;
            }
            totals.put(e.getKey(), sum);
        }
        List<Map<String, Object>> rows = ranked(totals, "points");
        for (Map<String, Object> row : rows) {
            row.put("total", levelPoints.get(row.get("userName")).size());
        }
        return rows;
    }

    /** The player's levels this week, with its points and best zaps under the keys asked for. */
    private List<Map<String, Object>> playerLevels(String user, String levelKey, String zapsKey) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        int week = currentWeek();
        for (String level : levels(week)) {
            for (Map<String, Object> row : levelBoard(week, level)) {
                if (row.get("userName").equals(user)) {
                    Map<String, Object> r = new LinkedHashMap<String, Object>();
                    r.put(levelKey, level);
                    r.put("points", row.get("points"));
                    r.put(zapsKey, row.get("zaps"));
                    rows.add(r);
                }
            }
        }
        return rows;
    }

    /** Each week the player played, oldest first: season, position, players, points. */
    private List<Map<String, Object>> seasons(String user) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int week : weeks.keySet()) {
            List<Map<String, Object>> standings = standings(week);
            for (Map<String, Object> row : standings) {
                if (row.get("userName").equals(user)) {
                    Map<String, Object> r = new LinkedHashMap<String, Object>();
                    r.put("season", week);
                    r.put("position", row.get("place"));
                    r.put("players", standings.size());
                    r.put("points", row.get("points"));
                    rows.add(r);
                }
            }
        }
        return rows;
    }

    private static String str(Map<String, Object> d, String key) {
        return String.valueOf(d.get(key));
    }

    private static Number num(Map<String, Object> d, String key) {
        return (Number) d.get(key);
    }
}
