/*
 * Runs the screen where a player enters a username and password and asks a Socket.IO server to
 * accept an upload of their progress, then reacts to the server's answer. The constructor connects
 * the socket, registers its event listeners and builds the form through setStage. Server callbacks
 * run on the socket's thread and only write uploadState and uploadStateChangeFlag. render reads
 * that pair once per frame, rebuilds the stage for the new state and runs a timeout clock while a
 * request is pending. A back action or a granted request sets transitionOut, which fades the
 * screen out and disconnects the socket before the next screen is set.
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

public class TransferDataScreen implements Screen {

    // Upload states
    public enum UploadState {INITIAL, REQUESTSENT, NOTINDB, WRONGPW, TIMEOUT, TRANSMITTING}

    // Private variables
    private Socket socket = null;
    private ShapeRenderer shapeRenderer;
    private TweenObject transIn, transOut;
    private int transitionOut = 0; // 0: No transition, -1: Transit back to Settings screen, 1: Transit to Splash screen
    /**
     * Volatile because the socket listeners write this on their own thread while render reads it
     * on the render thread.
     */
    private volatile UploadState uploadState;
    /**
     * Set together with uploadState so render rebuilds the stage only once per state change;
     * render clears it after acting, so later frames in the same state do nothing.
     */
    private volatile boolean uploadStateChangeFlag;
    private String userNameText, pwText;
    /**
     * Seconds since the request was sent, fed by render's dt; at 4 or more the state becomes
     * TIMEOUT.
     */
    private float timeOutTimer;
    /**
     * True only while waiting for the server; it blocks new upload requests and hides the
     * text-field backgrounds, whose fields were removed from the cleared stage.
     */
    private boolean timerActive;

    // Objects
    private OrbGame game;
    private Stage stage;
    private OrthographicCamera cam;
    private OrbitalsTextField userNameField, userPasswordField;
    private InputMultiplexer multiplexer;

    /**
     * Creates all objects needed to create the Transfer Data screen
     *
     * @param game OrbGame variable passed in from OrbGame
     */
    @SuppressWarnings("deprecation")
    public TransferDataScreen(final OrbGame game) {

        // Variables
        shapeRenderer = new ShapeRenderer();
        // transIn draws the fade-in overlay until its limit is reached; transOut is only updated
        // once transitionOut is set.
        transIn = new TweenObject(0.05f, Interpolation.fade, false);
        transOut = new TweenObject(0.15f, Interpolation.fade, true);
        uploadState = UploadState.INITIAL;
        uploadStateChangeFlag = false;
        userNameText = "";
        pwText = "";
        timeOutTimer = 0;
        timerActive = false;

        // Socket configuration
        String serverURL = "";
        // With neither server choice matched, serverURL stays empty and is still passed to
        // IO.socket.
        if(OrbGame.SERVER_USED == OrbGame.GameServer.LOCAL) {
            serverURL = "http://localhost:8083";
        } else if(OrbGame.SERVER_USED == OrbGame.GameServer.REMOTE_ACTUAL) {
            serverURL = "https://orbitals.example:8083";
        }
        try { socket = IO.socket(serverURL); }
        catch(URISyntaxException e) { e.printStackTrace(); }
        // Listeners are registered before connect() so the connect event and early replies are not
        // missed.
        socketEventsConfig();
        try { socket.connect(); }
        catch(Exception e) { e.printStackTrace(); }

        // Objects
        this.game = game;
        Viewport viewport = new ScreenViewport();

        stage = new Stage(viewport);
        cam = (OrthographicCamera) stage.getCamera();
        // Sizes and places the viewport for the current window before the camera is reset to the
        // logical size.
        updateViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // A y-down camera, so the layouts in setStage stack each widget below the previous one by
        // adding to y.
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);

        // Going back
        Gdx.input.setCatchBackKey(true);
        // Handles Escape and the Android back key the same way as the on-screen back button,
        // starting the fade back to Settings.
        InputAdapter backListener = new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if(keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
                    try {
                        Gdx.app.log("Orb:LevelMenuScreen", "Back button pressed.");
                        SoundHandler.playSplashTrans();
                        transitionOut = -1;
                    } catch (Exception e) {
                        ExceptionHandler.logCaughtException(e, "Back button");
                    }
                }
                // Returning false lets the key event continue to the stage in the multiplexer.
                return false;
            }
        };

        TextField.TextFieldStyle textFieldStyleUsername = new TextField.TextFieldStyle();
        textFieldStyleUsername.cursor = new TextureRegionDrawable(AssetHandler.cursor);
        textFieldStyleUsername.font = AssetHandler.ubuntu48;
        textFieldStyleUsername.fontColor = Color.WHITE;
        TextField.TextFieldStyle textFieldStylePW = new TextField.TextFieldStyle();
        textFieldStylePW.cursor = new TextureRegionDrawable(AssetHandler.cursor);
        textFieldStylePW.font = AssetHandler.ubuntu48;
        textFieldStylePW.fontColor = Color.WHITE;
        // The fields are created once here and reused by every setStage call, which only resets
        // their text and layout.
        userNameField = new OrbitalsTextField(shapeRenderer, "", "username", textFieldStyleUsername, 0, 32);
        userPasswordField = new OrbitalsTextField(shapeRenderer, "", "password", textFieldStylePW, 0, 32);

        multiplexer = new InputMultiplexer();
        // The back-key listener is added first so it sees keys before the stage does.
        multiplexer.addProcessor(backListener);
        multiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(multiplexer);

        // Stage setup
        shapeRenderer.setProjectionMatrix(cam.combined);
        setStage("Transfer Data");
    }

    /**
     * Listeners for socket events
     */
    private void socketEventsConfig() {

        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                Gdx.app.log("Orb:TransferDataScreen", "Socket connected");
            }
        });

        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                Gdx.app.log("Orb:TransferDataScreen", "Socket disconnected");
            }
        });

        // Each reply listener only records the new state and raises the flag; the UI work happens
        // later in render on the render thread.
        socket.on("userNotInDB", new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                uploadState = UploadState.NOTINDB;
                uploadStateChangeFlag = true;
            }
        });

        socket.on("wrongPass", new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                uploadState = UploadState.WRONGPW;
                uploadStateChangeFlag = true;
            }
        });

        socket.on("requestGranted", new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                // Passes the username captured at click time to CredManager on the socket thread
                // before render is told to leave the screen.
                CredManager.transitNewUserRecords(userNameText);
                uploadState = UploadState.TRANSMITTING;
                uploadStateChangeFlag = true;
            }
        });
    }

    /**
     * Set up all the UI elements in the Transfer Data screen
     *
     * @param titleText Text that will show as the title
     */
    private void setStage(String titleText) {

        // Add back button
        Button backButton = new Button(
                new TextureRegionDrawable(AssetHandler.backButtonUp),
                new TextureRegionDrawable(AssetHandler.backButtonDown)
        );
        // With the y-down camera this sits near the top-left corner; the title then goes at 20 +
        // 100 + 15 = 135.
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

        // Add title
        Label.LabelStyle titleFontStyle = new Label.LabelStyle();
        titleFontStyle.font = AssetHandler.ubuntu54;
        Label title = new Label(titleText, titleFontStyle);
        // Centred horizontally. The title text changes with the outcome, for example "Wrong
        // password", so the width is measured after the label is built.
        title.setPosition(OrbGame.LOGICAL_WIDTH / 2f - title.getWidth() / 2f, backButton.getY() + backButton.getHeight() + 15);
        stage.addActor(title);

        // Add username text field
        userNameField.setText(userNameText);
        userPasswordField.setText(pwText);
        // Placed 40 units below the title, and the password field 15 below this one, so the whole
        // form moves with the title's height.
        userNameField.setPosition(80, title.getY() + title.getHeight() + 40);
        userNameField.setSize(570, 100);
        userNameField.setColor(new Color(.3f, .3f, .3f, 1));
        stage.addActor(userNameField);

        // Add password text field
        userPasswordField.setPosition(80, userNameField.getY() + userNameField.getHeight() + 15);
        userPasswordField.setSize(570, 100);
        userPasswordField.setColor(new Color(.3f, .3f, .3f, 1));
        userPasswordField.setPasswordCharacter('*');
        userPasswordField.setPasswordMode(true);
        stage.addActor(userPasswordField);

        // Add Upload button
        TextButton.TextButtonStyle uploadButtonStyle = new TextButton.TextButtonStyle(
                new TextureRegionDrawable(AssetHandler.blankButton),
                new TextureRegionDrawable(AssetHandler.blankButton),
                new TextureRegionDrawable(AssetHandler.blankButton),
                AssetHandler.ubuntu48
        );
        uploadButtonStyle.downFontColor = Color.YELLOW;
        uploadButtonStyle.fontColor = Color.WHITE;
        OrbitalsTextButton uploadButton = new OrbitalsTextButton("Upload", uploadButtonStyle, -6);
        uploadButton.setSize(360, 100);
        uploadButton.setPosition(OrbGame.LOGICAL_WIDTH / 2f - uploadButton.getWidth() / 2f, userPasswordField.getY() + userPasswordField.getHeight() + 35);
        uploadButton.setColor(new Color(.3f, .3f, .3f, 1));
        uploadButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The field text is copied into the shared strings so the requestGranted listener
                // and later rebuilds use the values that were sent.
                userNameText = userNameField.getText();
                pwText = userPasswordField.getText();
                JSONObject outData = new JSONObject();
                // Ignores clicks while a request is pending, so at most one request is waiting at
                // a time.
                if(!timerActive) {
                    try {
                        outData.put("username", userNameText);
                        outData.put("password", pwText);
                        // The server answers with userNameInDB-style events handled in
                        // socketEventsConfig; if none arrives within 4 seconds render switches to
                        // TIMEOUT.
                        socket.emit("requestUploadData", outData);
                        timeOutTimer = 0;
                        uploadState = UploadState.REQUESTSENT;
                        uploadStateChangeFlag = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        stage.addActor(uploadButton);

        // Info text box
        Label.LabelStyle infoBoxFontStyle = new Label.LabelStyle();
        infoBoxFontStyle.font = AssetHandler.ubuntu34;
        infoBoxFontStyle.fontColor = new Color(.8f, .8f, .8f, 1);
        String infoBoxText = "* Got Deluxe version? Transfer your\n   level completion progress here.\n   Must have a Deluxe account.\n\n* After successful transfer, go to\n   Settings in Deluxe app and\n   select 'Load Data'.";
        Label infoBoxLabel = new Label(infoBoxText, infoBoxFontStyle);

        // Left-aligned with the text fields and placed 30 units below the Upload button.
        infoBoxLabel.setPosition(userPasswordField.getX(), uploadButton.getY() + uploadButton.getHeight() + 30);
        stage.addActor(infoBoxLabel);
    }

    /**
     * Shows the waiting title after a request was sent.
     */
    private void setWaitingStage() {
        Label.LabelStyle titleFontStyle = new Label.LabelStyle();
        titleFontStyle.font = AssetHandler.ubuntu54;
        Label title = new Label("Waiting for server...", titleFontStyle);
        // Uses y = 135, the same height the title gets in setStage, so the waiting text takes the
        // form title's place.
        title.setPosition(OrbGame.LOGICAL_WIDTH / 2f - title.getWidth() / 2f, 135);
        stage.addActor(title);
    }

    @Override
    public void show() {
    }

    @Override
    public void render(float dt) {

        // Basic setup
        Gdx.gl.glClearColor(0.101960786f, 0.101960786f, 0.101960786f, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The background is skipped while waiting because the fields are no longer on the cleared
        // stage.
        if(!timerActive) {
            userNameField.drawBackground();
            userPasswordField.drawBackground();
        }
        stage.act();
        stage.draw();
        // Each case with a raised flag clears the stage, lowers the flag and resets the timer
        // before rebuilding, so the layout is built once per change and never stacked on the old
        // one.
        switch (uploadState) {
            case INITIAL:
                break;
            case REQUESTSENT:
                if (uploadStateChangeFlag) {
                    // Swaps the form for the waiting title and starts the timeout clock.
                    stage.clear();
                    uploadStateChangeFlag = false;
                    timeOutTimer = 0;
                    timerActive = true;
                    setWaitingStage();
                }
                break;
            case TIMEOUT:
                // The form comes back with the previously typed username and password intact.
                if (uploadStateChangeFlag) {
                    stage.clear();
                    uploadStateChangeFlag = false;
                    timerActive = false;
                    timeOutTimer = 0;
                    setStage("Server timeout");
                }
                break;
            case NOTINDB:
                if (uploadStateChangeFlag) {
                    stage.clear();
                    uploadStateChangeFlag = false;
                    timerActive = false;
                    timeOutTimer = 0;
                    // An unknown username empties both fields, while WRONGPW below keeps the
                    // username and empties only the password.
                    userNameText = "";
                    pwText = "";
                    setStage("Wrong username");
                }
                break;
            case WRONGPW:
                if (uploadStateChangeFlag) {
                    stage.clear();
                    uploadStateChangeFlag = false;
                    timerActive = false;
                    timeOutTimer = 0;
                    pwText = "";
                    setStage("Wrong password");
                }
                break;
            // Nothing is rebuilt here; transitionOut = 1 starts the fade out to the splash screen.
            case TRANSMITTING:
                if(uploadStateChangeFlag) {
                    stage.clear();
                    uploadStateChangeFlag = false;
                    timeOutTimer = 0;
                    timerActive = false;
                    transitionOut = 1;
                }
                break;
        }

        // Runs after the switch, so a timeout raised here is acted on in the next frame.
        if(timerActive) {
            timeOutTimer += dt;
            if(timeOutTimer >= 4) {
                uploadState = UploadState.TIMEOUT;
                uploadStateChangeFlag = true;
            }
        }

        // Transition In
        if (!transIn.isLimitReached()) {
            transIn.update(dt);
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0, 0, 0, transIn.getAlpha());
            shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
            shapeRenderer.end();
        }

        // Transition Out
        if (transitionOut != 0) {
            transOut.update(dt);
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0, 0, 0, transOut.getAlpha());
            shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
            shapeRenderer.end();
            if (transOut.isLimitReached()) {
                if (transitionOut == -1) {
                    socket.disconnect();
                    game.setScreen(new SettingsScreen(game));
                } else if (transitionOut == 1) {
                    socket.disconnect();
                    game.setScreen(new SplashScreen(game));
                }
            }
        }
    }

    /**
     * Caps the viewport width at ACTUAL_RENDER_WIDTH and centres it. For example, a 1200-wide
     * window with a render width of 720 gets a 720-wide viewport at screenX (1200 - 720) / 2 =
     * 240. The height is reduced by TOP_OFFSET.
     */
    private void updateViewport(int rawWidth, int rawHeight) {

        Viewport viewport = stage.getViewport();

        int unstretchedWidth =
                OrbGame.ACTUAL_RENDER_WIDTH >= rawWidth ?
                        rawWidth : (int) OrbGame.ACTUAL_RENDER_WIDTH;

        viewport.update(
                unstretchedWidth,
                rawHeight - (int) OrbGame.TOP_OFFSET,
                true
        );

        // Only a window wider than the render width needs the offset and the re-apply; otherwise
        // the viewport already spans the full width from x = 0.
        if(OrbGame.ACTUAL_RENDER_WIDTH < rawWidth) {
            viewport.setScreenX((int) (rawWidth - OrbGame.ACTUAL_RENDER_WIDTH) / 2);
            viewport.apply();
        }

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
        // Posts dispose to run later on the application loop, not inside the setScreen call that
        // render makes.
        Gdx.app.postRunnable(this::dispose);
    }

    @Override
    public void dispose() {
        // Disposes only the stage and the shape renderer; the socket is disconnected in render
        // before the screen changes.
        stage.dispose();
        shapeRenderer.dispose();
    }
}
