package com.dravefen.orbitals.test.helpers;

import com.badlogic.gdx.files.FileHandle;
import com.dravefen.orbitals.gameobjects.Orbital;
import com.dravefen.orbitals.gameobjects.Planet;
import com.dravefen.orbitals.gameworld.LevelHandler;

/**
 * Writes the level being edited in the level file format (see LevelLoader).
 */
public class LevelSaver {

    /** The planet letters in the order of Planet.PlanetType. */
    private static final String PLANET_CHARS = "brgyopne";

    /** Writes the level to levels/fileName under the working directory, where the game reads it. */
    public static void saveFile(LevelHandler level, String fileName) {
        new FileHandle("levels/" + fileName).writeString(levelText(level), false);
    }

    /**
     * The file the level was loaded from, with each orbital line's planets and blinking taken from
     * the level as it is edited now; every other word and line is kept.
     */
    static String levelText(LevelHandler level) {
        StringBuilder text = new StringBuilder();
        for (String line : level.getLevelFileHandle().readString().split("\\r?\\n")) {
            String[] words = line.trim().split("\\s+", 6);
            if (words[0].equals("orbital")) {
                for (Orbital orbital : level.getOrbitalArrayList()) {
                    if (orbital.radius == Float.parseFloat(words[1])) {
                        StringBuilder planets = new StringBuilder();
                        StringBuilder actions = new StringBuilder();
                        for (Planet planet : orbital.getPlanetArrayList()) {
                            planets.append(PLANET_CHARS.charAt(planet.getOriginalType().ordinal()));
                            actions.append(planet.getOriginalPlanetAction());
                        }
                        words[3] = planets.toString();
                        words[4] = actions.toString();
                        line = String.join(" ", words);
                        break;
                    }
                }
            }
            text.append(line).append('\n');
        }
        return text.toString();
    }
}
