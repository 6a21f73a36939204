package standin.server;

import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the crash-report server on port 8082 (ExceptionHandler): asks each new connection
 * for its report with getTransmit, keeps and prints each transmitException {user, stackTrace,
 * situation}, and answers transmitComplete.
 */
public class CrashReports {

    public static final int PORT = 8082;

    public final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();

    @SuppressWarnings("unchecked")
    CrashReports(StandInServer host) {
        SocketIOServer io = host.listen(PORT);
        io.addConnectListener(c -> c.sendEvent("getTransmit"));
        io.addEventListener("transmitException", Map.class, (c, report, ack) -> {
            synchronized (reports) {
                reports.add(report);
            }
            System.out.println("Crash report from '" + report.get("user") + "' (" + report.get("situation") + "):\n" + report.get("stackTrace"));
            c.sendEvent("transmitComplete");
        });
    }
}
