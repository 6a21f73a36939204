/*
 * Shows the endless-mode menu and sends the player on to another screen once they choose. The
 * constructor builds a stage of buttons and labels in a y-down logical coordinate space. It routes
 * the back key and stage touches through one input multiplexer. Each choice only plays a sound and
 * stores a destination code in transitionOut. render() draws the shared background, a grey bar,
 * the stage, an optional rules dialog and the fade overlays. When the fade-out finishes, render()
 * switches to the screen that the code names.
 */
package com.dravefen.orbitals.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.gameobjects.Planet;
import com.dravefen.orbitals.helpers.AssetHandler;
import com.dravefen.orbitals.helpers.CredManager;
import com.dravefen.orbitals.helpers.ExceptionHandler;
import com.dravefen.orbitals.helpers.LevelList;
import com.dravefen.orbitals.helpers.SoundHandler;
import com.dravefen.orbitals.screens.credentials.SignUpScreen;
import com.dravefen.orbitals.tools.TweenObject;
import com.dravefen.orbitals.ui.SplashScreenBackground;
import com.dravefen.orbitals.ui.actors.DialogBox;
import com.dravefen.orbitals.ui.actors.OrbitalsTextButton;

public class EndlessSplashScreen implements Screen {

    private OrbGame game;
    private SplashScreenBackground splashBg;

    private Stage stage;
    private OrthographicCamera cam;
    private InputMultiplexer multiplexer;
    /**
     * One renderer draws both the grey bar and the full-screen fade rectangles, so each use opens
     * and closes its own begin/end pair.
     */
    private ShapeRenderer shapeRenderer = new ShapeRenderer();

    /**
     * transIn and transOut differ only in duration and the boolean flag; render() reads each one's
     * alpha for a black overlay.
     */
    private TweenObject transIn = new TweenObject(0.05f, Interpolation.fade, false);
    private TweenObject transOut = new TweenObject(0.15f, Interpolation.fade, true);
    /**
     * 0 means stay on this screen; -1 goes back to SplashScreen, 1 to LevelMenuScreen, 2 to
     * LeagueSplashScreen and 3 to SignUpScreen. Any non-zero value starts the fade-out in
     * render().
     */
    private int transitionOut = 0;

    private DialogBox dialogBox = new DialogBox();
    /**
     * While true, render() draws the rules dialog and polls it for a decision.
     */
    private boolean dialogState = false;

    public EndlessSplashScreen(OrbGame game) {
        this.game = game;
        // The background object belongs to the game and is shared with the other splash screens,
        // so this screen only renders and configures it.
        splashBg = this.game.splashBackground;

        ScreenViewport vp = new ScreenViewport();

        stage = new Stage(vp);
        cam = (OrthographicCamera) stage.getCamera();
        // The viewport update runs first because it resets the camera; setToOrtho then wins,
        // giving the logical size with y growing downward.
        updateViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);

        // Catches back button.
        Gdx.input.setCatchBackKey(true);
        // Returning false lets the key continue to the stage as well, after the fade-out has been
        // requested.
        InputAdapter backProcessor = new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.F1 || keycode == Input.Keys.BACK) {
                    try {
                        Gdx.app.log("Orb:LevelMenuScreen", "Back button pressed.");
                        SoundHandler.playSplashTrans();
                        transitionOut = -1;
                    } catch (Exception e) {
                        ExceptionHandler.logCaughtException(e, "Back button");
                    }
                }
                return false;
            }
        };

        multiplexer = new InputMultiplexer();
        // The back-key processor is added before the stage, so it sees key events first.
        multiplexer.addProcessor(backProcessor);
        multiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(multiplexer);

        // The projection is taken once here, from the camera that setToOrtho has just updated.
        shapeRenderer.setProjectionMatrix(cam.combined);

        setStage();
    }

    private void setStage() {
        // Back button actor.
        Button backButton = new Button(new TextureRegionDrawable(AssetHandler.backButtonUp), new TextureRegionDrawable(AssetHandler.backButtonDown));
        backButton.setSize(100, 100);
        // Coordinates are logical and y-down, so this places the button near the top-left corner.
        backButton.setPosition(25, 20);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {
                    SoundHandler.playSplashTrans();
                    transitionOut = -1;
                } catch (Exception e) {
                    ExceptionHandler.logCaughtException(e, "Endless Back button");
                }
            }
        });

        stage.addActor(backButton);

        // "Endless" label.
        Label.LabelStyle endlessLabelStyle = new Label.LabelStyle();
        endlessLabelStyle.font = AssetHandler.circAbfont72;
        Label endlessLabel = new Label("endless", endlessLabelStyle);
        // The x offset divides by 2.3 rather than 2, so the label sits slightly right of true
        // centre; its y works out to a quarter of the label's height.
        endlessLabel.setPosition(OrbGame.LOGICAL_WIDTH / 2f - endlessLabel.getWidth() / 2.3f, endlessLabel.getHeight() / 2f - endlessLabel.getHeight() / 4f);
        stage.addActor(endlessLabel);

        Button endlessPlay = new Button(new TextureRegionDrawable(AssetHandler.playButtonUp), new TextureRegionDrawable(AssetHandler.playButtonDown));
        endlessPlay.setSize(360, 360);
        // The button is centred on (360, 500); at size 360 its corner lands at (180, 320).
        endlessPlay.setPosition(360f - endlessPlay.getWidth() / 2f, 500 - endlessPlay.getHeight() / 2f);
        endlessPlay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {
                    SoundHandler.playSplashTrans();
                    // The flag is set before the fade starts, so it is already in place when
                    // LevelMenuScreen is created.
                    LevelList.playingEndless = true;

                    transitionOut = 1;
                } catch (Exception e) {
                    ExceptionHandler.logCaughtException(e, "EndlessSplashScreen");
                }
            }
        });
        stage.addActor(endlessPlay);

        // The background's orbitals are centred on the play button, at (360, 500).
        splashBg.setSplashOrbitals(endlessPlay.getX() + endlessPlay.getWidth() / 2f, endlessPlay.getY() + endlessPlay.getHeight() / 2f);

        // Buttons for league mode and game rules.
        float bSize = (OrbGame.LOGICAL_WIDTH - 125f) / 2f;
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle(
                new TextureRegionDrawable(AssetHandler.blankButton),
                new TextureRegionDrawable(AssetHandler.blankButton),
                new TextureRegionDrawable(AssetHandler.blankButton),
                AssetHandler.circAbfont40);
        textButtonStyle.fontColor = new Color(0.8f, 0.8f, 0.8f, 1.0f);
        textButtonStyle.downFontColor = Color.YELLOW;

        OrbitalsTextButton leagueButton = new OrbitalsTextButton("league", textButtonStyle, 0);
        leagueButton.setSize(bSize, 100);
        // The league button starts 150 below the play button's bottom edge (320 + 360 = 680), at y
        // 830. The rules button then sits at 830 + 100 + 25 = 955.
        leagueButton.setPosition(OrbGame.LOGICAL_WIDTH / 2f - leagueButton.getWidth() / 2f, endlessPlay.getY() + endlessPlay.getHeight() + 150);
        leagueButton.setColor(new Color(0.7f, 0.7f, 0.7f, 1.0f));
        leagueButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundHandler.playSplashTrans();
                transitionOut = 2;
            }
        });

        OrbitalsTextButton rulesButton = new OrbitalsTextButton("rules", textButtonStyle, 0);
        rulesButton.setSize(bSize, 100);
        rulesButton.setPosition(leagueButton.getX(), leagueButton.getY() + leagueButton.getHeight() + 25);
        rulesButton.setColor(new Color(0.7f, 0.7f, 0.7f, 1.0f));
        rulesButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundHandler.playChoiceSound();
                // The input processor is not switched here; render() sets the multiplexer again
                // once the dialog reports a decision.
                dialogBox.startFormatDialog(true);
                dialogState = true;
            }
        });

        leagueButton.setText("league");
        rulesButton.setText("rules");

        stage.addActor(leagueButton);
        stage.addActor(rulesButton);

        // "League mode" / "Sign in to play Endless League" label.
        if (CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED) {
            endlessLabel.setPosition(endlessLabel.getX(), endlessLabel.getY() - 25);

            Label.LabelStyle leagueLabelStyle = new Label.LabelStyle();
            leagueLabelStyle.font = AssetHandler.ubuntu48;
            leagueLabelStyle.fontColor = Color.YELLOW;

            Label leagueLabel = new Label("league mode", leagueLabelStyle);
            leagueLabel.setPosition(endlessLabel.getX() + endlessLabel.getWidth() / 2f - leagueLabel.getWidth() / 2f, endlessLabel.getY() + endlessLabel.getHeight() - 20);

            stage.addActor(leagueLabel);
        } else {
            Label.LabelStyle leagueLabelStyle = new Label.LabelStyle();
            leagueLabelStyle.font = AssetHandler.ubuntu40;
            leagueLabelStyle.fontColor = Color.YELLOW;

            Label leagueLabel = new Label("Sign in to play Endless League", leagueLabelStyle);
            // The prompt is centred horizontally, 40 below the rules button's bottom edge: 955 +
            // 100 + 40 = 1095.
            leagueLabel.setPosition(OrbGame.LOGICAL_WIDTH / 2f - leagueLabel.getWidth() / 2f, rulesButton.getY() + rulesButton.getHeight() + 25 + 15);

            leagueLabel.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SoundHandler.playSplashTrans();

                    transitionOut = 3;
                }
            });

            stage.addActor(leagueLabel);
        }

    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.101960786f, 0.101960786f, 0.101960786f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Render background.
        if (splashBg != null) {
            splashBg.render(delta, false);

            // The flag is set before the switch, so each colour change is mapped only once. An
            // index outside 0 to 4 marks the change as handled but leaves the colour as it was.
            if (!splashBg.isColorSwitchAccounted()) {
                splashBg.setColorSwitchAccounted(true);
                switch (splashBg.getLogoColorIndex()) {
                    case 0:
                        splashBg.setColor(Planet.PlanetType.NULL);
                        break;
                    case 1:
                        splashBg.setColor(Planet.PlanetType.BLUE);
                        break;
                    case 2:
                        splashBg.setColor(Planet.PlanetType.RED);
                        break;
                    case 3:
                        splashBg.setColor(Planet.PlanetType.GREEN);
                        break;
                    case 4:
                        splashBg.setColor(Planet.PlanetType.YELLOW);
                        break;
                }
            }
        }

        // Render lower background bar.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0.23529412f, 0.23529412f, 0.23529412f, 1f);
        shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, 180);
        shapeRenderer.end();

        // Render actors in stage.
        stage.act();
        stage.draw();

        // The dialog is drawn after the stage so it appears on top. Its decision is read to clear
        // it but not used; the screen just returns to normal input.
        if (dialogState) {
            dialogBox.render(delta);
            if (dialogBox.decisionMadeFlag()) {
                dialogBox.getDecision();
                SoundHandler.playChoiceSound();
                Gdx.input.setInputProcessor(multiplexer);
                dialogState = false;
            }
        }

        // Render transition.
        if (!transIn.isLimitReached()) {
            transIn.update(delta);
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0, 0, 0, transIn.getAlpha());
            shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
            shapeRenderer.end();
        }
        // The fade-out keeps drawing every frame once any choice is made; only when the tween
        // reaches its limit is the destination screen created.
        if (transitionOut != 0) {
            transOut.update(delta);
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0, 0, 0, transOut.getAlpha());
            shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
            shapeRenderer.end();

            if (transOut.isLimitReached()) {
                if (transitionOut == -1) {
                    game.setScreen(new SplashScreen(game));
                } else if (transitionOut == 1) { // Endless.
                    game.setScreen(new LevelMenuScreen(game));
                } else if (transitionOut == 2) { // League.
                    game.setScreen(new LeagueSplashScreen(game));
                } else if (transitionOut == 3) {
                    game.setScreen(new SignUpScreen(game));
                }

            }
        }
    }

    @Override
    public void resize(int width, int height) {
        // The game's screen values are recalculated first, because updateViewport reads OrbGame's
        // render width and top offset.
        game.calculateScreenLogic("LeagueSplashScreen");    // Recalculate variables when screen is resized.
        updateViewport(width, height);
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
    }

    private void updateViewport(int width, int height) {
        Viewport viewport = stage.getViewport();
        // The width is capped at the game's render width and the height loses the top offset. For
        // example, a 1440-wide window with a render width of 1080 gives a 1080-wide viewport.
        int actualWidth = (OrbGame.ACTUAL_RENDER_WIDTH < width ? (int) OrbGame.ACTUAL_RENDER_WIDTH : width);
        int actualHeight = height - (int) OrbGame.TOP_OFFSET;
        viewport.update(actualWidth, actualHeight, true);

        if (OrbGame.ACTUAL_RENDER_WIDTH < width) { // Extra width around the game: center the viewport.
            // The spare width is split evenly on both sides; in the example above, (1440 - 1080) /
            // 2 = 180. apply() is needed because the offset changes after update() has already set
            // the GL viewport.
            viewport.setScreenX((int) (width - (OrbGame.ACTUAL_RENDER_WIDTH)) / 2);
            viewport.apply();
        }
    }

    @Override
    public void hide() {
        // Released next frame, so nothing left of this frame's render() draws with it.
        Gdx.app.postRunnable(this::dispose);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // splashBg is the game's, shared with the splash screens, and is not disposed here.
        stage.dispose();
        // Each of these three objects is created and owned by this screen alone, so it is released
        // here.
        shapeRenderer.dispose();
        dialogBox.dispose();
    }
}
