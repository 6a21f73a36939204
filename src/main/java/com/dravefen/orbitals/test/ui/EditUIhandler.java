/*
 * Draws an edit-mode caption and applies the current click mode to the first planet a touch lands
 * on, in the level taken from the owning test screen. The constructor reads the screen's level
 * reference once. The mode setters change both the mode and the caption that update() draws each
 * frame. onTouch tells the caller whether any planet was hit.
 */
package com.dravefen.orbitals.test.ui;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.gameobjects.Planet;
import com.dravefen.orbitals.gameworld.LevelHandler;
import com.dravefen.orbitals.test.helpers.AssetLoaderTest;
import com.dravefen.orbitals.test.screens.TestGameScreen;

public class EditUIhandler {

    private SpriteBatch editBatch = new SpriteBatch();

    private TestGameScreen screen;
    private LevelHandler level;
    private Planet.PlanetType selectedPlanetType;
    private String selectionString;

    public enum ClickMode{
        ADD_PLANET, DELETE_PLANET, CHANGE_COLOR, DELETE_ORBITAL
    }
    private ClickMode mode;

    /**
     * Starts in CHANGE_COLOR mode with BLUE selected, so a touch before any setter call recolours
     * the touched planet blue. The y-down camera gives the batch a top-left origin at logical
     * size.
     */
    public EditUIhandler(TestGameScreen screen){
        OrthographicCamera cam = new OrthographicCamera();
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
        editBatch.setProjectionMatrix(cam.combined);
        this.screen = screen;
        level = screen.getLevel();
        selectedPlanetType = Planet.PlanetType.BLUE;
        selectionString = selectedPlanetType.name();
        mode = ClickMode.CHANGE_COLOR;
    }

    public void update(){
        editBatch.begin();
        AssetLoaderTest.testFont.draw(editBatch, "Edit Mode -- Selection: " + selectionString, 45, OrbGame.LOGICAL_HEIGHT-70);
        editBatch.end();
    }

    /**
     * Walks every orbital and each of its planets in order and acts on the first planet hit only.
     * Returning at once also avoids indexing on into a planet list that a delete or add has just
     * resized.
     */
    public boolean onTouch(float x, float y){

        for(int o=0; o<level.getOrbitalArrayList().size(); o++){

            for(int p=0; p<level.getOrbitalArrayList().get(o).getPlanetArrayList().size(); p++){

                if( level.getOrbitalArrayList().get(o).getPlanet(p).planetTouched(x, y)){
                    if(mode == ClickMode.DELETE_PLANET) level.getOrbitalArrayList().get(o).deletePlanet(p);
                    else if(mode == ClickMode.CHANGE_COLOR) {
                        level.getOrbitalArrayList().get(o).getPlanet(p).setType(selectedPlanetType);
                        level.getOrbitalArrayList().get(o).getPlanet(p).setOriginalType(selectedPlanetType);
                    }
                    else if(mode == ClickMode.ADD_PLANET) level.getOrbitalArrayList().get(o).addPlanet(p);
                    return true;
                }
            }


        }
        return false;
    }

    public void deleteModeOn(){
        mode = ClickMode.DELETE_PLANET;
        selectionString = "delete";
    }

    public void addModeOn(){
        mode = ClickMode.ADD_PLANET;
        selectionString = "add";
    }

    /**
     * Choosing a colour also switches back to CHANGE_COLOR mode, and the caption shows the type's
     * enum name, e.g. BLUE.
     */
    public void setSelectedPlanetType(Planet.PlanetType type){
        mode = ClickMode.CHANGE_COLOR;
        selectedPlanetType = type;
        selectionString = selectedPlanetType.name();
    }

    public void dispose(){
        editBatch.dispose();
    }

}
