package com.dravefen.orbitals.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.dravefen.orbitals.gameworld.LevelHandler;
import com.dravefen.orbitals.gameworld.LevelRenderer;
import com.dravefen.orbitals.helpers.InputHandler;

/**
 * Abstract class that will be extended by screens that play a level.
 * Input is passed to the screen through the callback functions below.
 */

public abstract class GameScreen implements Screen {
    protected LevelHandler level; // Instance to store level information.
    protected LevelRenderer renderer; // Instance to render that level.
    protected InputHandler inputHandler;

    /**
     * The level is created before the renderer, which is built from it. The input handler gets
     * this screen so it can call the callbacks below.
     */
    public GameScreen() {
        level = new LevelHandler();
        renderer = new LevelRenderer(level);
        inputHandler = new InputHandler(this);

        // Installed in the constructor, not in show(), so input replaces the previous processor
        // and reaches this screen as soon as it is created.
        Gdx.input.setInputProcessor(inputHandler);
    }

    public InputHandler getInputHandler() {
        return inputHandler;
    }

    protected LevelRenderer getRenderer() { return renderer; }

    // Screen implementation functions -------------------
    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {

    }

    /* ----------------
     * INPUT CALLBACK FUNCTIONS - These are the functions that will be called when a user touches the screen
     */
    abstract public void onTouch(float screenX, float screenY); // Called when the user first touches the screen
    abstract public void onDrag(float screenX, float screenY);  // Called when the user drags on the screen.
    abstract public void onRelease(float screenX, float screenY); // Called when the user stops touching the screen
    abstract public void onKeyDown(int keyCode);    // Keyboard callback function.
}
