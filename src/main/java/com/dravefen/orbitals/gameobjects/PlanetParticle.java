/*
 * Moves one debris circle in a straight line at a constant velocity and draws it. ParticleSystem
 * advances and draws each instance once per frame.
 */
package com.dravefen.orbitals.gameobjects;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

public class PlanetParticle {

    private Vector2 velocity;
    private Vector2 location;
    private float radius;

    public PlanetParticle(Vector2 location, Vector2 velocity, float radius) {
        this.location = location;
        this.velocity = velocity;
        this.radius = radius;
    }

    /**
     * Uses a simple Euler step and changes the location vector it was given. A velocity of (10, 0)
     * with delta 0.5 moves the piece 5 along x.
     */
    public void update(float delta) {
        location.x = location.x + velocity.x*delta;
        location.y = location.y + velocity.y*delta;
    }

    public void draw(ShapeRenderer shapeRenderer) {
        shapeRenderer.circle(location.x, location.y, radius);
    }
}
