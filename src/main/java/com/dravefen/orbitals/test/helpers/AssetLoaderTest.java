package com.dravefen.orbitals.test.helpers;

import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * The level editor's own assets: the font of its overlays, flipped for their y-down cameras.
 */
public class AssetLoaderTest {

    public static BitmapFont testFont;

    public static void load() {
        testFont = new BitmapFont(true);
        // drawn scaled to the window, so smoothed
        testFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
    }
}
