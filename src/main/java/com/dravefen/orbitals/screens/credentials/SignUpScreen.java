/*
 * Runs the sign-up form as a small state machine driven from render(). The Sign Up button checks
 * the fields locally and either sets an error state or emits signUp on this screen's own socket.
 * The server's userCreated and nameTaken events arrive on the socket thread and only set
 * signUpState and signUpStateFlag; render() rebuilds the stage for the new state on its next
 * frame. After creation, render() waits for CredManager to report VERIFIED, while a five-second
 * timer in SENT and CREATED forces a return to the splash. A nonzero transitionOut fades to black,
 * then closes the socket and sets the next screen.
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

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONObject;

/**
 * New account: username, password and confirmation go to the game server, which refuses a name
 * already taken. A new account is signed in through CredManager, then the splash is shown.
 */
public class SignUpScreen implements Screen {

    private OrbGame game;

    //Connection variables
    private String userName = "";
    /**
     * Kept after the form is cleared, so the CREATED state can sign in with the same name and
     * password that were sent.
     */
    private String password = "";

    private Socket socket = null;

    private Stage stage;
    private OrthographicCamera cam;
    private InputMultiplexer multiplexer;

    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    private TweenObject transIn = new TweenObject(0.05f, Interpolation.fade, false);
    private TweenObject transOut = new TweenObject(0.15f, Interpolation.fade, true);
    /**
     * 0 means stay; -1 fades out to the splash and 2 to the sign-in screen. Any nonzero value
     * starts the fade in render().
     */
    private int transitionOut = 0;

    private OrbitalsTextField userNameField = null;
    private OrbitalsTextField passField = null;
    private OrbitalsTextField passConfirmField = null;

    private enum SignUpState {
        INITIAL, EMPTYFIELD, PASSNOMATCH, PWLENGTH, NAMETAKEN, SENT, CREATED
    }

    /**
     * Volatile because the socket listeners write these on the socket's thread while render()
     * reads them. The state is always written before the flag, so render() sees the new state once
     * it sees the flag.
     */
    private volatile SignUpState signUpState;
    private volatile boolean signUpStateFlag;

    /**
     * Counts seconds only while timerActive is set, which is in SENT and CREATED; every state
     * change resets it.
     */
    private float timeOutTimer = 0;
    private boolean timerActive = false;

    public SignUpScreen(OrbGame game) {

        try {
            socket = IO.socket(CredManager.serverURL(8081));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Listeners are attached before connect(), so no reply can arrive before they are in
        // place.
        socketEventsConfig();

        try {
            socket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.game = game;

        ScreenViewport viewport = new ScreenViewport();
        stage = new Stage(viewport);
        cam = (OrthographicCamera) stage.getCamera();
        updateViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Must follow updateViewport: the centring update resets the camera to the screen size,
        // and this call puts back the logical size with y growing downward.
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);

        shapeRenderer.setProjectionMatrix(cam.combined);

        // Catches Android's back key so it reaches the processor below instead of closing the app.
        Gdx.input.setCatchBackKey(true);
        InputAdapter backKeyProcessor = new InputAdapter() {
            public boolean keyDown (int keycode) {
                if(keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK){
                    try {
                        Gdx.app.log("Orb:SignUpScreen", "Back button pressed.");
                        SoundHandler.playSplashTrans();
                        transitionOut = -1;
                    } catch (Exception e) {
                        ExceptionHandler.logCaughtException(e, "Back button");
                    }
                }
                // Returning false lets the stage still receive the key.
                return false;
            }
        };

        multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(backKeyProcessor);
        multiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(multiplexer);

        // INITIAL with the flag set makes the first render() build the form.
        signUpState = SignUpState.INITIAL;
        signUpStateFlag = true;
    }

    private void socketEventsConfig() {

        socket.on("userCreated", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                signUpState = SignUpState.CREATED;
                signUpStateFlag = true;
            }
        });

        socket.on("nameTaken", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                signUpState = SignUpState.NAMETAKEN;
                signUpStateFlag = true;
            }
        });
    }

    private void setWaitStage(String signUpMsg) {
        stage.clear();
        // Nulled so render() stops drawing the field backgrounds while only the message is shown.
        userNameField = null;
        passField = null;
        passConfirmField = null;

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = AssetHandler.ubuntu54;
        labelStyle.fontColor = new Color(0.8f, 0.8f, 0.8f, 1f);
        Label topLabel = new Label(signUpMsg, labelStyle);
        // Centred horizontally by taking half the label's width off half the logical width. The y
        // of 135 is measured from the top, as the camera is y-down.
        topLabel.setPosition(OrbGame.LOGICAL_WIDTH / 2 - topLabel.getWidth() / 2, 135f);
        stage.addActor(topLabel);
    }

    private void setSignUpStage(String signUpMsg) {
        stage.clear();

        Button backButton = new Button(new TextureRegionDrawable(AssetHandler.backButtonUp), new TextureRegionDrawable(AssetHandler.backButtonDown));
        backButton.setSize(100f, 100f);
        backButton.setPosition(25f, 20f);
        backButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                try {
                    SoundHandler.playSplashTrans();
                    transitionOut = -1;
                } catch (Exception e) {
                    ExceptionHandler.logCaughtException(e, "SignUp Back button");
                }
            }
        });
        stage.addActor(backButton);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = AssetHandler.ubuntu54;
        labelStyle.fontColor = new Color(0.8f, 0.8f, 0.8f, 1f);
        Label topLabel = new Label(signUpMsg, labelStyle);
        // Each widget's y is the bottom of the one above plus a gap, so the form stacks downward
        // from the back button.
        topLabel.setPosition(OrbGame.LOGICAL_WIDTH / 2 - topLabel.getWidth() / 2, backButton.getY() + backButton.getHeight() + 15f);
        stage.addActor(topLabel);

        TextField.TextFieldStyle txtFieldStyle1 = new TextField.TextFieldStyle();
        txtFieldStyle1.cursor = new TextureRegionDrawable(AssetHandler.cursor);
        txtFieldStyle1.font = AssetHandler.ubuntu48;
        txtFieldStyle1.fontColor = Color.WHITE;

        // Refilled from the last submitted name, so an error rebuild keeps the typed name. Both
        // password fields start empty on every rebuild.
        userNameField = new OrbitalsTextField(shapeRenderer, userName, "username", txtFieldStyle1, 0f, 32f);
        userNameField.setPosition(80f, topLabel.getY() + topLabel.getHeight() + 25f);
        userNameField.setSize(570f, 100f);
        userNameField.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
        stage.addActor(userNameField);

        passField = new OrbitalsTextField(shapeRenderer, "", "password", txtFieldStyle1, 0f, 32f);
        passField.setPosition(80f, userNameField.getY() + userNameField.getHeight() + 20f);
        passField.setSize(570f, 100f);
        passField.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
        passField.setPasswordCharacter('*');
        passField.setPasswordMode(true);
        stage.addActor(passField);

        passConfirmField = new OrbitalsTextField(shapeRenderer, "", "confirm password", txtFieldStyle1, 0f, 32f);
        passConfirmField.setPosition(80f, passField.getY() + passField.getHeight() + 10f);
        passConfirmField.setSize(570f, 100f);
        passConfirmField.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
        passConfirmField.setPasswordCharacter('*');
        passConfirmField.setPasswordMode(true);
        stage.addActor(passConfirmField);

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(
                new TextureRegionDrawable(AssetHandler.blankButton), new TextureRegionDrawable(AssetHandler.blankButton),
                new TextureRegionDrawable(AssetHandler.blankButton), AssetHandler.ubuntu48);
        buttonStyle.downFontColor = Color.YELLOW;
        buttonStyle.fontColor = Color.WHITE;
        TextButton signUpButton = new TextButton("Sign Up", buttonStyle);
        signUpButton.setSize(360f, 100f);
        signUpButton.setPosition(OrbGame.LOGICAL_WIDTH / 2 - signUpButton.getWidth() / 2, passConfirmField.getY() + passConfirmField.getHeight() + 25f);
        signUpButton.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
        signUpButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                userName = userNameField.getText();
                password = passField.getText();
                // The checks run in this order, so a form with an empty field reports EMPTYFIELD
                // even if the passwords also differ. Lengths 6 and 18 pass: "abcde" fails,
                // "abcdef" passes.
                if (userName.length() == 0 || password.length() == 0 || passConfirmField.getText().length() == 0) {
                    signUpState = SignUpState.EMPTYFIELD;
                } else if (!password.equals(passConfirmField.getText())) {
                    signUpState = SignUpState.PASSNOMATCH;
                } else if (password.length() < 6 || password.length() > 18) {
                    signUpState = SignUpState.PWLENGTH;
                } else {
                    // Sent only once every local check has passed; the reply is handled by the
                    // listeners in socketEventsConfig.
                    socket.emit("signUp", new JSONObject().put("username", userName).put("password", password));
                    signUpState = SignUpState.SENT;
                }
                // Set in every branch, so render() rebuilds even when the same error repeats,
                // which also empties the password fields.
                signUpStateFlag = true;
            }
        });
        stage.addActor(signUpButton);

        Label.LabelStyle descriptionStyle = new Label.LabelStyle();
        descriptionStyle.font = AssetHandler.ubuntu34;
        Label signInInfo = new Label("Have an account?", descriptionStyle);
        signInInfo.setColor(Color.YELLOW);
        signInInfo.setPosition(OrbGame.LOGICAL_WIDTH / 2f - signInInfo.getWidth() / 2f, signUpButton.getY() + signUpButton.getHeight() + 60f);
        stage.addActor(signInInfo);

        OrbitalsTextButton signInButton = new OrbitalsTextButton("Sign In", buttonStyle, -6);
        signInButton.setSize(360f, 100f);
        signInButton.setPosition(OrbGame.LOGICAL_WIDTH / 2f - signInButton.getWidth() / 2f, signInInfo.getY() + signInInfo.getHeight() + 15f);
        signInButton.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
        signInButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // the same fade-out as back, with no sound, to the sign-in screen
                transitionOut = 2;
            }
        });
        stage.addActor(signInButton);
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(26f / 255f, 26f / 255f, 26f / 255f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Drawn before the stage so the text lies on top. The fields are null while a wait message
        // is shown.
        if (userNameField != null) {
            userNameField.drawBackground();
            passField.drawBackground();
            passConfirmField.drawBackground();
        }

        stage.act();
        stage.draw();

        // Handled after the stage has drawn, so a new layout first appears on the next frame.
        // Clearing the timer here means a nameTaken reply cancels the timeout begun in SENT.
        if (signUpStateFlag) {
            signUpStateFlag = false;
            timeOutTimer = 0f;
            timerActive = false;

            switch (signUpState) {
                case INITIAL:
                    setSignUpStage("Sign up");
                    break;
                case EMPTYFIELD:
                    setSignUpStage("Fill in every field");
                    break;
                case PASSNOMATCH:
                    setSignUpStage("Passwords don't match");
                    break;
                case PWLENGTH:
                    setSignUpStage("Password length: 6-18");
                    break;
                case NAMETAKEN:
                    // Cleared so that the rebuilt username field comes back empty.
                    userName = "";
                    setSignUpStage("Name already taken");
                    break;
                case SENT:
                    timerActive = true;
                    setWaitStage("Waiting for server...");
                    break;
                case CREATED:
                    // the new account signs in on CredManager's own socket
                    CredManager.signIn(userName, password);
                    // Gives CredManager five seconds to verify the new account before the timeout
                    // returns to the splash.
                    timerActive = true;
                    setWaitStage("Account created");
                    break;
            }
        }

        // Checked every frame, not only on a state change, because verification arrives later
        // through CredManager and sets no flag here.
        if (signUpState == SignUpState.CREATED && CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED) {
            transitionOut = -1;
        }

        if (timerActive) {
            timeOutTimer += delta;
            // After five seconds in SENT or CREATED, the screen heads back to the splash. The
            // timer keeps running, so -1 is set again on each later frame, which changes nothing.
            if (timeOutTimer >= 5f) {
                Gdx.app.log("Orb:SignUpScreen", "Server timed out");
                CredManager.setConnectStateChangeFlag(true);
                transitionOut = -1;
            }
        }

        if (!transIn.isLimitReached()) {
            transIn.update(delta);
            // Blending must be on for the black rectangle's alpha to let the stage show through
            // it.
            Gdx.gl.glEnable(Gdx.gl.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0f, 0f, 0f, transIn.getAlpha());
            shapeRenderer.rect(0f, 0f, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
            shapeRenderer.end();
        }

        if (transitionOut != 0) {
            transOut.update(delta);
            Gdx.gl.glEnable(Gdx.gl.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0f, 0f, 0f, transOut.getAlpha());
            shapeRenderer.rect(0f, 0f, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
            shapeRenderer.end();

            // The socket is closed before leaving, so its listeners stop writing to this screen. A
            // value of 2 opens LogInScreen and -1 opens the splash.
            if (transOut.isLimitReached()) {
                socket.disconnect();
                game.setScreen(transitionOut == 2 ? new LogInScreen(game) : new SplashScreen(game));
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        game.calculateScreenLogic("SignUpScreen");
        updateViewport(width, height);
        // As in the constructor, this must follow updateViewport, whose centring update would
        // otherwise replace the logical camera size.
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // setScreen, and so hide(), is called from inside render(). Posting the dispose defers it
        // until that frame's render has returned.
        Gdx.app.postRunnable(this::dispose);
    }

    @Override
    public void dispose() {
        stage.dispose();
        shapeRenderer.dispose();
    }

    private void updateViewport(int width, int height) {
        Viewport vp = stage.getViewport();
        // Caps the viewport width at ACTUAL_RENDER_WIDTH and takes TOP_OFFSET off the height. With
        // a window 1200 wide and ACTUAL_RENDER_WIDTH 720, the viewport is 720 wide.
        vp.update((OrbGame.ACTUAL_RENDER_WIDTH < width) ? (int) OrbGame.ACTUAL_RENDER_WIDTH : width, height - (int) OrbGame.TOP_OFFSET, true);
        if (OrbGame.ACTUAL_RENDER_WIDTH < width) {
            // Centres the capped viewport: in the example, (1200 - 720) / 2 places it at x 240.
            // apply() then runs again so the shifted origin reaches the GL viewport.
            vp.setScreenX((int) (width - OrbGame.ACTUAL_RENDER_WIDTH) / 2);
            vp.apply();
        }
    }

}
