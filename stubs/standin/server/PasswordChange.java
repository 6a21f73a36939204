package standin.server;

import com.corundumstudio.socketio.SocketIOServer;

import java.util.Map;

/**
 * Stand-in for the password-change server on port 8084 (PassResetScreen): setPassword {name,
 * oldPassword, newPassword} is answered notInSystem, wrongPassword or passwordUpdated.
 */
public class PasswordChange {

    public static final int PORT = 8084;

    PasswordChange(StandInServer host) {
        SocketIOServer io = host.listen(PORT);
        io.addEventListener("setPassword", Map.class, (c, d, ack) -> {
            Accounts.Check check = host.accounts.setPassword(String.valueOf(d.get("name")),
                    String.valueOf(d.get("oldPassword")), String.valueOf(d.get("newPassword")));
            c.sendEvent(check == Accounts.Check.NO_USER ? "notInSystem"
                    : check == Accounts.Check.WRONG_PASSWORD ? "wrongPassword" : "passwordUpdated");
        });
    }
}
