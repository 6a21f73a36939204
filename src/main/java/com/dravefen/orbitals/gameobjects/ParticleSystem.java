/*
 * Breaks a planet into a cloud of equal-sized pieces that fly outward and fade together. The
 * constructor scatters the PlanetParticle pieces around the origin and gives each an outward push.
 * Each draw call advances the decay tween, sets one shared colour from its alpha, then moves and
 * draws every piece. Callers poll isSystemDecayed to know when the tween has reached its limit,
 * and call dispose to drop the pieces.
 */
package com.dravefen.orbitals.gameobjects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.dravefen.orbitals.tools.TweenObject;

import java.util.ArrayList;

public class ParticleSystem {

    private Vector2 originLocation;
    private Vector2 originVelocity;
    private float originRadius;
    private float velocityFactor;
    private Color planetColor;
    private int numberPieces;
    private ArrayList<PlanetParticle> planetParticleArrayList;
    private TweenObject systemDecayTween;

    public ParticleSystem(Vector2 originLocation, Vector2 originVelocity, float decayDuration, float originRadius, int numberPieces, float velocityFactor, Color planetColor) {

        this.originLocation = originLocation;
        this.originVelocity = originVelocity;
        this.originRadius = originRadius;
        this.velocityFactor = velocityFactor;
        this.planetColor = planetColor;
        this.numberPieces = numberPieces;
        //velocity field
        planetParticleArrayList = new ArrayList<PlanetParticle>();
        // The tween is only advanced inside draw, so the fade progresses only while the system is
        // being drawn.
        systemDecayTween = new TweenObject(decayDuration, Interpolation.fade, false);
        // each piece gets an equal share of the original planet's area
        float numberPiecesArea = (float) (originRadius*originRadius*Math.PI)/this.numberPieces;
        // This works out to originRadius / sqrt(numberPieces): radius 10 split into 4 gives area
        // 25π each, so each piece has radius 5. A numberPieces of 0 makes the division infinite,
        // and the loop below then creates no pieces.
        float pieceRadius = (float) Math.sqrt(numberPiecesArea/Math.PI);
        for (int i = 0; i < this.numberPieces; i++) {
            // Each axis offset is uniform in [-originRadius, originRadius), so the pieces fill the
            // bounding square rather than only the disc.
            float pieceX = (float) (originLocation.x + (Math.random() * originRadius * 2 - originRadius));
            float pieceY = (float) (originLocation.y + (Math.random() * originRadius * 2 - originRadius));
            // The velocity is the origin velocity plus the offset times velocityFactor, so far
            // pieces fly out faster. An x offset of 4 with factor 2 adds 8 to velX.
            float velX = originVelocity.x + ((pieceX - originLocation.x) * velocityFactor);
            float velY = originVelocity.y + ((pieceY - originLocation.y) * velocityFactor);
            // Every piece gets freshly made vectors, so moving a piece never alters originLocation
            // or originVelocity.
            planetParticleArrayList.add(new PlanetParticle(new Vector2(pieceX, pieceY), new Vector2(velX, velY), pieceRadius));
        }
    }

    /**
     * The ShapeRenderer must already be between begin and end, since this method only sets its
     * colour and issues circles.
     */
    public void draw(float delta, ShapeRenderer shapeRenderer) {
        systemDecayTween.update(delta);
        shapeRenderer.setColor(new Color(planetColor.r, planetColor.g, planetColor.b, systemDecayTween.getAlpha()));
        for (int i = 0; i < planetParticleArrayList.size(); i++) {
            planetParticleArrayList.get(i).update(delta);
            planetParticleArrayList.get(i).draw(shapeRenderer);
        }
    }

    public boolean isSystemDecayed() {
        return systemDecayTween.isLimitReached();
    }

    /**
     * After this, draw still advances the tween but draws nothing.
     */
    public void dispose() {
        planetParticleArrayList.clear();
    }
}
