package com.dravefen.orbitals.test;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.test.helpers.AssetLoaderTest;
import com.dravefen.orbitals.test.screens.AndroidTestGameScreen;
import com.dravefen.orbitals.test.screens.TestGameScreen;

/**
 * The level editor's Game: it sets up what OrbGame sets up for the game screens, then opens the
 * editor (TestGameScreen), or the viewer (AndroidTestGameScreen) on a device or when asked for.
 */
public class TestOrbGame extends OrbGame {

    private final boolean viewer;

    public TestOrbGame(boolean viewer) {
        super(() -> { }); // the editor shows no ads
        this.viewer = viewer;
    }

    @Override
    public void create() {
        calculateScreenLogic();
        load();
        AssetLoaderTest.load();
        if (viewer || Gdx.app.getType() == ApplicationType.Android)
            setScreen(new AndroidTestGameScreen(this));
        else
            setScreen(new TestGameScreen(this));
    }

    public void calculateScreenLogic() {
        calculateScreenLogic("TestOrbGame");
    }
}
