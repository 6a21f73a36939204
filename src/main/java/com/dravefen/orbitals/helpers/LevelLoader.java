package com.dravefen.orbitals.helpers;

import com.badlogic.gdx.math.Vector2;
import com.dravefen.orbitals.gameobjects.Orbital;
import com.dravefen.orbitals.gameobjects.Planet;
import java.util.ArrayList;

// SKELETON for compiling only; the real class replaces it.
public class LevelLoader {
    public LevelLoader(String path, float playArea) { throw new UnsupportedOperationException(); }
    public ArrayList<Planet.PlanetType> loadSunStages() { throw new UnsupportedOperationException(); }
    public ArrayList<Orbital> loadOrbitals() { throw new UnsupportedOperationException(); }
    public Vector2 getLevelCenter() { throw new UnsupportedOperationException(); }
}
