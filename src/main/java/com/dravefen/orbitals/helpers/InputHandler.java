/*
 * Turns libGDX input in screen pixels into the game's logical coordinates and passes touches,
 * releases, drags and key presses to the GameScreen. The constructor, and refactorScalars after a
 * resize, derive scale factors and offsets from the screen size and OrbGame's render width and top
 * offset. All three touch methods then apply the same formula. Exceptions thrown by the screen are
 * reported through ExceptionHandler instead of escaping into the input loop.
 */
package com.dravefen.orbitals.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.screens.GameScreen;

public class InputHandler implements InputProcessor {

    private GameScreen screen;
    private float xScalar;
    private float yScalar;
    private float offsetHeight;
    /**
     * Stretches the area below TOP_OFFSET back to full screen height before yScalar applies;
     * combined, y becomes (screenY - TOP_OFFSET) * LOGICAL_HEIGHT / offsetHeight.
     */
    private float offsetHeightRatio;
    /**
     * Width of each side bar in whole pixels; the cast drops any half pixel, so a 121-pixel gap
     * gives 60.
     */
    private int leftOffset;
    private float offsetWidth;
    private float offsetWidthRatio;

    public InputHandler(GameScreen screen) {
        this.screen = screen;
        // The cast keeps the division in floating point even when both sizes are whole numbers.
        xScalar = (float)OrbGame.LOGICAL_WIDTH / Gdx.graphics.getWidth();
        yScalar = (float)OrbGame.LOGICAL_HEIGHT / Gdx.graphics.getHeight();
        offsetHeight = Gdx.graphics.getHeight() - OrbGame.TOP_OFFSET;
        offsetHeightRatio = Gdx.graphics.getHeight() / offsetHeight;

        leftOffset = 0;
        // Side bars exist only when the render area is narrower than the screen. For example,
        // width 1080 and render width 960 give leftOffset 60, offsetWidth 960 and
        // offsetWidthRatio 1.125.
        if(OrbGame.ACTUAL_RENDER_WIDTH < Gdx.graphics.getWidth())
            leftOffset = (int)((Gdx.graphics.getWidth() - OrbGame.ACTUAL_RENDER_WIDTH) / 2.0F);
        offsetWidth = Gdx.graphics.getWidth() - (leftOffset * 2);
        offsetWidthRatio = Gdx.graphics.getWidth() / offsetWidth;
    }

    /**
     * The scalars, offsets and ratios are recomputed as in the constructor, for the new screen
     * size and the screen logic worked out for it.
     */
    public void refactorScalars(){
        try{
            xScalar = (float)OrbGame.LOGICAL_WIDTH / Gdx.graphics.getWidth();
            yScalar = (float)OrbGame.LOGICAL_HEIGHT / Gdx.graphics.getHeight();
            offsetHeight = Gdx.graphics.getHeight() - OrbGame.TOP_OFFSET;
            offsetHeightRatio = Gdx.graphics.getHeight() / offsetHeight;
            leftOffset = 0;
            if(OrbGame.ACTUAL_RENDER_WIDTH < Gdx.graphics.getWidth())
                leftOffset = (int)((Gdx.graphics.getWidth() - OrbGame.ACTUAL_RENDER_WIDTH) / 2.0F);
            offsetWidth = Gdx.graphics.getWidth() - (leftOffset * 2);
            offsetWidthRatio = Gdx.graphics.getWidth() / offsetWidth;
        }catch(Exception e){
            ExceptionHandler.logCaughtException(e, "Input Handler");
        }
    }

    @Override
    public boolean keyDown(int keycode) {

        try{
            screen.onKeyDown(keycode);
        }catch(Exception e){
            ExceptionHandler.logCaughtException(e, "Input Handler");
        }
        // Returning false marks the key as unhandled, so other processors can still receive it.
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        try{
            // With width 1080 and render width 960, screenX 60 maps to 0, screenX 540 maps to 480
            // * 1.125 * xScalar, which is half the logical width, and screenX 1020 maps to the
            // full logical width. Touches in the side bars fall outside that range.
            screen.onTouch((screenX - leftOffset) * offsetWidthRatio * xScalar, (screenY - OrbGame.TOP_OFFSET) * offsetHeightRatio * yScalar);
        }catch(Exception e){
            ExceptionHandler.logCaughtException(e, "Input Handler");
        }
        // The touch counts as handled even when the screen threw.
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        try{
            // Same mapping as touchDown, so a touch and its release or drag land in one coordinate
            // space.
            screen.onRelease((screenX - leftOffset) * offsetWidthRatio * xScalar, (screenY - OrbGame.TOP_OFFSET) * offsetHeightRatio * yScalar);
        }catch(Exception e){
            ExceptionHandler.logCaughtException(e, "Input Handler");
        }
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        try {
            screen.onDrag((screenX - leftOffset) * offsetWidthRatio * xScalar, (screenY - OrbGame.TOP_OFFSET) * offsetHeightRatio * yScalar);
        } catch (Exception e) {
            ExceptionHandler.logCaughtException(e, "Input Handler");
        }
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
