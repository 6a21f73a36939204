package standin.server;

import com.corundumstudio.socketio.SocketIOServer;

/**
 * Stand-in for the level editor's relay on port 8086 (test.helpers.SocketHandler): each
 * transmitLevel (a level file's text) is kept and passed on to every other client as newLevel,
 * each transmitSpeedFactor as newSpeedFactor; pollLevel answers the asker with the kept level,
 * once there is one.
 */
public class EditorRelay {

    public static final int PORT = 8086;

    private volatile String lastLevel;

    EditorRelay(StandInServer host) {
        SocketIOServer io = host.listen(PORT);
        io.addEventListener("transmitLevel", String.class, (c, level, ack) -> {
            lastLevel = level;
            io.getBroadcastOperations().sendEvent("newLevel", c, level);
        });
        io.addEventListener("transmitSpeedFactor", Float.class, (c, speedFactor, ack) ->
                io.getBroadcastOperations().sendEvent("newSpeedFactor", c, speedFactor));
        io.addEventListener("pollLevel", Object.class, (c, none, ack) -> {
            if (lastLevel != null)
                c.sendEvent("newLevel", lastLevel);
        });
    }
}
