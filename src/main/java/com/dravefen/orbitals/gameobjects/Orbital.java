package com.dravefen.orbitals.gameobjects;

import com.badlogic.gdx.math.Vector2;
import java.util.ArrayList;

// SKELETON for compiling only; the real class replaces it.
public class Orbital {
    public float x, y, radius;
    public Orbital(float x, float y, float radius, int n) { throw new UnsupportedOperationException(); }
    public void buildStages(String s) { throw new UnsupportedOperationException(); }
    public void buildPlanets(String s) { throw new UnsupportedOperationException(); }
    public void update(float delta) { throw new UnsupportedOperationException(); }
    public int getNumberOfPlanets() { throw new UnsupportedOperationException(); }
    public Planet getPlanet(int i) { throw new UnsupportedOperationException(); }
    public ArrayList<Planet> getPlanetArrayList() { throw new UnsupportedOperationException(); }
    public void setCenter(Vector2 c) { throw new UnsupportedOperationException(); }
    public void resetOrbital() { throw new UnsupportedOperationException(); }
    public void reverseOrbital() { throw new UnsupportedOperationException(); }
    public int collisionCheck(LinkLine l, float r) { throw new UnsupportedOperationException(); }
    public boolean collisionCheckAnchor(LinkLine l, ArrayList<Integer> a, float r) { throw new UnsupportedOperationException(); }
    public void nullPlanetsOfType(Planet.PlanetType t) { throw new UnsupportedOperationException(); }
    public float getCurrentVelocityPixels() { throw new UnsupportedOperationException(); }
    public void resetPlanets() { throw new UnsupportedOperationException(); }
    public void deletePlanet(int i) { throw new UnsupportedOperationException(); }
    public void addPlanet(int i) { throw new UnsupportedOperationException(); }
}
