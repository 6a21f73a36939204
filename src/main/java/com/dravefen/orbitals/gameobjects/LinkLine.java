package com.dravefen.orbitals.gameobjects;

import com.badlogic.gdx.math.Vector2;

// SKELETON for compiling only; the real class replaces it.
public class LinkLine {
    public LinkLine(Planet.PlanetType t, Planet anchor) { throw new UnsupportedOperationException(); }
    public void onTouchActive() { throw new UnsupportedOperationException(); }
    public void setOriginToPlanet() { throw new UnsupportedOperationException(); }
    public void setLineEnd(Vector2 v) { throw new UnsupportedOperationException(); }
    public Vector2 getLineOrigin() { throw new UnsupportedOperationException(); }
    public Vector2 getLineEnd() { throw new UnsupportedOperationException(); }
    public Planet getLinkedPlanet() { throw new UnsupportedOperationException(); }
    public Planet getAnchorPlanet() { throw new UnsupportedOperationException(); }
    public void updatePreviousLine() { throw new UnsupportedOperationException(); }
    public boolean sunCollisionCheck(Planet sun) { throw new UnsupportedOperationException(); }
}
