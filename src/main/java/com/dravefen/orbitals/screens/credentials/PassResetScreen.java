/*
 * Lets a signed-in player change their password over a socket.io connection. The constructor opens
 * the socket, registers the server event listeners and sets up the stage and input chain. Socket
 * listeners and the Set button's click handler only write passResetState and raise
 * passResetStateFlag. Each render consumes that flag, clears the stage and rebuilds either the
 * password form or a message-only wait layout. A timer then picks the exit, and a fade-out
 * switches to the splash screen, the log-in screen or a fresh copy of this screen.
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
import com.dravefen.orbitals.ui.actors.OrbitalsTextField;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class PassResetScreen implements Screen {

    /**
     * Kept so render can replace this screen through game.setScreen.
     */
    private OrbGame game;

    //Connection variables
    private String userName;

    /**
     * Stays null if IO.socket rejects the URL, since that exception is only printed; every exit
     * path out of render disconnects it before switching screens.
     */
    private Socket socket = null;

    private Stage stage;
    private OrthographicCamera cam;
    private InputMultiplexer multiplexer;

    /**
     * Shared by the three text fields for their backgrounds and by both fade overlays.
     */
    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    /**
     * transIn is updated every frame until its limit is reached, and its alpha tints a full-screen
     * black rectangle; transOut advances only while transitionOut is nonzero.
     */
    private TweenObject transIn = new TweenObject(0.05f, Interpolation.fade, false);
    private TweenObject transOut = new TweenObject(0.15f, Interpolation.fade, true);
    /**
     * Exit request read by render: 0 stays on this screen, -1 fades to SplashScreen, 1 fades to
     * LogInScreen.
     */
    private int transitionOut = 0;

    /**
     * Null until setPasswordStage builds them; render draws a field's background only while the
     * field is non-null, and every rebuild replaces all three.
     */
    private OrbitalsTextField oldPasswordField = null;
    private OrbitalsTextField newPassField = null;
    private OrbitalsTextField newPassConfirmField = null;

    /**
     * Each value picks the layout and message render builds the next time passResetStateFlag is
     * raised.
     */
    private enum PassResetState {
        INITIAL, PASSNOMATCH, PWLENGTH, NOTINSYSTEM, OLDPASSWRONG, NEWPASSSENT, PASSUPDATED
    }

    /**
     * Volatile because socket listeners write it while render reads it; writers set the state
     * before raising the flag, and render reads the flag before the state.
     */
    private volatile PassResetState passResetState;
    /**
     * Raised once per state change and lowered by render after it rebuilds the stage, so each
     * change rebuilds only once.
     */
    private volatile boolean passResetStateFlag;

    /**
     * Counts up in seconds toward the 5-second timeout; the start value sets the wait, so 2f gives
     * 3 seconds and 0f gives 5.
     */
    private float timeOutTimer = 0;
    /**
     * Besides driving the timeout, it makes the Set button ignore clicks while a request is
     * pending.
     */
    private boolean timerActive = false;

    public PassResetScreen(OrbGame game) {

        String urlSocket = "";

        if (OrbGame.SERVER_USED == OrbGame.GameServer.LOCAL) {
            urlSocket = "http://localhost:8084";
        } else if (OrbGame.SERVER_USED == OrbGame.GameServer.REMOTE_ACTUAL) {
            urlSocket = "https://game-server.example:8084";
        }

        try {
            socket = IO.socket(urlSocket);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Listeners are registered before connect so events from the server are not missed.
        socketEventsConfig();

        try {
            socket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.game = game;
        // Read once here and sent as "name" with every setPassword request.
        userName = CredManager.getUserName();

        ScreenViewport viewport = new ScreenViewport();
        stage = new Stage(viewport);
        cam = (OrthographicCamera) stage.getCamera();
        updateViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Passing true makes y grow downward from the top, which is why each widget below sits at
        // a larger y than the one above it.
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);

        shapeRenderer.setProjectionMatrix(cam.combined);

        // Catching the back key keeps the Android back button from closing the app, so it can fade
        // to the splash screen instead.
        Gdx.input.setCatchBackKey(true);
        InputAdapter backKeyProcessor = new InputAdapter() {
            public boolean keyDown (int keycode) {
                if(keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK){
                    try {
                        Gdx.app.log("Orb:LevelMenuScreen", "Back button pressed.");
                        SoundHandler.playSplashTrans();
                        transitionOut = -1;
                    } catch (Exception e) {
                        ExceptionHandler.logCaughtException(e, "Back button");
                    }
                }
                // Returning false lets the key event go on to the stage as well.
                return false;
            }
        };

        multiplexer = new InputMultiplexer();
        // The back-key processor runs before the stage, so Escape or Back is seen even while a
        // text field has focus.
        multiplexer.addProcessor(backKeyProcessor);
        multiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(multiplexer);

        passResetState = PassResetState.INITIAL;
        // INITIAL with the flag raised makes the first render build the password form.
        passResetStateFlag = true;

    }

    /**
     * connect and disconnect only log, while each of the three server replies maps to one
     * PassResetState.
     */
    private void socketEventsConfig() {

        socket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                Gdx.app.log("Orb:PassResetScreen", "Socket connected");

            }
        });


        socket.on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                Gdx.app.log("Orb:PassResetScreen", "Socket disconnected");

            }
        });

        socket.on("notInSystem", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                passResetState = PassResetState.NOTINSYSTEM;
                passResetStateFlag = true;

            }
        });

        socket.on("wrongPassword", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                passResetState = PassResetState.OLDPASSWRONG;
                passResetStateFlag = true;

            }
        });

        socket.on("passwordUpdated", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                passResetState = PassResetState.PASSUPDATED;
                passResetStateFlag = true;

            }
        });

    }

    /**
     * Builds the message-only layout used while waiting or after a final reply: a back button plus
     * one label and no input fields.
     */
    private void setWaitStage(String passResMsg) {

        Button backButton = new Button(new TextureRegionDrawable(AssetHandler.backButtonUp), new TextureRegionDrawable(AssetHandler.backButtonDown));
        backButton.setSize(100f, 100f);
        backButton.setPosition(25f, 20f);
        backButton.addListener(new ClickListener() {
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

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = AssetHandler.ubuntu54;
        labelStyle.fontColor = new Color(0.8f, 0.8f, 0.8f, 1f);
        Label topLabel = new Label(passResMsg, labelStyle);
        // Centers the label horizontally and places it 15 units below the back button's bottom
        // edge: 20 + 100 + 15 = 135.
        topLabel.setPosition(OrbGame.LOGICAL_WIDTH / 2 - topLabel.getWidth() / 2, backButton.getY() + backButton.getHeight() + 15f);
        stage.addActor(topLabel);

    }

    /**
     * Builds the form layout: a back button, a message, three masked fields and a Set button
     * stacked downward.
     */
    private void setPasswordStage(String passResMsg) {
        Button backButton = new Button(new TextureRegionDrawable(AssetHandler.backButtonUp), new TextureRegionDrawable(AssetHandler.backButtonDown));
        backButton.setSize(100f, 100f);
        backButton.setPosition(25f, 20f);
        backButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                try {
                    SoundHandler.playSplashTrans();
                    transitionOut = -1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        stage.addActor(backButton);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = AssetHandler.ubuntu54;
        labelStyle.fontColor = new Color(0.8f, 0.8f, 0.8f, 1f);
        Label topLabel = new Label(passResMsg, labelStyle);
        topLabel.setPosition(OrbGame.LOGICAL_WIDTH / 2 - topLabel.getWidth() / 2, backButton.getY() + backButton.getHeight() + 15f);
        stage.addActor(topLabel);

        // One style is shared by all three fields.
        TextField.TextFieldStyle txtFieldStyle1 = new TextField.TextFieldStyle();
        txtFieldStyle1.cursor = new TextureRegionDrawable(AssetHandler.cursor);
        txtFieldStyle1.font = AssetHandler.ubuntu48;
        txtFieldStyle1.fontColor = Color.WHITE;

        // Each field is placed below the one above it with gaps of 25, 20 and 10 units, and the
        // Set button sits 25 units below the confirm field.
        oldPasswordField = new OrbitalsTextField(shapeRenderer, "", "old password", txtFieldStyle1, 0f, 32f);
        oldPasswordField.setPosition(80f, topLabel.getY() + topLabel.getHeight() + 25f);
        oldPasswordField.setSize(570f, 100f);
        oldPasswordField.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
        oldPasswordField.setPasswordCharacter('*');
        oldPasswordField.setPasswordMode(true);
        stage.addActor(oldPasswordField);

        newPassField = new OrbitalsTextField(shapeRenderer, "", "new password", txtFieldStyle1, 0f, 32f);
        newPassField.setPosition(80f, oldPasswordField.getY() + oldPasswordField.getHeight() + 20f);
        newPassField.setSize(570f, 100f);
        newPassField.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
        newPassField.setPasswordCharacter('*');
        newPassField.setPasswordMode(true);
        stage.addActor(newPassField);

        newPassConfirmField = new OrbitalsTextField(shapeRenderer, "", "confirm new password", txtFieldStyle1, 0f, 32f);
        newPassConfirmField.setPosition(80f, newPassField.getY() + newPassField.getHeight() + 10f);
        newPassConfirmField.setSize(570f, 100f);
        newPassConfirmField.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
        newPassConfirmField.setPasswordCharacter('*');
        newPassConfirmField.setPasswordMode(true);
        stage.addActor(newPassConfirmField);

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(
                new TextureRegionDrawable(AssetHandler.blankButton), new TextureRegionDrawable(AssetHandler.blankButton),
                new TextureRegionDrawable(AssetHandler.blankButton), AssetHandler.ubuntu48);
        buttonStyle.downFontColor = Color.YELLOW;
        buttonStyle.fontColor = Color.WHITE;
        TextButton setButton = new TextButton("Set", buttonStyle);
        setButton.setSize(360f, 100f);
        setButton.setPosition(OrbGame.LOGICAL_WIDTH / 2 - setButton.getWidth() / 2, newPassConfirmField.getY() + newPassConfirmField.getHeight() + 25f);
        setButton.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
        setButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Requires text in at least one new-password field and no pending request, then
                // checks that the two new fields match and that the length is between 6 and 18
                // inclusive. For example, "abc12" in both fields has length 5 and gives PWLENGTH.
                // The old password is not checked here; the server answers wrongPassword if it is
                // incorrect.
                if ((newPassField.getText().length() > 0 || newPassConfirmField.getText().length() > 0) && !timerActive) {
                    if (newPassField.getText().equals(newPassConfirmField.getText())) {
                        if (newPassField.getText().length() >= 6 && newPassField.getText().length() <= 18) {
                            JSONObject objectToSend = new JSONObject();
                            try {

                                objectToSend.put("name", userName);
                                objectToSend.put("oldPassword", oldPasswordField.getText());
                                objectToSend.put("newPassword", newPassField.getText());

                                socket.emit("setPassword", objectToSend);

                                // NEWPASSSENT swaps in the wait layout and starts the 5-second
                                // reply timeout.
                                passResetState = PassResetState.NEWPASSSENT;
                                passResetStateFlag = true;

                            } catch (JSONException e) {
                                // On a JSON error nothing is sent and the state does not change.
                                e.printStackTrace();
                            }
                        } else {
                            passResetState = PassResetState.PWLENGTH;
                            passResetStateFlag = true;
                        }
                    } else {
                        //passwords don't match
                        passResetState = PassResetState.PASSNOMATCH;
                        passResetStateFlag = true;
                    }

                } else {
                    // Reached when both new-password fields are empty or a request is already
                    // pending.
                    Gdx.app.log("PassRS", "No password entered");
                }
            }
        });
        stage.addActor(setButton);

    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(26f / 255f, 26f / 255f, 26f / 255f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Field backgrounds are drawn before the stage so the stage's text lands on top of them.
        if (oldPasswordField != null) {
            oldPasswordField.drawBackground();
        }

        if (newPassField != null) {
            newPassField.drawBackground();
        }

        if (newPassConfirmField != null) {
            newPassConfirmField.drawBackground();
        }

        stage.act();
        stage.draw();

        if (passResetStateFlag) {

            switch (passResetState) {
                case INITIAL:

                    // stage.clear removes every actor, including the old listeners, before the
                    // layout is rebuilt.
                    stage.clear();
                    passResetStateFlag = false;

                    setPasswordStage("Enter new password");

                    break;

                case NOTINSYSTEM:

                    stage.clear();
                    passResetStateFlag = false;

                    // Starting at 2f shows this message for 3 seconds before the timeout reloads
                    // the screen.
                    timeOutTimer = 2f;
                    timerActive = true;

                    setWaitStage("Credentials not in system");
                    break;

                case OLDPASSWRONG:

                    stage.clear();
                    passResetStateFlag = false;

                    timeOutTimer = 0f;
                    // Stopping the timer lets the Set button accept a retry.
                    timerActive = false;

                    setPasswordStage("Old password incorrect");
                    break;

                case NEWPASSSENT:

                    stage.clear();
                    passResetStateFlag = false;

                    timeOutTimer = 0f;
                    // Starting at 0f gives the server 5 seconds to answer before the timeout sends
                    // the player to the splash screen.
                    timerActive = true;

                    setWaitStage("Waiting for server...");
                    break;

                case PWLENGTH:

                    stage.clear();

                    // setPasswordStage assigns fresh fields right after, so these references never
                    // point at actors that were removed.
                    newPassField = null;
                    newPassConfirmField = null;
                    passResetStateFlag = false;

                    timeOutTimer = 0f;
                    timerActive = false;

                    setPasswordStage("Password length: 6-18");
                    break;

                case PASSNOMATCH:

                    stage.clear();

                    oldPasswordField = null;
                    newPassField = null;
                    newPassConfirmField = null;
                    passResetStateFlag = false;

                    timeOutTimer = 0f;
                    timerActive = false;

                    setPasswordStage("Passwords don't match");
                    break;

                case PASSUPDATED:

                    stage.clear();

                    oldPasswordField = null;
                    newPassField = null;
                    newPassConfirmField = null;

                    passResetStateFlag = false;
                    // the player signs in again, with the new password
                    CredManager.logOut();

                    // Starting at 2f shows "Password updated" for 3 seconds before the fade to the
                    // log-in screen.
                    timeOutTimer = 2f;
                    timerActive = true;

                    setWaitStage("Password updated");

                    break;
            }

        }

        if (timerActive) {
            timeOutTimer += delta;
            // Once the timer passes 5 seconds, NOTINSYSTEM reloads this screen with a new socket
            // and PASSUPDATED fades to log-in. Any other state, such as NEWPASSSENT with no reply,
            // raises the connect-state flag and fades to the splash screen.
            if (timeOutTimer >= 5f) {
                Gdx.app.log("Orb:VEmailScreen", "Pin timed out");
                if (passResetState == PassResetState.NOTINSYSTEM) {

                    socket.disconnect();
                    game.setScreen(new PassResetScreen(game));

                } else if (passResetState == PassResetState.PASSUPDATED) {

                    socket.disconnect();
                    transitionOut = 1;

                } else {

                    CredManager.setConnectStateChangeFlag(true);
                    transitionOut = -1;

                }
            }
        }

        // The fade-in overlay is drawn after the stage, so the whole scene is darkened until
        // transIn reaches its limit.
        if (!transIn.isLimitReached()) {
            transIn.update(delta);
            Gdx.gl.glEnable(Gdx.gl.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0f, 0f, 0f, transIn.getAlpha());
            shapeRenderer.rect(0f, 0f, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
            shapeRenderer.end();
        }

        // The fade-out overlay is drawn last; once transOut reaches its limit, the socket is
        // closed and transitionOut selects the next screen.
        if (transitionOut != 0) {
            transOut.update(delta);
            Gdx.gl.glEnable(Gdx.gl.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0f, 0f, 0f, transOut.getAlpha());
            shapeRenderer.rect(0f, 0f, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
            shapeRenderer.end();

            if (transOut.isLimitReached()) {
                socket.disconnect();

                if (transitionOut == -1) {
                    game.setScreen(new SplashScreen(game));
                } else if (transitionOut == 1) {
                    game.setScreen(new LogInScreen(game));
                }
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        // The game recalculates its layout values before updateViewport reads them.
        game.calculateScreenLogic("PassResScreen");
        updateViewport(width, height);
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
        // Disposal is posted to run after the current frame, because setScreen can be called
        // inside render, and the rest of that render call still uses shapeRenderer.
        Gdx.app.postRunnable(this::dispose);
    }

    @Override
    public void dispose() {
        stage.dispose();
        shapeRenderer.dispose();
    }

    /**
     * Caps the viewport width at ACTUAL_RENDER_WIDTH, centers it horizontally and takes TOP_OFFSET
     * off the height. For example, with a window width of 1200 and a render width of 1000, the
     * viewport is 1000 wide with screenX at 100.
     */
    private void updateViewport(int width, int height) {
        Viewport vp = stage.getViewport();
        vp.update((OrbGame.ACTUAL_RENDER_WIDTH < width) ? (int) OrbGame.ACTUAL_RENDER_WIDTH : width, height - (int) OrbGame.TOP_OFFSET, true);
        if (OrbGame.ACTUAL_RENDER_WIDTH < width) {
            vp.setScreenX((int) (width - OrbGame.ACTUAL_RENDER_WIDTH) / 2);
            vp.apply();
        }
    }

}
