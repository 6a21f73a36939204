/*
 * Draws a text notice over a translucent gray box, fading it in and out with a TweenObject and
 * optionally hiding it after a set time. It is not a scene2d actor: update both advances the timer
 * and renders, so it has to be called every frame, and it draws nothing while the state is READY.
 * start moves the state to FADE_IN or RUNNING and stop to FADE_OUT or READY; reaching the tween's
 * limit moves FADE_IN to RUNNING and FADE_OUT to READY. The first two constructors build their own
 * batch with a y-down camera at the game's logical size, while the third draws with the caller's
 * batch and its projection.
 */
package com.dravefen.orbitals.ui.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.helpers.AssetHandler;
import com.dravefen.orbitals.tools.TweenObject;

public class ToastMessage {

    private Label.LabelStyle labelStyle;
    private Label label;
    private Vector2 location;

    private SpriteBatch spriteBatch;

    private ToastState toastState;

    /**
     * Seconds since the last start or instant stop; update adds every delta, even while READY.
     */
    private float timer;
    private float duration;
    private float margin;

    private TweenObject fadeTween;

    // True while no auto-stop is pending: before the first start, and after any stop.
    private boolean durationFlag = true;
    // False when the batch is the caller's (third constructor), so dispose leaves it alone.
    private boolean ownsBatch = true;

    public enum ToastState {
        FADE_IN,
        RUNNING,
        FADE_OUT,
        READY
    }

    private ShapeRenderer shapeRenderer = new ShapeRenderer();

    public ToastMessage() {
        toastState = ToastState.READY;
        timer = 0;
        spriteBatch = new SpriteBatch();

        OrthographicCamera camera = new OrthographicCamera();

        // A y-down projection, so location.y grows downward from the top of the logical screen.
        camera.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);

        spriteBatch.setProjectionMatrix(camera.combined);
        location = new Vector2(0, 0);
        labelStyle = new Label.LabelStyle(AssetHandler.ubuntu54, Color.WHITE);

        label = new Label("", labelStyle);
        label.setPosition(location.x, location.y);

        shapeRenderer.setProjectionMatrix(camera.combined);

        margin = 20f;
        // With duration 0 the toast starts fading out on the first update after start, unless it
        // was started with autoStop false.
        duration = 0;
    }

    public ToastMessage (BitmapFont font, float margin, float duration) {
        this.toastState = ToastState.READY;
        this.timer = 0;
        this.margin = margin;
        this.duration = duration;

        spriteBatch = new SpriteBatch();

        OrthographicCamera camera = new OrthographicCamera();

        camera.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);

        spriteBatch.setProjectionMatrix(camera.combined);
        location = new Vector2(0, 0);
        labelStyle = new Label.LabelStyle(font, Color.WHITE);

        label = new Label("", labelStyle);
        label.setPosition(location.x, location.y);

        shapeRenderer.setProjectionMatrix(camera.combined);
    }

    /**
     * margin is never set here, so it stays 0 and the box fits the label exactly.
     */
    public ToastMessage(String message, float duration, Vector2 location, SpriteBatch spriteBatch) {
        toastState = ToastState.READY;

        this.duration = duration;
        this.spriteBatch = spriteBatch;
        ownsBatch = false;

        // The shape renderer follows the caller's batch projection, so location is in the caller's
        // coordinates.
        shapeRenderer.setProjectionMatrix(this.spriteBatch.getProjectionMatrix());

        labelStyle = new Label.LabelStyle(AssetHandler.ubuntu54, Color.WHITE);
        label = new Label(message, labelStyle);

        this.location = location;
        label.setPosition(this.location.x, this.location.y);

        timer = 0;
    }

    public void update(float delta) {
        timer = timer + delta;
        if(toastState != ToastState.READY) {
			/* Set transparency and draw the background box */
            float alpha;
            // Blending lets the box and the text take the fade alpha; it is switched off again
            // after drawing.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            if (toastState == ToastState.FADE_IN) {
                if (fadeTween != null) {
                    fadeTween.update(delta);
                    // Alpha is read before the limit check, so the frame that reaches the limit
                    // still draws with the tween's value before reset.
                    alpha = fadeTween.getAlpha();
                    if (fadeTween.isLimitReached()) {
                        toastState = ToastState.RUNNING;
                        fadeTween.reset();
                    }
                } else {
                    alpha = 1;
                }
            } else if (toastState == ToastState.FADE_OUT) {
                if (fadeTween != null) {
                    fadeTween.update(delta);
                    alpha = fadeTween.getAlpha();
                    if (fadeTween.isLimitReached()) {
                        toastState = ToastState.READY;
                        fadeTween.reset();
                    }
                } else {
                    alpha = 1;
                }

            } else if (toastState == ToastState.RUNNING) {
                alpha = 1;
            } else {
                alpha = 1;
            }

            // Box alpha is 0.8 of the fade value, so even a fully faded-in box stays see-through.
            shapeRenderer.setColor(0.3f, 0.3f, 0.3f, alpha * 0.8f);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            // The box extends margin past the label on every side, matching getWidth and
            // getHeight.
            shapeRenderer.rect(location.x - margin, location.y - margin, label.getWidth() + (margin * 2), label.getHeight() + (margin * 2));
            shapeRenderer.end();

			/* Set transparency and draw the text */

            spriteBatch.begin();
            label.draw(spriteBatch, alpha * 1);
            spriteBatch.end();

            Gdx.gl.glDisable(GL20.GL_BLEND);
        }

        // Checked after drawing. Example: start(0.5f, true) with duration 3 fades in for 0.5 s,
        // runs, then begins a 0.3 s fade-out once timer passes 3; the fade-in time counts toward
        // duration.
        if(timer > duration && !durationFlag) {
            stop(.3f);
            durationFlag = true;
        }
    }

    public void start(float fadeDuration, boolean autoStop) {
        // Duration is measured from this call.
        timer = 0;

        // autoStop false leaves the toast up until stop is called. Whether
        // it fades in depends on fadeDuration.
        if(autoStop) {
            durationFlag = false;
        } else {
            durationFlag = true;
        }

        if (fadeDuration > 0) {
            fadeTween = new TweenObject(fadeDuration, Interpolation.linear, true);
            toastState = ToastState.FADE_IN;
        } else {
            toastState = ToastState.RUNNING;
        }
    }

    public void stop(float fadeDuration) {
        // Cancels any pending auto-stop, so a manual stop is not followed by a second one from
        // update.
        durationFlag = true;
        if (fadeDuration > 0) {
            fadeTween = new TweenObject(fadeDuration, Interpolation.linear, false);
            toastState = ToastState.FADE_OUT;
        } else {
            // With no fade time the toast disappears on the next update.
            toastState = ToastState.READY;
            timer = 0;
        }
    }

    public void setMessage(String message) {
        // A new label fits the new text, but it starts at 0,0, so it must be re-positioned at
        // location.
        label = new Label(message, labelStyle);
        label.setPosition(location.x, location.y);
    }

    public void setPosition(float x, float y) {
        // Offset by margin so the box corner, drawn at location minus margin, lands on (x, y):
        // setPosition(100, 50) with margin 20 puts the label at (120, 70) and the box at (100,
        // 50).
        location.set(x + margin, y + margin);
        label.setPosition(location.x, location.y);
    }

    public ToastState getToastState() {
        return toastState;
    }

    public float getWidth() {
        return label.getWidth() + (margin * 2);
    }

    public float getHeight() {
        return label.getHeight() + (margin * 2);
    }

    public void dispose() {
        shapeRenderer.dispose();
        if (ownsBatch) spriteBatch.dispose();
    }
}
