package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the game's account database: names and passwords, and each player's records per
 * level (best winning speed "beat", "attempts", best "zaps"), in memory. Shared by every port.
 */
public class Accounts {

    public enum Check { OK, NO_USER, WRONG_PASSWORD }

    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Map<String, Map<String, Object>>> records = new HashMap<String, Map<String, Map<String, Object>>>();

    /** Adds the account; false when the name is taken. */
    public synchronized boolean create(String name, String password) {
        if (passwords.containsKey(name)) {
            return false;
        }
        passwords.put(name, password);
        records.put(name, new TreeMap<String, Map<String, Object>>());
        return true;
    }

    public synchronized Check check(String name, String password) {
        if (!passwords.containsKey(name)) {
            return Check.NO_USER;
        }
        return passwords.get(name).equals(password) ? Check.OK : Check.WRONG_PASSWORD;
    }

    public synchronized Check setPassword(String name, String oldPassword, String newPassword) {
        Check c = check(name, oldPassword);
        if (c == Check.OK) {
            passwords.put(name, newPassword);
        }
        return c;
    }

    /** The player's records, one {level, beat, attempts, zaps} a level. */
    public synchronized List<Map<String, Object>> records(String name) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : records.get(name).values()) {
            list.add(new LinkedHashMap<String, Object>(r));
        }
        return list;
    }

    /** Keeps the better of each value the player already has and the one given. */
    public synchronized void merge(String name, String level, double beat, int attempts, int zaps) {
        Map<String, Object> r = records.get(name).get(level);
        if (r == null) {
            r = new LinkedHashMap<String, Object>();
            r.put("level", level);
            r.put("beat", -1.0);
            r.put("attempts", 0);
            r.put("zaps", 0);
            records.get(name).put(level, r);
        }
        r.put("beat", Math.max((Double) r.get("beat"), beat));
        r.put("attempts", Math.max((Integer) r.get("attempts"), attempts));
        r.put("zaps", Math.max((Integer) r.get("zaps"), zaps));
    }

    /** Counts one more attempt at the level. */
    public synchronized void addAttempt(String name, String level) {
        merge(name, level, -1, 0, 0);
        Map<String, Object> r = records.get(name).get(level);
        r.put("attempts", (Integer) r.get("attempts") + 1);
    }
}
