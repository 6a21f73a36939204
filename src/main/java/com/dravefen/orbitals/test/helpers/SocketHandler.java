package com.dravefen.orbitals.test.helpers;

import com.dravefen.orbitals.gameworld.LevelHandler;
import com.dravefen.orbitals.test.screens.AndroidTestGameScreen;
import com.dravefen.orbitals.test.screens.TestGameScreen;
import io.socket.client.Socket;

// SKELETON for compiling only; the real class replaces it.
public class SocketHandler {
    public SocketHandler(TestGameScreen s) { throw new UnsupportedOperationException(); }
    public SocketHandler(AndroidTestGameScreen s) { throw new UnsupportedOperationException(); }
    public void transmitLevel(LevelHandler l) { throw new UnsupportedOperationException(); }
    public void transmitSpeedFactor(float f) { throw new UnsupportedOperationException(); }
    public Socket getSocket() { throw new UnsupportedOperationException(); }
}
