package com.dravefen.orbitals.test.helpers;

import com.dravefen.orbitals.gameworld.LevelHandler;

// SKELETON for compiling only; the real class replaces it.
public class LevelSaver {
    public static void saveFile(LevelHandler l, String fileName) { throw new UnsupportedOperationException(); }
}
