package standin.server;

import com.corundumstudio.socketio.SocketIOServer;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the data-transfer server on port 8083 (TransferDataScreen, then
 * CredManager.transitNewUserRecords): requestUploadData {username, password} is answered
 * userNotInDB, wrongPass or requestGranted; a granted name may then send once uploadData
 * {username, records: [{level, beat, attempts, zaps}]}, which is merged into that player's
 * records and answered uploadComplete.
 */
public class DataTransfer {

    public static final int PORT = 8083;

    private final Set<String> granted = new HashSet<String>();

    @SuppressWarnings("unchecked")
    DataTransfer(StandInServer host) {
        SocketIOServer io = host.listen(PORT);
        io.addEventListener("requestUploadData", Map.class, (c, d, ack) -> {
            String name = String.valueOf(d.get("username"));
            Accounts.Check check = host.accounts.check(name, String.valueOf(d.get("password")));
            if (check == Accounts.Check.OK) {
                synchronized (granted) {
                    granted.add(name);
                }
            }
            c.sendEvent(check == Accounts.Check.NO_USER ? "userNotInDB"
                    : check == Accounts.Check.WRONG_PASSWORD ? "wrongPass" : "requestGranted");
        });
        io.addEventListener("uploadData", Map.class, (c, d, ack) -> {
            String name = String.valueOf(d.get("username"));
            synchronized (granted) {
                if (!granted.remove(name)) {
                    return;
                }
            }
            for (Map<String, Object> r : (List<Map<String, Object>>) d.get("records")) {
                host.accounts.merge(name, String.valueOf(r.get("level")), ((Number) r.get("beat")).doubleValue(),
                        ((Number) r.get("attempts")).intValue(), ((Number) r.get("zaps")).intValue());
            }
            c.sendEvent("uploadComplete");
        });
    }
}
