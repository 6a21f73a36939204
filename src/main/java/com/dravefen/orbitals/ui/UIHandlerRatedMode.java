/*
 * Drives the on-screen overlay for a rated game session: a scene2d stage shows either a ready
 * prompt or end-of-level stats, and a ShapeRenderer fades full-screen black rectangles in and out.
 * Each frame, update compares the level's current state with uiState, the layout the stage was
 * last built for, and rebuilds the stage only when they differ. It also decides where input goes:
 * stage plus game handler, stage alone, or game handler alone. The transitionOut code, set by the
 * back button or transToNextGame, picks which screen action runs once the fade-out finishes.
 */
package com.dravefen.orbitals.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.gameworld.LevelHandler;
import com.dravefen.orbitals.helpers.AssetHandler;
import com.dravefen.orbitals.helpers.ExceptionHandler;
import com.dravefen.orbitals.screens.RatedGameScreen;
import com.dravefen.orbitals.tools.TweenObject;

public class UIHandlerRatedMode {

    // Rendering Objects and Camera
    private Stage stage;
    private OrthographicCamera cam;
    private ShapeRenderer shapeRenderer;
    private InputMultiplexer multiplexer;
    /**
     * Both tweens last 0.15 seconds; transIn is drawn until it reaches its limit, and transOut
     * advances only while an exit is pending.
     */
    private TweenObject transIn, transOut;
    /**
     * 0 means no exit pending, 1 returns to the screen from getRss(), 2 starts the next rated
     * game.
     */
    private int transitionOut;
    /**
     * Set by refreshGameOverUI; the next update in a game-over or level-beat state then rebuilds
     * the stats labels so they show current values.
     */
    private boolean refreshStats;

    // objects supported/controlled by UI
    private RatedGameScreen ratedGameScreen;
    private LevelHandler level;

    // State Object
    private LevelHandler.GameState uiState;

    public UIHandlerRatedMode(RatedGameScreen ratedGameScreen) {
        shapeRenderer = new ShapeRenderer();
        transIn = new TweenObject(0.15f, Interpolation.fade, false);
        transOut = new TweenObject(0.15f, Interpolation.fade, true);
        transitionOut = 0;
        refreshStats = false;

        this.ratedGameScreen = ratedGameScreen;
        level = this.ratedGameScreen.getLevel();

        stage = new Stage(new ScreenViewport());
        cam = (OrthographicCamera)stage.getCamera();
        // The y-down flag makes y grow downward, and the fade rectangles use this projection so
        // they span the logical screen.
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
        shapeRenderer.setProjectionMatrix(cam.combined);

        multiplexer = new InputMultiplexer();
        // The stage is added first, so it sees each event before the game input handler does.
        multiplexer.addProcessor(stage);
        multiplexer.addProcessor(this.ratedGameScreen.getInputHandler());
        uiState = LevelHandler.GameState.READY;

        // set the UI to the ready screen
        setToReady();
    }

    public void setToReady() {
        // Clearing first stops a rebuilt layout from stacking on top of the old actors.
        stage.clear();
        uiState = LevelHandler.GameState.READY;

        Label.LabelStyle titleStyle = new Label.LabelStyle();
        titleStyle.font = AssetHandler.circAbfont40;

        Label infoLabel = new Label(ratedGameScreen.getSocketHandler().getRatedLevel().levelID + "\n" +
                                        "rating: " + ratedGameScreen.getSocketHandler().getRatedLevel().rating + "\n" +
                                        "level stages played:" + ratedGameScreen.getSocketHandler().getRatedLevel().stagesPlayed, titleStyle);
        infoLabel.setPosition(15.0f, OrbGame.LOGICAL_HEIGHT / 2 - 400);

        titleStyle.font = AssetHandler.circAbfont40;
        Label touchLabel = new Label("touch screen\n     to begin", titleStyle);
        touchLabel.setPosition(OrbGame.LOGICAL_WIDTH / 2 - 200, OrbGame.LOGICAL_HEIGHT / 2);

        stage.addActor(infoLabel);
        stage.addActor(touchLabel);
        // While ready, both the stage and the game input handler receive touches, which lets a
        // touch start play.
        Gdx.input.setInputProcessor(multiplexer);
    }

    /**
     * Used for both GAMEOVER and LEVELBEAT; uiState is always recorded as GAMEOVER, so switching
     * between those two does not trigger a rebuild.
     */
    private void setToGameOver() {
        uiState = LevelHandler.GameState.GAMEOVER;
        stage.clear();

        Label.LabelStyle titleStyle = new Label.LabelStyle();
        titleStyle.font = AssetHandler.circAbfont40;

        Label infoLabel = new Label("end of level\n" + ratedGameScreen.getSocketHandler().ratedUser.userName + " rating: " +
                                                       ratedGameScreen.getSocketHandler().ratedUser.rating + "\n" +
                "stages: " + ratedGameScreen.getSocketHandler().ratedUser.stageCount + "\n" +
                                                        ratedGameScreen.getSocketHandler().ratedLevel.levelID + "\n" +
                "rating: " + ratedGameScreen.getSocketHandler().ratedLevel.rating,  titleStyle);
        infoLabel.setPosition(5.0f, OrbGame.LOGICAL_HEIGHT / 2 - 100);

        stage.addActor(infoLabel);

        //back button set up
        Button back = new Button(new TextureRegionDrawable(AssetHandler.backButtonUp), new TextureRegionDrawable(AssetHandler.backButtonDown));
        back.setSize(150.0f, 150.0f);
        back.setPosition(25.0f, 25.0f);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only flags the exit; the screen switch happens in update once transOut reaches
                // its limit.
                transitionOut = 1;
            }
        });

        Button nextLevel = new Button(new TextureRegionDrawable(AssetHandler.nextButtonUp), new TextureRegionDrawable(AssetHandler.nextButtonDown));
        nextLevel.setSize(360.0f, 100.0f);
        nextLevel.setPosition(180.0f, OrbGame.LOGICAL_HEIGHT * 0.85f);
        nextLevel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Unlike back, this runs at once, with no fade-out.
                ratedGameScreen.loadNextLevel();
            }
        });
        stage.addActor(back);
        stage.addActor(nextLevel);

        // In this layout only the stage gets input, so touches never reach the game input handler.
        Gdx.input.setInputProcessor(stage);
    }

    public void transToNextGame() {
        transitionOut = 2;
    }

    public void update(float delta) {
        // update based on current game state
        if(level.getCurrentState() == LevelHandler.GameState.READY) {
            // The stage is drawn before any rebuild, so on the frame a state changes the old
            // actors are still shown, and the new layout appears on the next frame. Exceptions are
            // logged rather than rethrown, so the fade code below still runs.
            try {
                stage.act();
                stage.draw();
            } catch (Exception e) {
                ExceptionHandler.logCaughtException(e, "UIHandlerRatedMode.update(): setting to ready");
            }
            if(uiState != LevelHandler.GameState.READY) {
                setToReady();
            }
        }
        if(level.getCurrentState() == LevelHandler.GameState.GAMEOVER || level.getCurrentState() == LevelHandler.GameState.LEVELBEAT ) {
            try {
                stage.act();
                stage.draw();
            } catch (Exception e) {
                ExceptionHandler.logCaughtException(e, "UIHandlerRatedMode.update(): setToGameOver");
            }

            if(uiState != LevelHandler.GameState.GAMEOVER) {
                setToGameOver();
                // Clearing the flag here avoids a second rebuild on the next frame, since this
                // rebuild already read fresh values.
                refreshStats = false;
            }
            if(refreshStats) {
                setToGameOver();
                refreshStats = false;
            }

        }
        // While running, the stage is cleared and not drawn, and input goes to the game handler
        // alone.
        if(level.getCurrentState() == LevelHandler.GameState.RUNNING && uiState != LevelHandler.GameState.RUNNING) {
            uiState = LevelHandler.GameState.RUNNING;
            Gdx.input.setInputProcessor(ratedGameScreen.getInputHandler());
            stage.clear();
        }

        if(!transIn.isLimitReached()) {
            transIn.update(delta);
            // Blending must be on for the rectangle's alpha to let the scene show through.
            Gdx.gl.glEnable(GL30.GL_BLEND);
            Gdx.gl.glBlendFunc(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0.0f, 0.0f, 0.0f, transIn.getAlpha());
            shapeRenderer.rect(0,  0, OrbGame.LOGICAL_WIDTH,  OrbGame.LOGICAL_HEIGHT);
            shapeRenderer.end();
        }
        if(transitionOut != 0) {
            transOut.update(delta);
            Gdx.gl.glEnable(GL30.GL_BLEND);
            Gdx.gl.glBlendFunc(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0.0f, 0.0f, 0.0f, transOut.getAlpha());
            shapeRenderer.rect(0,  0, OrbGame.LOGICAL_WIDTH,  OrbGame.LOGICAL_HEIGHT);
            shapeRenderer.end();
        }

        // With transitionOut at 0, neither case matches and nothing happens. In each case the code
        // is cleared and the fades are reset before switching, so the fade-out does not fire again
        // and the fade-in plays on the next screen.
        if(transOut.isLimitReached()) {
            switch (transitionOut) {
                case 1: //go back
                    transitionOut = 0;
                    resetFade();
                    ratedGameScreen.getRss().setScreenToThis();
                    break;
                case 2: //go to next Game
                    transitionOut = 0;
                    resetFade();
                    ratedGameScreen.playRatedGame();
                    break;
            }
        }
    }

    public Stage getStage() {
        return stage;
    }

    /**
     * The rebuild is deferred to the next update, which rebuilds only while the level is in a
     * game-over or level-beat state.
     */
    public void refreshGameOverUI() {
        refreshStats = true;
    }

    public void resetFade() {
        transIn.reset();
        transOut.reset();
    }

    public void dispose() {
        stage.dispose();
        shapeRenderer.dispose();
    }

}
