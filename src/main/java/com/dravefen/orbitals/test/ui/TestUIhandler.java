/*
 * Draws a debug text block for the test screen, showing the level number, the level's total delta,
 * the slow-motion factor and the game state on separate lines at a fixed logical position.
 * update() reformats the numbers on every call even while hidden; toggleVisible only decides
 * whether they are drawn.
 */
package com.dravefen.orbitals.test.ui;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.gameworld.LevelHandler;
import com.dravefen.orbitals.test.helpers.AssetLoaderTest;
import com.dravefen.orbitals.test.screens.TestGameScreen;

import java.text.DecimalFormat;

public class TestUIhandler {

    private String deltaString;
    private String sloMoString;
    /**
     * The 00.00 pattern pads to two integer digits and keeps two decimals, so 3.14159 shows as
     * 03.14. The speed pattern keeps one decimal, so 0.5 shows as 0.5.
     */
    private DecimalFormat formatter = new DecimalFormat("00.00");
    private DecimalFormat speedFormatter = new DecimalFormat("0.0");

    private SpriteBatch uiBatch = new SpriteBatch();

    TestGameScreen screen;
    LevelHandler level;

    private boolean isVisible;

    public TestUIhandler(TestGameScreen screen){
        OrthographicCamera cam = new OrthographicCamera();
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
        uiBatch.setProjectionMatrix(cam.combined);
        this.screen = screen;
        level = screen.getLevel();
        isVisible = true;
    }

    public void toggleVisible(){
        if (isVisible) isVisible = false;
        else isVisible = true;
    }

    public void update(){
        deltaString = formatter.format(screen.getLevel().getTotalDelta());
        sloMoString = speedFormatter.format(screen.getSloMoFactor());
        if (isVisible) {
            uiBatch.begin();
            AssetLoaderTest.testFont.draw(uiBatch, screen.getLevelNumber()+"\nDelta: " + deltaString
                    +"\nSpeed Factor: " + sloMoString + "X" + "\nGame State: " + screen.getLevel().getCurrentState(),
                    45, OrbGame.LOGICAL_HEIGHT-215);
            uiBatch.end();
        }
    }

    public void dispose(){
        uiBatch.dispose();
    }

}
