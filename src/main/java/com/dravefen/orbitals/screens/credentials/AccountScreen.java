/*
 * Shows the account menu: a header with a back button and title, a button that logs in or out
 * depending on the credential manager's verified state, a change-password button shown only to
 * verified users, and a status label for deluxe users. Every way out sets transitionOut: the back
 * key, the back button and both menu buttons, with logging out done on the spot before leaving.
 * render then draws a black overlay whose alpha comes from transOut each frame and switches
 * screens once that tween reaches its limit. The stage camera is y-down in logical units, so every
 * position below counts down from the top edge, and updateViewport must be followed by setToOrtho
 * whenever the size changes.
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

public class AccountScreen implements Screen {
    /**
     * One renderer draws both the grey panels under the stage and the full-screen fade overlays
     * above it, using the stage camera's projection.
     */
    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    /**
     * Fade-in tween, advanced each frame until isLimitReached; its alpha tints a black rectangle
     * over the whole screen.
     */
    private TweenObject transIn = new TweenObject(.05f, Interpolation.fade, false);
    private TweenObject transOut = new TweenObject(.15f, Interpolation.fade, true);
    /**
     * Pending exit: 0 stays, -1 goes to SplashScreen, 1 to LogInScreen and 2 to PassResetScreen;
     * any non-zero value starts the fade-out in render.
     */
    private int transitionOut = 0;

    private Stage stage;
    private OrbGame game;
    private OrthographicCamera cam;
    private InputMultiplexer multiplexer;

    private Label loggedLabel;
    private Label.LabelStyle loggedLabelStyle;

    public AccountScreen(OrbGame game){
        this.game = game;

        ScreenViewport viewport = new ScreenViewport();
        stage = new Stage(viewport);
        cam = (OrthographicCamera) stage.getCamera();
        // The viewport update recentres the camera and sizes it to the screen, so setToOrtho must
        // come after it to restore the logical size with y pointing down; that is why the back
        // button at y 20 sits near the top.
        updateViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);

        // Keeps the Android back key from closing the app so backProcessor can handle it.
        Gdx.input.setCatchBackKey(true);
        InputAdapter backProcessor = new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if(keycode == Input.Keys.F1 || keycode == Input.Keys.BACK){
                    try {
                        Gdx.app.log("Orb:LevelMenuScreen", "Back button pressed.");
                        SoundHandler.playSplashTrans();
                        transitionOut = -1;
                    } catch (Exception e) {
                        ExceptionHandler.logCaughtException(e, "Back button");
                    }
                }
                // Returning false lets the key event carry on to the stage in the multiplexer.
                return false;
            }
        };
        // backProcessor is added first, so back keys reach it before the stage's actors.
        multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(backProcessor);
        multiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(multiplexer);

        shapeRenderer.setProjectionMatrix(cam.combined);

        setStage();
    }

    private void setStage(){
        Button backButtonB = new Button(new TextureRegionDrawable(AssetHandler.backButtonUp),
                new TextureRegionDrawable(AssetHandler.backButtonDown));
        backButtonB.setSize(100f, 100f);
        backButtonB.setPosition(25f, 20f);
        backButtonB.addListener(new ClickListener() {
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
        stage.addActor(backButtonB);

        Label.LabelStyle labelStyle;

        labelStyle = new Label.LabelStyle();
        labelStyle.font = AssetHandler.circAbfont72;
        Label title = new Label("account", labelStyle);
        // Dividing the width by 2.3 instead of 2 puts the label's centre about 6.5% of its width
        // right of the middle; a y of a quarter of its height keeps it inside the 180-high header.
        title.setPosition(OrbGame.LOGICAL_WIDTH/2f - title.getWidth()/2.3f,
                title.getHeight()/2f - title.getHeight()/4f);
        stage.addActor(title);

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle(new TextureRegionDrawable(AssetHandler.blankButton),
                new TextureRegionDrawable(AssetHandler.blankButton), new TextureRegionDrawable(AssetHandler.blankButton),
                AssetHandler.ubuntu65);
        textButtonStyle.downFontColor = Color.YELLOW;
        textButtonStyle.fontColor = Color.WHITE;

        OrbitalsTextButton socialButton = new OrbitalsTextButton("", textButtonStyle, -7);
        socialButton.setSize(OrbGame.LOGICAL_WIDTH - 100f, 120f);
        socialButton.setPosition(OrbGame.LOGICAL_WIDTH/2f - socialButton.getWidth()/2f, 210F);
        socialButton.setColor(new Color(.3f, .3f, .3f, 1f));
        // The text is fixed when the stage is built, which is enough because every click on this
        // button leaves the screen.
        if(CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED) {
            socialButton.setText("Log out");
        } else {
            socialButton.setText("Log in / Sign up");
        }
        socialButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The state is read again at click time instead of trusting the label: a verified
                // user is logged out and sent to the splash screen, anyone else goes on to
                // LogInScreen.
                if(CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED){
                    CredManager.logOut();
                    SoundHandler.playSplashTrans();
                    transitionOut = -1;
                } else {
                    SoundHandler.playSplashTrans();
                    transitionOut = 1;
                }
            }
        });
        stage.addActor(socialButton);

        OrbitalsTextButton changePassButton = new OrbitalsTextButton("", textButtonStyle, -7);
        changePassButton.setSize(OrbGame.LOGICAL_WIDTH - 100f, 120f);
        changePassButton.setPosition(OrbGame.LOGICAL_WIDTH/2f - changePassButton.getWidth()/2f, 370F);
        changePassButton.setColor(new Color(.3f, .3f, .3f, 1f));
        changePassButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundHandler.playSplashTrans();
                transitionOut = 2;
            }
        });
        changePassButton.setText("Change Password");
        // The button joins the stage only for verified users; its listener is attached either way
        // but receives no input unless the actor is on the stage.
        if(CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED) {
            stage.addActor(changePassButton);
        }

        // Kept in a field because setLoggedLabel rebuilds the label later from render.
        loggedLabelStyle = new Label.LabelStyle();
        loggedLabelStyle.font = AssetHandler.ubuntu40;
        setLoggedLabel();
    }

    /**
     * Rebuilds the status label, which is empty unless the user is verified and deluxe; otherwise
     * it holds the stored username plus connection status in FOREST green or red. The old label is
     * blanked, not removed, so it stays on the stage drawing nothing while the new one is added.
     * Label sizes itself to its text, so centring uses the new width; an empty label has width 0
     * and sits exactly at the middle.
     */
    private void setLoggedLabel(){
        Color color = Color.WHITE;
        String labelInfo = "";

        if(CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED
                && CredManager.isUserDeluxe()) {
            labelInfo += CredManager.getUserPrefs().getString("username");

            if(CredManager.getSocketState() == CredManager.SocketState.CONNECTED){
                labelInfo += " - connected";
                color = Color.FOREST;
            } else {
                labelInfo += " - not connected";
                color = Color.RED;
            }
        }

        if(loggedLabel != null){
            loggedLabel.setText("");
        }
        loggedLabel = new Label(labelInfo, loggedLabelStyle);
        loggedLabel.setColor(color);
        loggedLabel.setPosition(OrbGame.LOGICAL_WIDTH/2f - loggedLabel.getWidth()/2f, 530);
        stage.addActor(loggedLabel);
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(26f/255f, 26f/255f, 26f/255f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The flag is cleared before rebuilding, so each connection change causes only one
        // rebuild.
        if(loggedLabel != null && CredManager.isConnectStateChangeFlag()){
            CredManager.resetStateChangeFlag();
            setLoggedLabel();
        }

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(60f/255f, 60f/255f, 60f/255f, 1f);
        // Panels in y-down units: header 0–180 behind the back button and title, 200–340 framing
        // socialButton (210–330), and 360–500 framing changePassButton (370–490), drawn only when
        // that button is on the stage.
        shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, 180f);
        shapeRenderer.rect(20f, 200f, OrbGame.LOGICAL_WIDTH - 40f, 140f);
        if(CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED) {
            shapeRenderer.rect(20f, 360f, OrbGame.LOGICAL_WIDTH - 40f, 140f);
        }
        shapeRenderer.end();

        stage.act();
        stage.draw();

        // Blending must be on for the overlay's alpha to let the stage show through.
        if(!transIn.isLimitReached()){
            transIn.update(delta);
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0, 0, 0, transIn.getAlpha());
            shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
            shapeRenderer.end();
        }
        if(transitionOut != 0){
            transOut.update(delta);
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0, 0, 0, transOut.getAlpha());
            shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
            shapeRenderer.end();
            // The screen changes only once the fade-out finishes; transitionOut picks the next
            // screen.
            if(transOut.isLimitReached()){
                if(transitionOut == -1) {
                    game.setScreen(new SplashScreen(game));
                } else if(transitionOut == 1) {
                    game.setScreen(new LogInScreen(game));
                } else if(transitionOut == 2) {
                    game.setScreen(new PassResetScreen(game));
                }
            }
        }

    }

    @Override
    public void resize(int width, int height) {
        // Runs before updateViewport, which reads OrbGame's ACTUAL_RENDER_WIDTH and TOP_OFFSET.
        game.calculateScreenLogic("AccountScreen");
        updateViewport(width, height);
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
    }

    /**
     * Fits the stage into a column no wider than ACTUAL_RENDER_WIDTH and TOP_OFFSET shorter than
     * the window, centred horizontally. For example, a 1200-wide window with a render width of
     * 1000 gets a 1000-wide viewport at screen X (1200-1000)/2 = 100. A narrower window uses its
     * full width at X 0.
     */
    private void updateViewport(int width, int height) {
        Viewport tempViewport = stage.getViewport();

        int modifiedWidth = width;
        if(OrbGame.ACTUAL_RENDER_WIDTH < width) {
            modifiedWidth = (int)OrbGame.ACTUAL_RENDER_WIDTH;
        }

        tempViewport.update(modifiedWidth, height - (int)OrbGame.TOP_OFFSET, true);
        if(OrbGame.ACTUAL_RENDER_WIDTH < width) {
            int renderDifference = (int)(width - OrbGame.ACTUAL_RENDER_WIDTH);
            tempViewport.setScreenX(renderDifference / 2);
            // update already applied the viewport at X 0, so it is applied again to use the
            // shifted X.
            tempViewport.apply();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Disposal is posted to run later on the render thread rather than inside hide, so the
        // stage and renderer are not freed during the call that switches screens.
        Gdx.app.postRunnable(this::dispose);
    }

    @Override
    public void dispose() {
        stage.dispose();
        shapeRenderer.dispose();
    }
}
