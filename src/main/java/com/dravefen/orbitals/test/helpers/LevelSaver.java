package com.dravefen.orbitals.test.helpers;

import com.dravefen.orbitals.gameworld.LevelHandler;

/**
 * Writes the level being edited in the level file format (see LevelLoader).
 */
public class LevelSaver {

    public static void saveFile(LevelHandler level, String fileName) {
        throw new UnsupportedOperationException();
    }

    static String levelText(LevelHandler level) {
        throw new UnsupportedOperationException();
    }
}
