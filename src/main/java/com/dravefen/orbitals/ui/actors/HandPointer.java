/*
 * Draws and animates a pointing-hand sprite that acts out moves, presses, drags and releases on a
 * LevelGameScreen. The public methods only pick the next PointerState and build a fresh tween.
 * update then advances that tween each frame, derives position, size or opacity from it, switches
 * state when the tween reaches its limit, and draws the hand with its own y-down batch. Touch,
 * drag and release are reported back to the screen through tutorialTouch, tutorialDrag and
 * tutorialRelease. Nothing animates unless update is called every frame.
 */
package com.dravefen.orbitals.ui.actors;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.helpers.AssetHandler;
import com.dravefen.orbitals.screens.LevelGameScreen;
import com.dravefen.orbitals.tools.TweenObject;
import com.dravefen.orbitals.tools.TweenSeries;

public class HandPointer {

    public static final float DEFAULT_HEIGHT = 210.0f;
    public static final float DEFAULT_WIDTH = 180.0f;
    public static final float DEFAULT_FADE = 0.3f;

    /**
     * INVISIBLE, VISIBLE and TOUCHING are resting states that update only draws, or for INVISIBLE
     * skips; every other state runs on a tween.
     */
    public enum PointerState {
        INVISIBLE,
        VISIBLE,
        FADING_IN,
        FADING_OUT,
        MOVING,
        INTO_TOUCH,
        TOUCHING,
        DRAGGING,
        OUTOF_TOUCH
    }

    private PointerState pointerState;

    private SpriteBatch spriteBatch;

    /**
     * Live position that update changes in place and that getCurrentLocation hands out directly.
     */
    private Vector2 currentLocation = new Vector2(0,0);
    /**
     * Endpoints of the current move, set by moveToNewLocation; MOVING and DRAGGING read them and
     * can only be entered from there.
     */
    private Vector2 goalLocation;
    private Vector2 startLocation;

    /**
     * Shared by MOVING, DRAGGING, INTO_TOUCH and OUTOF_TOUCH, and replaced by every action method.
     */
    private TweenSeries movementTween;
    private TweenObject fadeTween;

    private LevelGameScreen lgs;

    private float width = DEFAULT_WIDTH;
    private float height = DEFAULT_HEIGHT;

    public HandPointer(LevelGameScreen lgs) {

        this.lgs = lgs;

        spriteBatch = new SpriteBatch();

        // logical camera
        OrthographicCamera cam = new OrthographicCamera();
        // A y-down camera in logical units, so the hand's coordinates match the game's logical
        // space whatever the screen size.
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
        spriteBatch.setProjectionMatrix(cam.combined);

        pointerState = PointerState.INVISIBLE;


    }

    /**
     * Advances the active animation by delta seconds and then draws, so this is both the update
     * and the render step. alpha stays 0 in the resting states, where it is not used.
     */
    public void update(float delta) {
        float alpha = 0;
        switch (pointerState) {
            case INVISIBLE:
                break;
            case VISIBLE:
                break;
            case FADING_OUT:
                fadeTween.update(delta);
                alpha = fadeTween.getAlpha();
                if (fadeTween.isLimitReached()) {
                    pointerState = PointerState.INVISIBLE;
                }
                break;
            case FADING_IN:
                fadeTween.update(delta);
                alpha = fadeTween.getAlpha();
                if (fadeTween.isLimitReached()) {
                    pointerState = PointerState.VISIBLE;
                }
                break;
            case MOVING:
                movementTween.update(delta);
                alpha = movementTween.getAlpha();
                // The position is the goal when alpha is 0 and the start when alpha is 1; with
                // start x 100, goal x 300 and alpha 0.25, x is 300 - 200 * 0.25 = 250.
                float newX = goalLocation.x - (goalLocation.x - startLocation.x) * alpha;
                float newY = goalLocation.y - (goalLocation.y - startLocation.y) * alpha;
                currentLocation.set(newX, newY);

                if (movementTween.isLimitReached()) {
                    pointerState = PointerState.VISIBLE;
                    movementTween.reset();
                }
                break;
            case DRAGGING:
                movementTween.update(delta);
                alpha = movementTween.getAlpha();
                newX = goalLocation.x - (goalLocation.x - startLocation.x) * alpha;
                newY = goalLocation.y - (goalLocation.y - startLocation.y) * alpha;
                currentLocation.set(newX, newY);
                // Each frame of a drag sends the new point to the screen.
                lgs.tutorialDrag(currentLocation.x, currentLocation.y);

                if (movementTween.isLimitReached()) {
                    // A drag ends still pressed, so only releaseTouch lifts it.
                    pointerState = PointerState.TOUCHING;
                    movementTween.reset();
                }
                break;
            case TOUCHING:
                break;
            case INTO_TOUCH:
                movementTween.update(delta);
                alpha = movementTween.getAlpha();
                // The press has two phases. Index 0 grows the size from 180 by 210 to 216 by 252.
                // Index 1 shrinks it by 0.4 of the default, to 144 by 168 at alpha 1.
                if (movementTween.getCurrentIndex() == 0) {
                    width = DEFAULT_WIDTH + DEFAULT_WIDTH * (0.20f * alpha);
                    height = DEFAULT_HEIGHT + DEFAULT_HEIGHT * (0.20f * alpha);
                } else {
                    width = DEFAULT_WIDTH * 1.2f - DEFAULT_WIDTH * (0.4f * alpha);
                    height = DEFAULT_HEIGHT * 1.2f - DEFAULT_HEIGHT * (0.4f * alpha);
                }

                if (movementTween.isLimitReached()) {
                    pointerState = PointerState.TOUCHING;
                    // Snaps to the pressed size whatever the last alpha was, and reports the touch
                    // only once the press animation has ended.
                    width = DEFAULT_WIDTH * 0.8f;
                    height = DEFAULT_HEIGHT * 0.8f;
                    lgs.tutorialTouch(currentLocation.x, currentLocation.y);
                }

                break;
            case OUTOF_TOUCH:
                movementTween.update(delta);
                alpha = movementTween.getAlpha();
                // Grows from 144 by 168 toward 180 by 210 as alpha goes from 0 to 1, then snaps to
                // the defaults when the tween ends.
                width = DEFAULT_WIDTH * 0.8f + DEFAULT_WIDTH * (0.2f * alpha);
                height = DEFAULT_HEIGHT * 0.8f + DEFAULT_HEIGHT * (0.2f * alpha);

                if (movementTween.isLimitReached()) {
                    pointerState = PointerState.VISIBLE;
                    width = DEFAULT_WIDTH;
                    height = DEFAULT_HEIGHT;
                }
                break;
        }

        // This check uses the state set above, so a finished fade-out draws nothing this frame and
        // a finished fade-in draws at full opacity.
        if (pointerState != PointerState.INVISIBLE) {
            if (pointerState == PointerState.FADING_IN || pointerState == PointerState.FADING_OUT) {
                spriteBatch.setColor(1, 1, 1, alpha);
            } else {
                spriteBatch.setColor(1, 1, 1, 1);
            }

            spriteBatch.begin();
            // The sprite's corner is placed 50 units left of the location and 10 units above it (y
            // grows downward here).
            spriteBatch.draw(AssetHandler.pointingHand, currentLocation.x - 50, currentLocation.y - 10, width, height);
            spriteBatch.end();
        }

    }

    public void setCurrentLocation(float x, float y) {
        currentLocation.set(x, y);
    }

    /**
     * Starts a 0.3-second linear fade from any state; the last tween argument is the only
     * difference between in and out.
     */
    public void setVisible(boolean newVisibilityState) {
        if (newVisibilityState) {
            pointerState = PointerState.FADING_IN;
            fadeTween = new TweenObject(DEFAULT_FADE, Interpolation.linear, true); // fade in
        } else {
            pointerState = PointerState.FADING_OUT;
            fadeTween = new TweenObject(DEFAULT_FADE, Interpolation.linear, false); // fade out
        }
    }

    /**
     * Moves from wherever the hand is now. From VISIBLE or INVISIBLE this becomes a plain move,
     * drawn at full opacity; from TOUCHING it becomes a drag that ends in TOUCHING. In any other
     * state the state stays the same, but movementTween is still replaced.
     */
    public void moveToNewLocation(float x, float y, float timeToMoveInSeconds) {
        startLocation = new Vector2(currentLocation.x, currentLocation.y);
        goalLocation = new Vector2(x, y);
        if (pointerState == PointerState.VISIBLE || pointerState == PointerState.INVISIBLE) {
            pointerState = PointerState.MOVING;
        } else if (pointerState == PointerState.TOUCHING) {
            pointerState = PointerState.DRAGGING;
        }
        movementTween = new TweenSeries(TweenSeries.SequenceType.SINGLE);
        movementTween.add(new TweenObject(timeToMoveInSeconds, Interpolation.linear, false));
    }

    /**
     * The press is 0.05 s of growth plus 0.15 s of shrinking; update reports the touch to the
     * screen when it ends.
     */
    public void touchCurrentLocation() {
        movementTween = new TweenSeries(TweenSeries.SequenceType.SINGLE);
        movementTween.add(new TweenObject(0.05f, Interpolation.linear, true));
        movementTween.add(new TweenObject(0.15f, Interpolation.linear, true));
        pointerState = PointerState.INTO_TOUCH;
    }

    /**
     * Unlike the press, the release is reported to the screen at once, before the 0.1-second
     * release animation runs.
     */
    public void releaseTouch() {
        movementTween = new TweenSeries(TweenSeries.SequenceType.SINGLE);
        movementTween.add(new TweenObject(0.1f, Interpolation.linear, true));
        pointerState = PointerState.OUTOF_TOUCH;
        lgs.tutorialRelease(currentLocation.x, currentLocation.y);
    }

    public PointerState getPointerState() {
        return pointerState;
    }

    /**
     * Returns the live vector, not a copy, so changing it moves the hand.
     */
    public Vector2 getCurrentLocation() { return currentLocation; }

    /**
     * Frees the batch created in the constructor; the hand texture comes from AssetHandler and is
     * left alone.
     */
    public void dispose() {
        spriteBatch.dispose();
    }
}
