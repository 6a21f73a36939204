/*
 * Animates a splash background with three parts: drifting planets that wrap around the logical
 * screen edges, two rings of planets built around a centre point from stage and planet strings,
 * and a logo colour cycle driven by a repeating two-tween series. Each frame, render() advances
 * the logo tweens, moves and optionally draws the background planets, then updates and draws the
 * rings. The colour cycle is shared with a caller through flags: inColorTransition marks the fade
 * before a switch, and colorSwitchAccounted is cleared when the index advances.
 */
package com.dravefen.orbitals.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.gameobjects.Orbital;
import com.dravefen.orbitals.gameobjects.Planet;
import com.dravefen.orbitals.tools.TweenObject;
import com.dravefen.orbitals.tools.TweenSeries;

import java.util.ArrayList;

public class SplashScreenBackground {

    /**
     * Scales the planet count by screen area relative to 1280x720. At exactly that logical size
     * the factor is 1 and 150 background planets are made; at half the area, 75 are made.
     */
    public static final float DENSITY_FACTOR = (float) OrbGame.LOGICAL_WIDTH * OrbGame.LOGICAL_HEIGHT / (1280f * 720f);
    private static final int BASE_NUMBER_OF_PLANETS = 150;
    private static float SPEED_RANGE = 200f;
    private int logoColorIndex;

    private int totalTweenCycle,currentTweenIndex; // for tracking changes in TweenSeries
    private boolean inColorTransition; // set while the logo fades out before switching to the next color
    private boolean colorSwitchAccounted;

    private Color[] orbLogoColors;
    private TweenSeries logoTweens;

    private SpriteBatch batcher;
    private SpriteBatch orbBatch;
    private ArrayList<Planet> planetArrayList;
    private Vector2[] planetSpeeds;
    private int stage;
    private ArrayList<Orbital> splashOrbitals;
    private int NUMBER_OF_PLANETS;

    public SplashScreenBackground(Camera camera, Vector2 centerStart){
        logoColorIndex = 0;
        totalTweenCycle = 0;
        currentTweenIndex = 0;
        inColorTransition = false;
        // Starts as accounted, so the caller sees no pending colour switch before the first one
        // happens.
        colorSwitchAccounted = true;
        planetArrayList = new ArrayList<Planet>();
        stage = 0;
        splashOrbitals = new ArrayList<Orbital>();
        orbLogoColors = new Color[5];
        orbLogoColors[0] = new Color(1f, 1f, 1f, 1f);
        orbLogoColors[1] = new Color(0f, 0f, 1f, 1f);
        orbLogoColors[2] = new Color(255f/255f, 42f/255f, 42f/255f, 1f);
        orbLogoColors[3] = new Color(0f, 128f/255f, 0f, 1f);
        orbLogoColors[4] = new Color(1f, 1f, 0f, 1f);

        // Each boundary between these two tweens counts as one step of the colour cycle in
        // render().
        logoTweens = new TweenSeries(TweenSeries.SequenceType.REPEAT);
        logoTweens.add(new TweenObject(0.5325444f, Interpolation.fade, false));
        logoTweens.add(new TweenObject(0.17751479f, Interpolation.fade, true));

        // initialize background batcher
        batcher = new SpriteBatch();
        batcher.setProjectionMatrix(camera.combined);
        batcher.enableBlending();

        // The batch tint's 0.2 alpha makes the background planets draw faintly.
        batcher.setColor(1, 1, 1, 0.2f);

        // initialize Orbital batcher
        orbBatch = new SpriteBatch();
        OrthographicCamera orbCamera = new OrthographicCamera();
        orbCamera.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();

        orbBatch.setProjectionMatrix(orbCamera.combined);

        NUMBER_OF_PLANETS = (int) (BASE_NUMBER_OF_PLANETS * DENSITY_FACTOR);
        //Random radius and x/y coordinates
        for(int i=0;i<NUMBER_OF_PLANETS;i++){
            // Each planet gets a random position inside the logical screen and a radius of 15 up
            // to 45. It starts with NULL type, so it is skipped when drawing until setColor gives
            // it a type.
            planetArrayList.add(new Planet((float)Math.random()*OrbGame.LOGICAL_WIDTH,(float)Math.random()*OrbGame.LOGICAL_HEIGHT,(float)Math.random()*30+15, Planet.PlanetType.NULL));
        }

        planetSpeeds = new Vector2[NUMBER_OF_PLANETS];
        for (int i = 0; i < NUMBER_OF_PLANETS;i++){
            // Each speed component is uniform in -100..100 per unit of delta, because the 200
            // range is centred on zero.
            planetSpeeds[i] = new Vector2((float)Math.random()*SPEED_RANGE - SPEED_RANGE / 2,(float)Math.random()*SPEED_RANGE - SPEED_RANGE / 2);
        }
        setSplashOrbitals(centerStart.x, centerStart.y);
    }

    /**
     * Clears before rebuilding, so repeated calls move the rings to a new centre instead of
     * stacking extra rings.
     */
    public void setSplashOrbitals(float x, float y){
        splashOrbitals.clear();
        splashOrbitals.add(new Orbital(x, y, 270, 1));
        splashOrbitals.add(new Orbital(x, y, 215, 1));

        splashOrbitals.get(0).buildStages("-30.0 1.0 |");
        splashOrbitals.get(0).buildPlanets("bbbbbbrrrrrrggggggyyyyyyoooooopppppp");
        splashOrbitals.get(1).buildStages("30.0 1.0 |");
        splashOrbitals.get(1).buildPlanets("bbbbnnrrrrnnggggnnyyyynnoooonnppppnn");
    }

    /*
        Sets every planet in the menu background to given color type.
     */
    public void setColor(Planet.PlanetType type){
        // randomize speeds
        for (int i = 0; i < NUMBER_OF_PLANETS;i++){
            planetSpeeds[i] = new Vector2((float)Math.random()*SPEED_RANGE - SPEED_RANGE / 2,(float)Math.random()*SPEED_RANGE - SPEED_RANGE / 2);
        }

        for(int i = 0;i<planetArrayList.size();i++){
            planetArrayList.get(i).setType(type);
        }

        // stage cycles from 0 to 4 and back to 0, so five calls return it to where it started.
        stage = stage+1;
        if(stage > 4)
            stage = 0;
    }

    public void render(float delta, boolean flippingScreens){
        // update logo colors
        logoTweens.update(delta);
        logoTweens.getAlpha();
        // The index changes at every tween boundary, so totalTweenCycle counts segments. At counts
        // 9, 17, 25 and so on (count mod 8 is 1, skipping the first) a transition starts. At the
        // next boundary the colour index advances, wrapping after the fifth colour, and
        // colorSwitchAccounted is cleared for the caller.
        if(currentTweenIndex != logoTweens.getCurrentIndex()){ // when we cross from one segment to the next
            totalTweenCycle++;
            currentTweenIndex = logoTweens.getCurrentIndex();

            if(inColorTransition){
                inColorTransition = false;
                colorSwitchAccounted = false;
                logoColorIndex++;
                if(logoColorIndex >= orbLogoColors.length){
                    logoColorIndex = 0;
                }

            }
            else if (totalTweenCycle%8 == 1 && totalTweenCycle != 1){ // fade out current color and transition next
                inColorTransition = true;
            }

        }

        // move background planets
        for(int i=0; i < NUMBER_OF_PLANETS; i++){

            // The wrap shifts a planet that has fully left one edge to just beyond the opposite
            // edge. With radius 20 and logical width W, moving right, x reaching W+20 becomes -20;
            // moving left, x reaching -40 becomes W+20.
            Vector2 newLoc = new Vector2(planetArrayList.get(i).x + planetSpeeds[i].x*delta, planetArrayList.get(i).y + planetSpeeds[i].y*delta);
            // wrap or "warp" to other side of screen
            if(newLoc.x>=OrbGame.LOGICAL_WIDTH+planetArrayList.get(i).radius){
                newLoc.x -= OrbGame.LOGICAL_WIDTH + 2*planetArrayList.get(i).radius;

            }

            else if(newLoc.x <= 0-planetArrayList.get(i).radius*2){
                newLoc.x += OrbGame.LOGICAL_WIDTH+planetArrayList.get(i).radius*3;

            }

            if (newLoc.y >= OrbGame.LOGICAL_HEIGHT+planetArrayList.get(i).radius)
                newLoc.y -= OrbGame.LOGICAL_HEIGHT+planetArrayList.get(i).radius*2;

            else if (newLoc.y <= 0-planetArrayList.get(i).radius*2)
                newLoc.y += OrbGame.LOGICAL_HEIGHT+planetArrayList.get(i).radius*3;

            planetArrayList.get(i).update(newLoc);
        }

        // draw backgrounds
        if(flippingScreens) {
            batcher.begin();
            for (int i = 0; i < planetArrayList.size(); i++) {
                    if(planetArrayList.get(i).getCurrentTextureRegion() != null && planetArrayList.get(i).getType() != Planet.PlanetType.NULL)
                        batcher.draw(planetArrayList.get(i).getCurrentTextureRegion(), planetArrayList.get(i).x - planetArrayList.get(i).radius, planetArrayList.get(i).y - planetArrayList.get(i).radius, planetArrayList.get(i).radius, planetArrayList.get(i).radius, planetArrayList.get(i).radius * 2, planetArrayList.get(i).radius * 2, 1, 1, 0);
                }
            batcher.end();
        }

        // Ring planets draw at half alpha. Each orbital is updated inside the draw loop, so its
        // planets are drawn at this frame's positions.
        orbBatch.setColor(1, 1, 1, 0.5f);
        orbBatch.begin();
        orbBatch.enableBlending();
        for (Orbital o : splashOrbitals){
            o.update(delta);
            for (int i = 0; i < o.getNumberOfPlanets(); i++){
                Planet p = o.getPlanet(i);
                if (p.getCurrentTextureRegion() != null) orbBatch.draw(p.getCurrentTextureRegion(), p.x - p.radius, p.y - p.radius, p.radius, p.radius, p.radius * 2, p.radius * 2, 1, 1, 0);
            }
        }
        orbBatch.end();
    }

    public Color[] getOrbLogoColors(){
        return orbLogoColors;
    }
    public boolean isInColorTransition(){
        return inColorTransition;
    }
    public boolean isColorSwitchAccounted(){
        return colorSwitchAccounted;
    }
    /**
     * Lets the caller mark the latest colour switch as handled; render() clears the flag only when
     * the colour index advances.
     */
    public void setColorSwitchAccounted(boolean accounted){
        colorSwitchAccounted = accounted;
    }

    public int getLogoColorIndex(){
        return logoColorIndex;
    }
    public TweenSeries getLogoTweens(){
        return logoTweens;
    }
}
