/*
 * Sends error reports and log text to a remote collector over a Socket.IO connection. load must
 * run before either logging method: it builds the socket for the local or remote host chosen by
 * OrbGame.SERVER_USED and registers the listeners. Each logging method stores one JSON report in
 * the shared exJSON slot and connects. The server then asks for the report with getTransmit, the
 * client answers with transmitException, and transmitComplete closes the connection.
 */
package com.dravefen.orbitals.helpers;

import com.dravefen.orbitals.OrbGame;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URISyntaxException;

import org.json.JSONObject;

public class ExceptionHandler{
    /**
     * Set by the first caught exception and never cleared in this class, so only that exception is
     * sent; later ones are just printed.
     */
    private static boolean exConnectedFlag = false;
    private static Socket socket;
    private static volatile JSONObject exJSON;
    /**
     * Grows with every logMessage call and is never trimmed, so each send carries all messages
     * logged so far.
     */
    private static String logMessage = "";

    public static void load(){
        try{
            socket = IO.socket(OrbGame.SERVER_USED == OrbGame.GameServer.LOCAL ? "http://localhost:8082" : "http://crash-reports.example:8082");

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        configSocketEvents();
    }

    public static void logCaughtException(Exception e, String situation){

        if(!exConnectedFlag){
            exConnectedFlag = true;
            // Filled before it is handed to the socket thread, which may send it at any moment.
            JSONObject json = new JSONObject();
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            String stackTrace = writer.toString();
            try{
                json.put("user", CredManager.getUserName());
                json.put("stackTrace", stackTrace);
                json.put("situation", situation);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            exJSON = json;

            try {
                socket.connect();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        e.printStackTrace();
    }

    public static void logMessage(String message){

        // Each message is followed by a blank line; "a" then "b" gives "a\n\nb\n\n".
        logMessage += message + "\n\n";

        JSONObject json = new JSONObject();

        try{
            json.put("user", CredManager.getUserName());
            json.put("stackTrace", logMessage);
            json.put("situation", "logMessage");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This replaces any exception report still waiting for getTransmit, once it is filled.
        exJSON = json;

        try {
            ExceptionHandler.socket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void configSocketEvents(){

        // The connect and disconnect listeners do nothing; the exchange is driven by the server's
        // getTransmit and transmitComplete events.
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {    }
        }).on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {  }
        }).on("getTransmit", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Sends whatever exJSON holds when the request arrives, which can be a report
                // written after the connect call that led to it.
                socket.emit("transmitException", exJSON);
            }
        }).on("transmitComplete", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                socket.disconnect();

            }
        });
    }


}
