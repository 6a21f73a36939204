/*
 * Loads every texture, texture region and font the game draws, and keeps them in public static
 * fields that other classes read directly. load() must run first: it picks a resolution folder for
 * the screen, sets graphicsScalar from the folder it got, and loads the sprite sheets. It then
 * cuts regions at coordinates multiplied by graphicsScalar, and finally generates fonts whose
 * pixel size also depends on graphicsScalar. dispose() frees the three textures and the eleven
 * fonts, and makes every region invalid, since each region only points into one of those textures.
 * toHex is a separate helper that packs colour channels into one int.
 */
package com.dravefen.orbitals.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.dravefen.orbitals.OrbGame;

/**
 * Holds only static members and is never instantiated here, so there is one shared set of assets
 * for the whole program and a second load() replaces the fields without freeing the earlier
 * objects.
 */
public class AssetHandler {

    /**
     * Eleven fonts in two typefaces, each generated at a size in logical units; dispose() frees
     * exactly these eleven.
     */
    public static BitmapFont circAbfont40, circAbFont25, circAbFont32, circAbFont56, circAbfont72;
    public static BitmapFont ubuntu34, ubuntu40, ubuntu48, ubuntu54, ubuntu60, ubuntu65;
    /**
     * planetTexture and assetTexture come from the resolution folder chosen in load();
     * cursorTexture is always loaded from one fixed path.
     */
    public static Texture planetTexture, assetTexture, cursorTexture;
    /**
     * Planet regions are named by colour and nominal size in 720-layout pixels; their real pixel
     * size is that number times graphicsScalar.
     */
    public static TextureRegion red16, red24, red32, red40, red48, red64, red96, red128;
    public static TextureRegion blue16, blue24, blue32, blue40, blue48, blue64, blue96, blue128;
    public static TextureRegion green16, green24, green32, green40, green48, green64, green96, green128;
    public static TextureRegion pink16, pink24, pink32, pink40, pink48, pink64, pink96, pink128;
    public static TextureRegion orange16, orange24, orange32, orange40, orange48, orange64, orange96, orange128;
    public static TextureRegion white16, white24, white32, white40, white48, white64, white96, white128;
    public static TextureRegion yellow16, yellow24, yellow32, yellow40, yellow48, yellow64, yellow96, yellow128;
    public static TextureRegion replayButtonUp, replayButtonDown, nextButtonUp, nextButtonDown;
    public static TextureRegion backButtonUp, backButtonDown, blankButton, blankButtonYellowOrbs;
    public static TextureRegion padLock, checkIcon, pointingHand, orbitalsLogo, playButtonUp, playButtonDown, cloudImage;
    public static TextureRegion xButtonUp, xButtonDown, checkButtonUp, checkButtonDown;
    public static TextureRegion starIcon, smallPlayButtonUp, smallPlayButtonDown, blankButtonUp, rectangle, fbButton, qButton, cursor;
    /**
     * Kept in a field but used only inside one loader call at a time, and disposed before that
     * call returns.
     */
    private static FreeTypeFontGenerator generator;
    public static FreeTypeFontGenerator.FreeTypeFontParameter parameter;

    /**
     * The order matters: graphicsScalar must be set before any region is cut or any font is
     * generated, because both read it.
     */
    public static void load() {

        // adjust files for device specs
        resolver = new ResolutionFileResolver(new InternalFileHandleResolver(), resolutions);

        // adjust graphics for device specs
        graphicsScalar = 1;
        // The resolver picks a folder by screen size and returns the path inside it; toString
        // gives that path, and the chain below maps it back to a scale. If the path matches none
        // of the five, graphicsScalar keeps the 1 set above.
        String planetTextureAdjusted = resolver.resolve("graphics/planets.png").toString();
        // Sheet coordinates below are written for the 720 folder, so each folder's scale is its
        // name divided by 720: 360 gives 0.5 and 1440 gives 2.
        if (planetTextureAdjusted.equals("graphics/360/planets.png")) {
            graphicsScalar = 0.5f;
        } else if (planetTextureAdjusted.equals("graphics/540/planets.png")) {
            graphicsScalar = 0.75f;
        } else if (planetTextureAdjusted.equals("graphics/720/planets.png")) {
            graphicsScalar = 1f;
        } else if (planetTextureAdjusted.equals("graphics/1080/planets.png")) {
            graphicsScalar = 1.5f;
        } else if (planetTextureAdjusted.equals("graphics/1440/planets.png")) {
            graphicsScalar = 2f;
        }

        // Not passed through the resolver, and its region below is a fixed 16 by 16 with no
        // graphicsScalar, so the cursor is the same pixel size in every folder.
        cursorTexture = new Texture(Gdx.files.internal("data/cursor_text.png"));
        cursor = new TextureRegion(cursorTexture, 0, 0, 16, 16);
        // Flipped vertically like the asset-sheet regions, matching fonts generated with flip set
        // to true.
        cursor.flip(false, true);

        // Reuses the path already resolved for the scale check, so the scale always matches the
        // sheet that was loaded.
        planetTexture = new Texture(Gdx.files.internal(planetTextureAdjusted));
        // Linear filtering smooths the sheet when regions are drawn larger or smaller than their
        // pixel size.
        planetTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Resolved on its own, so it may come from a different folder than planets.png if a folder
        // lacks one of the two files.
        assetTexture = new Texture(Gdx.files.internal(resolver.resolve("graphics/assetTexture.png").toString()));
        assetTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Each colour row has eight planets side by side, largest first with a 4-pixel gap: x runs
        // 0, 132 (0+128+4), 232 (132+96+4), 300, 352, 396, 432, 460. Smaller planets are
        // bottom-aligned, so white96's y is 128-96 = 32.
        white128 = new TextureRegion(planetTexture, (int) (0 * graphicsScalar), (int) (0 * graphicsScalar), (int) (128 * graphicsScalar), (int) (128 * graphicsScalar));
        // At scale 1.5, white96 starts at x 198 and y 48 and is 144 pixels square. The int casts
        // truncate, so at 0.75 white24 gets y 78 and width 18.
        white96 = new TextureRegion(planetTexture, (int) (132 * graphicsScalar), (int) (32 * graphicsScalar), (int) (96 * graphicsScalar), (int) (96 * graphicsScalar));
        white64 = new TextureRegion(planetTexture, (int) (232 * graphicsScalar), (int) (64 * graphicsScalar), (int) (64 * graphicsScalar), (int) (64 * graphicsScalar));
        white48 = new TextureRegion(planetTexture, (int) (300 * graphicsScalar), (int) (80 * graphicsScalar), (int) (48 * graphicsScalar), (int) (48 * graphicsScalar));
        white40 = new TextureRegion(planetTexture, (int) (352 * graphicsScalar), (int) (88 * graphicsScalar), (int) (40 * graphicsScalar), (int) (40 * graphicsScalar));
        white32 = new TextureRegion(planetTexture, (int) (396 * graphicsScalar), (int) (96 * graphicsScalar), (int) (32 * graphicsScalar), (int) (32 * graphicsScalar));
        white24 = new TextureRegion(planetTexture, (int) (432 * graphicsScalar), (int) (104 * graphicsScalar), (int) (24 * graphicsScalar), (int) (24 * graphicsScalar));
        white16 = new TextureRegion(planetTexture, (int) (460 * graphicsScalar), (int) (112 * graphicsScalar), (int) (16 * graphicsScalar), (int) (16 * graphicsScalar));

        // Rows are 132 apart (128 plus a 4-pixel gap): white at y 0, then pink 132, orange 264,
        // yellow 396, green 528, blue 660 and red 792. Planet regions are left unflipped, unlike
        // the asset-sheet regions.
        pink128 = new TextureRegion(planetTexture, (int) (0 * graphicsScalar), (int) (132 * graphicsScalar), (int) (128 * graphicsScalar), (int) (128 * graphicsScalar));
        pink96 = new TextureRegion(planetTexture, (int) (132 * graphicsScalar), (int) (164 * graphicsScalar), (int) (96 * graphicsScalar), (int) (96 * graphicsScalar));
        pink64 = new TextureRegion(planetTexture, (int) (232 * graphicsScalar), (int) (196 * graphicsScalar), (int) (64 * graphicsScalar), (int) (64 * graphicsScalar));
        pink48 = new TextureRegion(planetTexture, (int) (300 * graphicsScalar), (int) (212 * graphicsScalar), (int) (48 * graphicsScalar), (int) (48 * graphicsScalar));
        pink40 = new TextureRegion(planetTexture, (int) (352 * graphicsScalar), (int) (220 * graphicsScalar), (int) (40 * graphicsScalar), (int) (40 * graphicsScalar));
        pink32 = new TextureRegion(planetTexture, (int) (396 * graphicsScalar), (int) (228 * graphicsScalar), (int) (32 * graphicsScalar), (int) (32 * graphicsScalar));
        pink24 = new TextureRegion(planetTexture, (int) (432 * graphicsScalar), (int) (236 * graphicsScalar), (int) (24 * graphicsScalar), (int) (24 * graphicsScalar));
        pink16 = new TextureRegion(planetTexture, (int) (460 * graphicsScalar), (int) (244 * graphicsScalar), (int) (16 * graphicsScalar), (int) (16 * graphicsScalar));

        // Same column layout as the white row, offset by 264; for example orange40 sits at y
        // 264+128-40 = 352, so at scale 0.5 it is cut at x 176, y 176, 20 pixels square.
        orange128 = new TextureRegion(planetTexture, (int) (0 * graphicsScalar), (int) (264 * graphicsScalar), (int) (128 * graphicsScalar), (int) (128 * graphicsScalar));
        orange96 = new TextureRegion(planetTexture, (int) (132 * graphicsScalar), (int) (296 * graphicsScalar), (int) (96 * graphicsScalar), (int) (96 * graphicsScalar));
        orange64 = new TextureRegion(planetTexture, (int) (232 * graphicsScalar), (int) (328 * graphicsScalar), (int) (64 * graphicsScalar), (int) (64 * graphicsScalar));
        orange48 = new TextureRegion(planetTexture, (int) (300 * graphicsScalar), (int) (344 * graphicsScalar), (int) (48 * graphicsScalar), (int) (48 * graphicsScalar));
        orange40 = new TextureRegion(planetTexture, (int) (352 * graphicsScalar), (int) (352 * graphicsScalar), (int) (40 * graphicsScalar), (int) (40 * graphicsScalar));
        orange32 = new TextureRegion(planetTexture, (int) (396 * graphicsScalar), (int) (360 * graphicsScalar), (int) (32 * graphicsScalar), (int) (32 * graphicsScalar));
        orange24 = new TextureRegion(planetTexture, (int) (432 * graphicsScalar), (int) (368 * graphicsScalar), (int) (24 * graphicsScalar), (int) (24 * graphicsScalar));
        orange16 = new TextureRegion(planetTexture, (int) (460 * graphicsScalar), (int) (376 * graphicsScalar), (int) (16 * graphicsScalar), (int) (16 * graphicsScalar));

        yellow128 = new TextureRegion(planetTexture, (int) (0 * graphicsScalar), (int) (396 * graphicsScalar), (int) (128 * graphicsScalar), (int) (128 * graphicsScalar));
        yellow96 = new TextureRegion(planetTexture, (int) (132 * graphicsScalar), (int) (428 * graphicsScalar), (int) (96 * graphicsScalar), (int) (96 * graphicsScalar));
        yellow64 = new TextureRegion(planetTexture, (int) (232 * graphicsScalar), (int) (460 * graphicsScalar), (int) (64 * graphicsScalar), (int) (64 * graphicsScalar));
        yellow48 = new TextureRegion(planetTexture, (int) (300 * graphicsScalar), (int) (476 * graphicsScalar), (int) (48 * graphicsScalar), (int) (48 * graphicsScalar));
        yellow40 = new TextureRegion(planetTexture, (int) (352 * graphicsScalar), (int) (484 * graphicsScalar), (int) (40 * graphicsScalar), (int) (40 * graphicsScalar));
        yellow32 = new TextureRegion(planetTexture, (int) (396 * graphicsScalar), (int) (492 * graphicsScalar), (int) (32 * graphicsScalar), (int) (32 * graphicsScalar));
        yellow24 = new TextureRegion(planetTexture, (int) (432 * graphicsScalar), (int) (500 * graphicsScalar), (int) (24 * graphicsScalar), (int) (24 * graphicsScalar));
        yellow16 = new TextureRegion(planetTexture, (int) (460 * graphicsScalar), (int) (508 * graphicsScalar), (int) (16 * graphicsScalar), (int) (16 * graphicsScalar));

        green128 = new TextureRegion(planetTexture, (int) (0 * graphicsScalar), (int) (528 * graphicsScalar), (int) (128 * graphicsScalar), (int) (128 * graphicsScalar));
        green96 = new TextureRegion(planetTexture, (int) (132 * graphicsScalar), (int) (560 * graphicsScalar), (int) (96 * graphicsScalar), (int) (96 * graphicsScalar));
        green64 = new TextureRegion(planetTexture, (int) (232 * graphicsScalar), (int) (592 * graphicsScalar), (int) (64 * graphicsScalar), (int) (64 * graphicsScalar));
        green48 = new TextureRegion(planetTexture, (int) (300 * graphicsScalar), (int) (608 * graphicsScalar), (int) (48 * graphicsScalar), (int) (48 * graphicsScalar));
        green40 = new TextureRegion(planetTexture, (int) (352 * graphicsScalar), (int) (616 * graphicsScalar), (int) (40 * graphicsScalar), (int) (40 * graphicsScalar));
        green32 = new TextureRegion(planetTexture, (int) (396 * graphicsScalar), (int) (624 * graphicsScalar), (int) (32 * graphicsScalar), (int) (32 * graphicsScalar));
        green24 = new TextureRegion(planetTexture, (int) (432 * graphicsScalar), (int) (632 * graphicsScalar), (int) (24 * graphicsScalar), (int) (24 * graphicsScalar));
        green16 = new TextureRegion(planetTexture, (int) (460 * graphicsScalar), (int) (640 * graphicsScalar), (int) (16 * graphicsScalar), (int) (16 * graphicsScalar));

        blue128 = new TextureRegion(planetTexture, (int) (0 * graphicsScalar), (int) (660 * graphicsScalar), (int) (128 * graphicsScalar), (int) (128 * graphicsScalar));
        blue96 = new TextureRegion(planetTexture, (int) (132 * graphicsScalar), (int) (692 * graphicsScalar), (int) (96 * graphicsScalar), (int) (96 * graphicsScalar));
        blue64 = new TextureRegion(planetTexture, (int) (232 * graphicsScalar), (int) (724 * graphicsScalar), (int) (64 * graphicsScalar), (int) (64 * graphicsScalar));
        blue48 = new TextureRegion(planetTexture, (int) (300 * graphicsScalar), (int) (740 * graphicsScalar), (int) (48 * graphicsScalar), (int) (48 * graphicsScalar));
        blue40 = new TextureRegion(planetTexture, (int) (352 * graphicsScalar), (int) (748 * graphicsScalar), (int) (40 * graphicsScalar), (int) (40 * graphicsScalar));
        blue32 = new TextureRegion(planetTexture, (int) (396 * graphicsScalar), (int) (756 * graphicsScalar), (int) (32 * graphicsScalar), (int) (32 * graphicsScalar));
        blue24 = new TextureRegion(planetTexture, (int) (432 * graphicsScalar), (int) (764 * graphicsScalar), (int) (24 * graphicsScalar), (int) (24 * graphicsScalar));
        blue16 = new TextureRegion(planetTexture, (int) (460 * graphicsScalar), (int) (772 * graphicsScalar), (int) (16 * graphicsScalar), (int) (16 * graphicsScalar));

        red128 = new TextureRegion(planetTexture, (int) (0 * graphicsScalar), (int) (792 * graphicsScalar), (int) (128 * graphicsScalar), (int) (128 * graphicsScalar));
        red96 = new TextureRegion(planetTexture, (int) (132 * graphicsScalar), (int) (824 * graphicsScalar), (int) (96 * graphicsScalar), (int) (96 * graphicsScalar));
        red64 = new TextureRegion(planetTexture, (int) (232 * graphicsScalar), (int) (856 * graphicsScalar), (int) (64 * graphicsScalar), (int) (64 * graphicsScalar));
        red48 = new TextureRegion(planetTexture, (int) (300 * graphicsScalar), (int) (872 * graphicsScalar), (int) (48 * graphicsScalar), (int) (48 * graphicsScalar));
        red40 = new TextureRegion(planetTexture, (int) (352 * graphicsScalar), (int) (880 * graphicsScalar), (int) (40 * graphicsScalar), (int) (40 * graphicsScalar));
        red32 = new TextureRegion(planetTexture, (int) (396 * graphicsScalar), (int) (888 * graphicsScalar), (int) (32 * graphicsScalar), (int) (32 * graphicsScalar));
        red24 = new TextureRegion(planetTexture, (int) (432 * graphicsScalar), (int) (896 * graphicsScalar), (int) (24 * graphicsScalar), (int) (24 * graphicsScalar));
        red16 = new TextureRegion(planetTexture, (int) (460 * graphicsScalar), (int) (904 * graphicsScalar), (int) (16 * graphicsScalar), (int) (16 * graphicsScalar));

        // Up and Down states of a button sit next to each other on the sheet, 4 pixels apart: next
        // Up is at y 336 and Down at 336+100+4 = 440.
        nextButtonUp = new TextureRegion(assetTexture, (int) (1472 * graphicsScalar), (int) (336 * graphicsScalar), (int) (360 * graphicsScalar), (int) (100 * graphicsScalar));
        // Every asset-sheet region is flipped vertically right after being cut, so it draws the
        // right way up in the same setup as the flipped fonts.
        nextButtonUp.flip(false, true);
        nextButtonDown = new TextureRegion(assetTexture, (int) (1472 * graphicsScalar), (int) (440 * graphicsScalar), (int) (360 * graphicsScalar), (int) (100 * graphicsScalar));
        nextButtonDown.flip(false, true);

        // The back button's two states sit side by side instead, at x 0 and 0+100+4 = 104.
        backButtonUp = new TextureRegion(assetTexture, (int) (0 * graphicsScalar), (int) (364 * graphicsScalar), (int) (100 * graphicsScalar), (int) (100 * graphicsScalar));
        backButtonUp.flip(false, true);
        backButtonDown = new TextureRegion(assetTexture, (int) (104 * graphicsScalar), (int) (364 * graphicsScalar), (int) (100 * graphicsScalar), (int) (100 * graphicsScalar));
        backButtonDown.flip(false, true);

        // Here Down sits below Up, at y 544 against 440.
        replayButtonDown = new TextureRegion(assetTexture, (int) (1108 * graphicsScalar), (int) (544 * graphicsScalar), (int) (360 * graphicsScalar), (int) (100 * graphicsScalar));
        replayButtonDown.flip(false, true);
        replayButtonUp = new TextureRegion(assetTexture, (int) (1108 * graphicsScalar), (int) (440 * graphicsScalar), (int) (360 * graphicsScalar), (int) (100 * graphicsScalar));
        replayButtonUp.flip(false, true);

        blankButton = new TextureRegion(assetTexture, (int) (1472 * graphicsScalar), (int) (544 * graphicsScalar), (int) (360 * graphicsScalar), (int) (100 * graphicsScalar));
        blankButton.flip(false, true);

        blankButtonYellowOrbs = new TextureRegion(assetTexture, (int) (1472 * graphicsScalar), (int) (156 * graphicsScalar), (int) (360 * graphicsScalar), (int) (100 * graphicsScalar));
        blankButtonYellowOrbs.flip(false, true);

        // The icons below are not square; each size is in 720-layout pixels and is scaled by
        // graphicsScalar like the buttons.
        padLock = new TextureRegion(assetTexture, (int) (720 * graphicsScalar), (int) (540 * graphicsScalar), (int) (80 * graphicsScalar), (int) (104 * graphicsScalar));
        padLock.flip(false, true);
        checkIcon = new TextureRegion(assetTexture, (int) (804 * graphicsScalar), (int) (540 * graphicsScalar), (int) (116 * graphicsScalar), (int) (104 * graphicsScalar));
        checkIcon.flip(false, true);
        pointingHand = new TextureRegion(assetTexture, (int) (924 * graphicsScalar), (int) (436 * graphicsScalar), (int) (180 * graphicsScalar), (int) (208 * graphicsScalar));
        pointingHand.flip(false, true);
        // The largest region at 600 by 316, so at scale 2 it needs 1200 by 632 pixels of the
        // sheet.
        orbitalsLogo = new TextureRegion(assetTexture, (int) (0 * graphicsScalar), (int) (44 * graphicsScalar), (int) (600 * graphicsScalar), (int) (316 * graphicsScalar));
        orbitalsLogo.flip(false, true);
        playButtonUp = new TextureRegion(assetTexture, (int) (604 * graphicsScalar), (int) (0 * graphicsScalar), (int) (360 * graphicsScalar), (int) (360 * graphicsScalar));
        playButtonUp.flip(false, true);
        playButtonDown = new TextureRegion(assetTexture, (int) (968 * graphicsScalar), (int) (0 * graphicsScalar), (int) (360 * graphicsScalar), (int) (360 * graphicsScalar));
        playButtonDown.flip(false, true);
        cloudImage = new TextureRegion(assetTexture, (int) (208 * graphicsScalar), (int) (364 * graphicsScalar), (int) (136 * graphicsScalar), (int) (100 * graphicsScalar));
        cloudImage.flip(false, true);
        xButtonUp = new TextureRegion(assetTexture, (int) (0 * graphicsScalar), (int) (468 * graphicsScalar), (int) (176 * graphicsScalar), (int) (176 * graphicsScalar));
        xButtonUp.flip(false, true);
        xButtonDown = new TextureRegion(assetTexture, (int) (180 * graphicsScalar), (int) (468 * graphicsScalar), (int) (176 * graphicsScalar), (int) (176 * graphicsScalar));
        xButtonDown.flip(false, true);
        checkButtonUp = new TextureRegion(assetTexture, (int) (360 * graphicsScalar), (int) (468 * graphicsScalar), (int) (176 * graphicsScalar), (int) (176 * graphicsScalar));
        checkButtonUp.flip(false, true);
        checkButtonDown = new TextureRegion(assetTexture, (int) (540 * graphicsScalar), (int) (468 * graphicsScalar), (int) (176 * graphicsScalar), (int) (176 * graphicsScalar));
        checkButtonDown.flip(false, true);
        smallPlayButtonUp = new TextureRegion(assetTexture, (int) (348 * graphicsScalar), (int) (412 * graphicsScalar), (int) (52 * graphicsScalar), (int) (52 * graphicsScalar));
        smallPlayButtonUp.flip(false, true);
        smallPlayButtonDown = new TextureRegion(assetTexture, (int) (404 * graphicsScalar), (int) (412 * graphicsScalar), (int) (52 * graphicsScalar), (int) (52 * graphicsScalar));
        smallPlayButtonDown.flip(false, true);
        starIcon = new TextureRegion(assetTexture, (int) (348 * graphicsScalar), (int) (368 * graphicsScalar), (int) (40 * graphicsScalar), (int) (40 * graphicsScalar));
        starIcon.flip(false, true);
        rectangle = new TextureRegion(assetTexture, (int) (460 * graphicsScalar), (int) (428 * graphicsScalar), (int) (124 * graphicsScalar), (int) (36 * graphicsScalar));
        rectangle.flip(false, true);
        fbButton = new TextureRegion(assetTexture, (int) (1472 * graphicsScalar), (int) (260 * graphicsScalar), (int) (72 * graphicsScalar), (int) (72 * graphicsScalar));
        fbButton.flip(false, true);
        qButton = new TextureRegion(assetTexture, (int) (1548 * graphicsScalar), (int) (260 * graphicsScalar), (int) (72 * graphicsScalar), (int) (72 * graphicsScalar));
        qButton.flip(false, true);

        // Fonts come last because their pixel size reads graphicsScalar, which is only final once
        // the checks above have run.
        circAbFont25 = loadCircAbFont(25);
        circAbFont32 = loadCircAbFont(32);
        circAbfont40 = loadCircAbFont(40);
        circAbFont56 = loadCircAbFont(56);
        circAbfont72 = loadCircAbFont(72);

        ubuntu34 = loadUbuntuFont(34);
        ubuntu40 = loadUbuntuFont(40);
        ubuntu48 = loadUbuntuFont(48);
        ubuntu54 = loadUbuntuFont(54);
        ubuntu60 = loadUbuntuFont(60);
        ubuntu65 = loadUbuntuFont(65);
    }

    public static float graphicsScalar;
    private static ResolutionFileResolver resolver;
    private static ResolutionFileResolver.Resolution[] resolutions = new ResolutionFileResolver.Resolution[]{new ResolutionFileResolver.Resolution(360, 640, "360"), new ResolutionFileResolver.Resolution(540, 800, "540"), new ResolutionFileResolver.Resolution(720, 1280, "720"), new ResolutionFileResolver.Resolution(1080, 1920, "1080"), new ResolutionFileResolver.Resolution(1440, 2560, "1440")};

    /**
     * Renders the font at a pixel size that fits the real render width, then scales it back so
     * text keeps about the same size in logical units. For example, if the render width were twice
     * the logical width, size 40 would be rasterised at 80 pixels and drawn at scale 0.5.
     */
    private static BitmapFont loadCircAbFont(int size) {

        // generator and parameter are replaced on every font load. The generator is disposed once
        // its font is made; after load() parameter holds the one from the last call, Ubuntu at
        // size 65.
        generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/circularAbstracts.ttf"));
        parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Up to 1080 wide, the actual render width is used. Wider screens use 720 times the folder
        // scale instead, which gives 1440 for the 1440 folder, or 720 when no folder path matched.
        float tempWidth = (OrbGame.ACTUAL_RENDER_WIDTH > 1080) ? 720 * graphicsScalar : OrbGame.ACTUAL_RENDER_WIDTH;
        float scalar = tempWidth / OrbGame.LOGICAL_WIDTH;
        // The cast truncates, so a fractional pixel size rounds down.
        parameter.size = (int) (size * scalar);
        parameter.color = Color.WHITE;
        parameter.flip = true;
        parameter.shadowColor = Color.BLACK;
        // The generator makes the font texture here, so the generator can be disposed on the next
        // line.
        BitmapFont font = generator.generateFont(parameter);
        generator.dispose();
        // The inverse of the raster scale; a font drawn at this scale takes up roughly its logical
        // size on screen.
        font.getData().setScale(1f / scalar);
        return font;
    }

    /**
     * Mirrors loadCircAbFont step for step, with the same width rule, colours, flip and inverse
     * scale, and differs only in the font file.
     */
    private static BitmapFont loadUbuntuFont(int size) {

        generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Ubuntu-R.ttf"));
        parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Has to stay in step with the circular font loader so that both typefaces scale the same
        // way at a given size.
        float tempWidth = (OrbGame.ACTUAL_RENDER_WIDTH > 1080) ? 720 * graphicsScalar : OrbGame.ACTUAL_RENDER_WIDTH;
        float scalar = tempWidth / OrbGame.LOGICAL_WIDTH;
        parameter.size = (int) (size * scalar);
        parameter.color = Color.WHITE;
        parameter.flip = true;
        parameter.shadowColor = Color.BLACK;
        BitmapFont font = generator.generateFont(parameter);
        generator.dispose();
        font.getData().setScale(1f / scalar);
        return font;
    }

    /**
     * Must run after load(). Before it, the textures and fonts are null and these calls throw
     * NullPointerException.
     */
    public static void dispose() {

        // Texture regions are not freed one by one; they draw from these three textures and stop
        // being usable once the textures are freed.
        planetTexture.dispose();
        assetTexture.dispose();
        cursorTexture.dispose();
        // Lists the same eleven fonts as the fields above; a font added to load() but not to this
        // array would not be freed.
        for (BitmapFont font : new BitmapFont[]{circAbfont40, circAbFont25, circAbFont32, circAbFont56, circAbfont72, ubuntu34, ubuntu40, ubuntu48, ubuntu54, ubuntu60, ubuntu65})
            font.dispose();
    }

    /**
     * Packs alpha, red, green and blue into one int, one byte each with alpha on top. Each channel
     * is expected to be 0 to 255, since a larger value spills into the byte above it.
     */
    public static int toHex(int a, int r, int g, int b) {
        // Multiplying by 0x100, 0x10000 and 0x1000000 shifts green, red and alpha up by 8, 16 and
        // 24 bits. toHex(0, 1, 2, 3) is 0x00010203 = 66051. An alpha of 128 or more overflows into
        // the sign bit: toHex(255, 255, 0, 0) is -65536, whose bits are 0xFFFF0000.
        return 0 + b + (g * 0x100) + (r * 0x10000) + (a * 0x1000000);
    }
}
