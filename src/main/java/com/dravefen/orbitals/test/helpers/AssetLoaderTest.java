package com.dravefen.orbitals.test.helpers;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

// SKELETON for compiling only; the real class replaces it.
public class AssetLoaderTest {
    public static BitmapFont testFont;
}
