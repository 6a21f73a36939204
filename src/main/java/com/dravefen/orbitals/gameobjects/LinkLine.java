package com.dravefen.orbitals.gameobjects;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;

/**
 * A line of one colour from an anchor planet. While the player drags, its end is the anchor plus
 * the drag offset; once released onto a planet, it runs from the anchor to that linked planet.
 */
public class LinkLine {

    private Planet.PlanetType lineType;
    private Planet anchorPlanet;
    private Planet linkedPlanet;

    private Vector2 lineOrigin = new Vector2();
    private Vector2 lineEnd = new Vector2();

    public LinkLine(Planet.PlanetType lineType, Planet anchorPlanet) {
        this.lineType = lineType;
        this.anchorPlanet = anchorPlanet;
        onTouchActive();
    }

    /**
     * A new touch starts the line as a point on the anchor.
     */
    public void onTouchActive() {
        setOriginToPlanet();
        lineEnd.set(lineOrigin);
    }

    public void setOriginToPlanet() {
        lineOrigin.set(anchorPlanet.x, anchorPlanet.y);
    }

    public void setLineEnd(Vector2 offset) {
        lineEnd.set(lineOrigin).add(offset);
    }

    /**
     * A finished line follows its two planets as they move.
     */
    public void updatePreviousLine() {
        lineOrigin.set(anchorPlanet.x, anchorPlanet.y);
        lineEnd.set(linkedPlanet.x, linkedPlanet.y);
    }

    /**
     * True when the line crosses the sun as drawn (twice its radius).
     */
    public boolean sunCollisionCheck(Planet sun) {
        float r = sun.radius * 2;
        return Intersector.intersectSegmentCircle(lineOrigin, lineEnd, new Vector2(sun.x, sun.y), r * r);
    }

    public Vector2 getLineOrigin() {
        return lineOrigin;
    }

    public Vector2 getLineEnd() {
        return lineEnd;
    }

    public Planet getAnchorPlanet() {
        return anchorPlanet;
    }

    public Planet getLinkedPlanet() {
        return linkedPlanet;
    }

    public void setLinkedPlanet(Planet linkedPlanet) {
        this.linkedPlanet = linkedPlanet;
    }

    public Planet.PlanetType getLineType() {
        return lineType;
    }
}
