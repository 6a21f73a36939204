package com.dravefen.orbitals.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.test.TestOrbGame;

import standin.AdServiceStandIn;

/**
 * Starts the game in a portrait window. Run it with assets/ as the working directory. With an
 * argument it starts the level editor instead ("editor"), or its viewer ("viewer").
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Orbitals");
        config.setWindowedMode(540, 960);
        config.setResizable(false);
        new Lwjgl3Application(args.length == 0 ? new OrbGame(new AdServiceStandIn()) : new TestOrbGame(args[0].equals("viewer")), config);
        // the window is closed: end the server sockets' threads too
        System.exit(0);
    }
}
