package com.dravefen.orbitals.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.dravefen.orbitals.OrbGame;

import standin.AdServiceStandIn;

/**
 * Starts the game in a portrait window. Run it with assets/ as the working directory.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Orbitals");
        config.setWindowedMode(540, 960);
        new Lwjgl3Application(new OrbGame(new AdServiceStandIn()), config);
    }
}
