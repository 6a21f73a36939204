package com.dravefen.orbitals.test.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.dravefen.orbitals.gameworld.LevelHandler;
import com.dravefen.orbitals.helpers.CredManager;
import com.dravefen.orbitals.test.screens.AndroidTestGameScreen;
import com.dravefen.orbitals.test.screens.TestGameScreen;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

/**
 * The level editor's link to the editor relay on port 8086. The editor sends the level it shows
 * (in the level file format) and its speed factor; the relay keeps the last level and passes both
 * on to every viewer. A viewer asks for the kept level once connected (pollLevel) and plays every
 * level and speed it is sent. Callbacks run off the render thread: they hand the level and speed
 * to the viewer on the render thread, in the order they came.
 */
public class SocketHandler {

    private Socket socket;

    public SocketHandler(TestGameScreen screen) {
        createSocket();
        socket.connect();
    }

    public SocketHandler(AndroidTestGameScreen screen) {
        createSocket();
        socket.on(Socket.EVENT_CONNECT, args -> screen.pollNodeLevel());
        socket.on("newLevel", args -> {
            final String levelText = (String) args[0];
            Gdx.app.postRunnable(() -> screen.onNewLevel(levelFrom(levelText)));
        });
        socket.on("newSpeedFactor", args -> {
            final float speedFactor = ((Number) args[0]).floatValue();
            Gdx.app.postRunnable(() -> screen.setSpeedFactor(speedFactor));
        });
        socket.connect();
    }

    private void createSocket() {
        try {
            socket = IO.socket(CredManager.serverURL(8086));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void transmitLevel(LevelHandler level) {
        socket.emit("transmitLevel", LevelSaver.levelText(level));
    }

    public void transmitSpeedFactor(float speedFactor) {
        socket.emit("transmitSpeedFactor", speedFactor);
    }

    public Socket getSocket() {
        return socket;
    }

    /** A level handler loaded from a level sent as text, through a file as every level is. */
    private static LevelHandler levelFrom(String levelText) {
        LevelHandler level = new LevelHandler();
        try {
            FileHandle file = new FileHandle(File.createTempFile("relayed", ".lvl"));
            file.writeString(levelText, false);
            level.loadGameWorld(file, LevelHandler.GameMode.TESTMODE);
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return level;
    }
}
