package com.dravefen.orbitals.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.gameobjects.Orbital;
import com.dravefen.orbitals.gameobjects.Planet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Reads a level file (levels/NAME.lvl). The format is plain text, one item a line; blank lines
 * and lines starting with '#' are skipped, and words are separated by spaces:
 *
 * <pre>
 * sun brg
 * orbital 120 1 bbnnrrnngg 0000000000 40.0 2.0 | -40.0 2.0 |
 * orbital 200 1 bnrnge 000200 -25.0 0 |
 * </pre>
 *
 * "sun" is followed by the sun's colour stages, one char a stage in play order, with the planet
 * letters b r g y o p (BLUE RED GREEN YELLOW ORANGE PINK). Each "orbital" line is one ring:
 * <ol>
 * <li>its radius in logical pixels, measured from the level centre;</li>
 * <li>its planet size, a whole number: planets have a radius of 16 times it;</li>
 * <li>its planets, one char a slot as Orbital.buildPlanets takes them: the slots are evenly
 * spaced, the first at angle 0 (right of the centre) and on clockwise; b r g y o p as above,
 * n for no planet and e for a gap that lines pass through;</li>
 * <li>its blinking, one digit a slot in the same order, as Planet.setPlanetAction takes it
 * ('0' for none);</li>
 * <li>and, for the rest of the line, its stages as Orbital.buildStages takes them: segments
 * "speed seconds |", the speed in degrees per second (positive is clockwise on screen), played in
 * order and repeated; the only segment, or one of 0 seconds, lasts for ever.</li>
 * </ol>
 * The orbitals may come in any order; they are handed out inner to outer.
 */
public class LevelLoader {

    private String[] lines;
    private Vector2 levelCenter;

    public LevelLoader(String path, float playArea) {
        lines = Gdx.files.internal(path).readString().split("\\r?\\n");
        levelCenter = new Vector2(OrbGame.LOGICAL_WIDTH / 2f, 360 * playArea);
    }

    public ArrayList<Planet.PlanetType> loadSunStages() {
        ArrayList<Planet.PlanetType> sunStages = new ArrayList<Planet.PlanetType>();
        for (String line : lines) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("sun")) {
                for (char c : words[1].toCharArray()) {
                    sunStages.add(Orbital.typeOf(c));
                }
            }
        }
        return sunStages;
    }

    public ArrayList<Orbital> loadOrbitals() {
        ArrayList<Orbital> orbitals = new ArrayList<Orbital>();
        for (String line : lines) {
            String[] words = line.trim().split("\\s+", 6);
            if (words[0].equals("orbital")) {
                Orbital orbital = new Orbital(levelCenter.x, levelCenter.y, Float.parseFloat(words[1]), Integer.parseInt(words[2]));
                orbital.buildStages(words[5]);
                orbital.buildPlanets(words[3]);
                for (int i = 0; i < orbital.getNumberOfPlanets(); i++) {
                    orbital.getPlanet(i).setPlanetAction(words[4].charAt(i), true);
                }
                orbital.setCenter(levelCenter);
                orbitals.add(orbital);
            }
        }
        Collections.sort(orbitals, new Comparator<Orbital>() {
            @Override
            public int compare(Orbital a, Orbital b) {
                return Float.compare(a.radius, b.radius);
            }
        });
        return orbitals;
    }

    public Vector2 getLevelCenter() {
        return levelCenter;
    }
}
