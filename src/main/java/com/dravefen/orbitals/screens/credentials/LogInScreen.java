/*
 * A libGDX login screen that shows a username/password form and reacts to the sign-in state kept
 * in CredManager. The constructor builds the stage, camera, text fields and input chain, then
 * raises CredManager's state-change flag so the first render builds the form for the current
 * state. Each render draws the stage, then, when the flag is set, rebuilds the form with a status
 * message or leaves for SplashScreen. The CREDS and PWENTERED states leave after a three-second
 * wait. Back and New Account set transitionOut, which runs a fade-out before the screen switches.
 */
package com.dravefen.orbitals.screens.credentials;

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
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.helpers.AssetHandler;
import com.dravefen.orbitals.helpers.CredManager;
import com.dravefen.orbitals.helpers.ExceptionHandler;
import com.dravefen.orbitals.helpers.SoundHandler;
import com.dravefen.orbitals.screens.SplashScreen;
import com.dravefen.orbitals.tools.TweenObject;
import com.dravefen.orbitals.ui.actors.OrbitalsTextButton;
import com.dravefen.orbitals.ui.actors.OrbitalsTextField;

public class LogInScreen implements Screen {

    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    /**
     * transIn is drawn as a black overlay until its limit is reached. transOut is advanced only
     * while transitionOut is non-zero, and its limit triggers the screen switch.
     */
    private TweenObject transIn = new TweenObject(0.05f, Interpolation.fade, false);
    private TweenObject transOut = new TweenObject(0.15f, Interpolation.fade, true);

    /**
     * Exit code read in render: 0 means no exit, -1 goes to SplashScreen and 2 goes to
     * SignUpScreen; 1 runs the fade but has no target.
     */
    private int transitionOut = 0;
    private boolean continueNoLog = false;
    /**
     * Seconds spent in the CREDS or PWENTERED state, reset to 0 each time the three-second
     * threshold is reached.
     */
    private float timer = 0;

    private OrbGame game;
    private Stage stage;
    private OrthographicCamera cam;
    private OrbitalsTextField userNameField;
    private OrbitalsTextField userPasswordField;
    private InputMultiplexer multiplexer;

    public LogInScreen(OrbGame orbGame) {

        this.game = orbGame;

        ScreenViewport viewport = new ScreenViewport();
        stage = new Stage(viewport);

        cam = (OrthographicCamera) stage.getCamera();
        // The viewport is updated first, and setToOrtho then resets the camera to the logical size
        // with y pointing down, so setStage stacks actors by increasing y.
        updateViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);

        // Catching the back key keeps Android from handling BACK itself, so the listener below can
        // treat it like ESCAPE.
        Gdx.input.setCatchBackKey(true);
        InputAdapter backKeyListener = new InputAdapter() {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.ESCAPE || keyCode == Input.Keys.BACK) {
                    try {
                        Gdx.app.log("Orb:LevelMenuScreen", "Back button pressed.");
                        SoundHandler.playSplashTrans();
                        transitionOut = -1;
                    } catch (Exception e) {
                        ExceptionHandler.logCaughtException(e, "Back button");
                    }
                }
                // Returning false lets the key event continue on to the stage.
                return false;
            }
        };

        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.cursor = new TextureRegionDrawable(AssetHandler.cursor);
        textFieldStyle.font = AssetHandler.ubuntu48;
        textFieldStyle.fontColor = Color.WHITE;

        // Each field gets its own style instance, so changing one style leaves the other field
        // alone.
        TextField.TextFieldStyle textFieldPasswordStyle = new TextField.TextFieldStyle();
        textFieldPasswordStyle.cursor = new TextureRegionDrawable(AssetHandler.cursor);
        textFieldPasswordStyle.font = AssetHandler.ubuntu48;
        textFieldPasswordStyle.fontColor = Color.WHITE;

        userNameField = new OrbitalsTextField(shapeRenderer, "", "username", textFieldStyle, 0, 32);
        userPasswordField = new OrbitalsTextField(shapeRenderer, "", "password", textFieldPasswordStyle, 0, 32);

        multiplexer = new InputMultiplexer();
        // The back-key listener is added before the stage, so it sees key presses first.
        multiplexer.addProcessor(backKeyListener);
        multiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(multiplexer);

        // The shape renderer uses the camera's matrix, so field backgrounds and fade overlays are
        // drawn in the same logical coordinates as the stage.
        shapeRenderer.setProjectionMatrix(cam.combined);

        // Raising the flag makes the first render run the state switch, which builds the form,
        // since setStage is not called here.
        CredManager.setConnectStateChangeFlag(true);

        // Arriving with PWENTERED would start render's three-second auto-advance on an empty
        // stage; resetting to NOCREDS shows the sign-in form instead.
        if (CredManager.getVerifiedState() == CredManager.VerifiedState.PWENTERED) {
            CredManager.setVerifiedState(CredManager.VerifiedState.NOCREDS);
        }
    }

    /**
     * Each actor is placed just below the previous one, using its y plus its height and a gap. For
     * example, the back button at y 20 with height 100 puts the info label at 20 + 100 + 15 = 135.
     * The two text fields are reused across rebuilds, so their text survives unless render clears
     * it first.
     */
    private void setStage(String infoLabelText) {

        Button backButton = new Button(new TextureRegionDrawable(AssetHandler.backButtonUp),
                new TextureRegionDrawable(AssetHandler.backButtonDown));
        backButton.setSize(100, 100);
        backButton.setPosition(25, 20);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {
                    SoundHandler.playSplashTrans();
                    transitionOut = -1;
                } catch (Exception e) {
                    ExceptionHandler.logCaughtException(e, "Settings Back button");
                }
            }
        });
        stage.addActor(backButton);

        Label.LabelStyle header = new Label.LabelStyle();
        header.font = AssetHandler.ubuntu54;
        Label infoLabel = new Label(infoLabelText, header);
        // The label is centred on the logical width using its measured width, which depends on
        // infoLabelText.
        infoLabel.setPosition((OrbGame.LOGICAL_WIDTH / 2f - infoLabel.getWidth() / 2f), backButton.getY() + backButton.getHeight() + 15);
        stage.addActor(infoLabel);

        userNameField.setPosition(80, infoLabel.getY() + infoLabel.getHeight() + 40);
        userNameField.setSize(570, 100);
        userNameField.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
        stage.addActor(userNameField);

        userPasswordField.setPosition(80, userNameField.getY() + userNameField.getHeight() + 15);
        userPasswordField.setSize(570, 100);
        userPasswordField.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
        userPasswordField.setPasswordCharacter('*');
        // Password mode masks the typed text with the '*' set above.
        userPasswordField.setPasswordMode(true);
        stage.addActor(userPasswordField);

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle(
                new TextureRegionDrawable(AssetHandler.blankButton), new TextureRegionDrawable(AssetHandler.blankButton),
                new TextureRegionDrawable(AssetHandler.blankButton), AssetHandler.ubuntu48);
        textButtonStyle.downFontColor = Color.YELLOW;
        textButtonStyle.fontColor = Color.WHITE;
        OrbitalsTextButton signInButton = new OrbitalsTextButton("Sign In", textButtonStyle, -6);
        signInButton.setSize(360, 100);
        signInButton.setPosition(OrbGame.LOGICAL_WIDTH / 2f - signInButton.getWidth() / 2f, userPasswordField.getY() + userPasswordField.getHeight() + 35);
        signInButton.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
        signInButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // No result is read here. Render reacts once CredManager raises its state-change
                // flag with a new verified state.
                CredManager.signIn(userNameField.getText(), userPasswordField.getText());
            }
        });
        stage.addActor(signInButton);

        Label.LabelStyle descriptionStyle = new Label.LabelStyle();
        descriptionStyle.font = AssetHandler.ubuntu34;
        descriptionStyle.fontColor = new Color(0.8f, 0.8f, 0.8f, 1f);
        Label noRecoveryLabel = new Label("* No password recovery available\n" +
                "   since we don't store any personal\n" +
                "   info (like email addresses.)", descriptionStyle);
        noRecoveryLabel.setPosition(userPasswordField.getX(), signInButton.getY() + signInButton.getHeight() + 60);
        stage.addActor(noRecoveryLabel);

        Label newAccountInfo = new Label("Need to sign up?", descriptionStyle);
        newAccountInfo.setColor(Color.YELLOW);
        newAccountInfo.setPosition(OrbGame.LOGICAL_WIDTH / 2f - newAccountInfo.getWidth() / 2f, noRecoveryLabel.getY() + noRecoveryLabel.getHeight() + 60);
        stage.addActor(newAccountInfo);

        OrbitalsTextButton newAccountButton = new OrbitalsTextButton("New Account", textButtonStyle, -6);
        newAccountButton.setSize(360, 100);
        newAccountButton.setPosition(OrbGame.LOGICAL_WIDTH / 2f - newAccountButton.getWidth() / 2f, newAccountInfo.getY() + newAccountInfo.getHeight() + 15);
        newAccountButton.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
        newAccountButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Unlike the back paths, this exit plays no sound.
                transitionOut = 2;
            }
        });
        stage.addActor(newAccountButton);
    }

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {

        try {
            Gdx.gl.glClearColor(0.101960784f, 0.101960784f, 0.101960784f, 0f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            // In these three states render clears the stage, so the field backgrounds are skipped
            // to avoid drawing empty boxes.
            if (CredManager.getVerifiedState() != CredManager.VerifiedState.PWENTERED &&
                    CredManager.getVerifiedState() != CredManager.VerifiedState.VERIFIED &&
                    CredManager.getVerifiedState() != CredManager.VerifiedState.CREDS) {
                userNameField.drawBackground();
                userPasswordField.drawBackground();
            }

            // The no-argument act uses libGDX's frame delta, capped at 1/30 s.
            stage.act();
            stage.draw();
        } catch (Exception e) {
            ExceptionHandler.logCaughtException(e, "LogInScreen");
        }

        // Every handled state resets the flag, so the stage is rebuilt once per state change
        // rather than every frame.
        if (CredManager.isConnectStateChangeFlag()) {
            Gdx.app.log("Orb:LogInScreen", "CredMan.stateChange");
            switch (CredManager.getVerifiedState()) {
                case VERIFIED:
                    CredManager.resetStateChangeFlag();
                    // A verified login leaves at once, with no fade.
                    game.setScreen(new SplashScreen(game));
                    break;
                case NOUSERINDB:
                    CredManager.resetStateChangeFlag();
                    // Unknown user: both fields are emptied before the form is rebuilt.
                    stage.clear();
                    userNameField.setText("");
                    userPasswordField.setText("");
                    setStage("Not in database");
                    break;
                case WRONGPW:
                    CredManager.resetStateChangeFlag();
                    stage.clear();
                    // Wrong password: only the password is cleared, so the username stays filled
                    // in.
                    userPasswordField.setText("");
                    setStage("Wrong password");
                    break;
                // CREDS and PWENTERED leave an empty stage while the timer below counts down.
                case CREDS:
                    CredManager.resetStateChangeFlag();
                    stage.clear();
                    break;
                case PWENTERED:
                    CredManager.resetStateChangeFlag();
                    stage.clear();
                    break;
                case LOGGED:
                    CredManager.resetStateChangeFlag();
                    stage.clear();
                    userNameField.setText("");
                    userPasswordField.setText("");
                    setStage("Logged in elsewhere");
                    break;
                case NOCREDS:
                    CredManager.resetStateChangeFlag();
                    stage.clear();
                    // The fields are not cleared here, so any typed text stays when the form is
                    // rebuilt.
                    setStage("Sign in");
                    break;
                default:
                    break;
            }
        }

        // timer grows by each frame's delta; at 60 fps (about 0.0167 s per frame) it reaches 3.0
        // after about 180 frames, and then the screen switches.
        if (CredManager.getVerifiedState() == CredManager.VerifiedState.CREDS ||
                CredManager.getVerifiedState() == CredManager.VerifiedState.PWENTERED) {
            timer += delta; // Keeps track of elapsed time in the state.
            if (timer >= 3.0f) {
                timer = 0;
                try {
                    game.setScreen(new SplashScreen(game));
                } catch (Exception e) {
                    ExceptionHandler.logCaughtException(e, "test");
                }
            }
        }

        if (continueNoLog) {
            continueNoLog = false;
            game.setScreen(new SplashScreen(game));
        }

        // Fade-in: a full-screen black rectangle whose alpha comes from transIn is drawn over the
        // stage until the tween reaches its limit.
        if (!transIn.isLimitReached()) {
            transIn.update(delta);
            // Blending must be on for the rectangle's alpha to show the stage beneath it.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0f, 0f, 0f, transIn.getAlpha());
            shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
            shapeRenderer.end();
        }

        if (transitionOut != 0) {
            transOut.update(delta);
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0f, 0f, 0f, transOut.getAlpha());
            shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
            shapeRenderer.end();

            // transitionOut is never reset, so after an exit code of 1 the overlay keeps drawing
            // at its final alpha.
            if (transOut.isLimitReached()) {
                switch (transitionOut) {
                    case -1:
                        game.setScreen(new SplashScreen(game));
                        break;
                    case 1:
                        break;
                    case 2:
                        game.setScreen(new SignUpScreen(game));
                        break;
                    default:
                        break;
                }

            }
        }
    }

    @Override
    public void resize(int width, int height) {
        // This runs before updateViewport, which reads OrbGame's ACTUAL_RENDER_WIDTH and
        // TOP_OFFSET.
        game.calculateScreenLogic("LoginScreen");
        updateViewport(width, height);
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
    }

    /**
     * The viewport width is capped at ACTUAL_RENDER_WIDTH, and TOP_OFFSET is taken off the height.
     * On a wider screen the viewport is centred horizontally. For example, a width of 1200 with a
     * render width of 900 gives a 900-wide viewport starting at x = 150.
     */
    private void updateViewport(int width, int height) {
        Viewport viewport = stage.getViewport();
        viewport.update(OrbGame.ACTUAL_RENDER_WIDTH < width ? (int) OrbGame.ACTUAL_RENDER_WIDTH : width, height - (int) OrbGame.TOP_OFFSET, true);
        if (OrbGame.ACTUAL_RENDER_WIDTH < width) {
            viewport.setScreenX((int) (width - OrbGame.ACTUAL_RENDER_WIDTH) / 2);
            viewport.apply();
        }
    }

    @Override
    public void hide() {
        // setScreen calls hide from inside render, and render keeps using the stage and shape
        // renderer afterwards. Posting dispose defers it until after the current frame.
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
        // Both resources were created by this screen, so it frees them here.
        stage.dispose();
        shapeRenderer.dispose();
    }

}
