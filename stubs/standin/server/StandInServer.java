package standin.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's servers, which can't be had: one plain program that serves every port
 * the game talks to on this machine's loopback, keeping everything in memory. Each port is one
 * class, made here with one line; all of them share {@link #accounts}.
 * Start: {@code mvn -q compile exec:exec -Dstart.class=standin.server.StandInServer}.
 */
public class StandInServer {

    /** The accounts and each player's records, shared by every port. */
    public final Accounts accounts = new Accounts();
    public GameServer game;
    public CrashReports crashReports;

    private final List<SocketIOServer> servers = new ArrayList<SocketIOServer>();

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in server ready on localhost:8081-8086");
    }

    /** Starts every port and returns the running server, which {@link #stop()} ends. */
    public static StandInServer start() {
        StandInServer s = new StandInServer();
        s.game = new GameServer(s);
        s.crashReports = new CrashReports(s);
        new DataTransfer(s);
        new PasswordChange(s);
        new RatedService(s);
        new EditorRelay(s);
        for (SocketIOServer io : s.servers) {
            io.start();
        }
        return s;
    }

    /** A socket.io server on loopback at this port, started and stopped with the others. */
    public SocketIOServer listen(int port) {
        Configuration config = new Configuration();
        config.setHostname("localhost");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer io = new SocketIOServer(config);
        servers.add(io);
        return io;
    }

    /** Each port takes about two seconds to close, so they close side by side. */
    public void stop() {
        servers.parallelStream().forEach(SocketIOServer::stop);
    }
}
