/*
 * Shows the credits: a header with a back button and title, a producer line, a block of icon
 * attributions and a button that opens a feedback web page in the system browser. Labels are
 * stacked top to bottom under a y-down camera, each placed at the previous one's y plus its height
 * plus a gap, so changing one text or font moves everything below it. The back key or back button
 * sets transitionOut to -1. render then draws the transOut black overlay each frame and switches
 * to SplashScreen once that tween reports its limit.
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
import com.dravefen.orbitals.helpers.ExceptionHandler;
import com.dravefen.orbitals.helpers.SoundHandler;
import com.dravefen.orbitals.screens.SplashScreen;
import com.dravefen.orbitals.tools.TweenObject;
import com.dravefen.orbitals.ui.actors.OrbitalsTextButton;

public class CreditsScreen implements Screen {
    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    private TweenObject transIn = new TweenObject(.05f, Interpolation.fade, false);
    /**
     * Exit tween, advanced only once transitionOut is non-zero.
     */
    private TweenObject transOut = new TweenObject(.15f, Interpolation.fade, true);
    /**
     * 0 means stay; -1 is the only value set here, and it leads to SplashScreen after the fade.
     */
    private int transitionOut = 0;

    private Stage stage;
    private OrbGame game;
    private OrthographicCamera cam;
    private InputMultiplexer multiplexer;

    public CreditsScreen(OrbGame game){
        this.game = game;

        ScreenViewport viewport = new ScreenViewport();
        stage = new Stage(viewport);
        cam = (OrthographicCamera) stage.getCamera();
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
        updateViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        Gdx.input.setCatchBackKey(true);
        InputAdapter backProcessor = new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                // F1 is treated the same as the Android back key.
                if(keycode == Input.Keys.F1 || keycode == Input.Keys.BACK){
                    try {
                        Gdx.app.log("Orb:CreditsScreen", "Back button pressed.");
                        SoundHandler.playSplashTrans();
                        transitionOut = -1;
                    } catch (Exception e) {
                        ExceptionHandler.logCaughtException(e, "Back button");
                    }
                }
                // Returns false so the stage behind it in the multiplexer still gets the key.
                return false;
            }
        };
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
        Label title = new Label("credits", labelStyle);
        title.setPosition(OrbGame.LOGICAL_WIDTH/2f - title.getWidth()/2.3f,
                title.getHeight()/2f - title.getHeight()/4f);
        stage.addActor(title);

        Label.LabelStyle yellowLStyle = new Label.LabelStyle();
        yellowLStyle.font = AssetHandler.ubuntu60;
        yellowLStyle.fontColor = Color.YELLOW;
        Label.LabelStyle whiteLStyle = new Label.LabelStyle();
        whiteLStyle.font = AssetHandler.ubuntu54;

        Label messageLabel = new Label("Produced By:", yellowLStyle);
        // Starts 200 down, just below the header panel, which ends at 180.
        messageLabel.setPosition(OrbGame.LOGICAL_WIDTH/2f - messageLabel.getWidth()/2f, 200f);
        stage.addActor(messageLabel);
        Label infoLabel = new Label("Alex Morgan", whiteLStyle);
        // Placed 8 below its heading, with an extra 3-pixel shift to the left of centre.
        infoLabel.setPosition(OrbGame.LOGICAL_WIDTH/2f - infoLabel.getWidth()/2f - 3f,
                messageLabel.getY() + messageLabel.getHeight() + 8f);
        stage.addActor(infoLabel);

        messageLabel = new Label("Attributions:", yellowLStyle);
        // A 30-pixel gap separates sections, against 8 between a heading and its body.
        messageLabel.setPosition(OrbGame.LOGICAL_WIDTH/2f - messageLabel.getWidth()/2f,
                infoLabel.getY() + infoLabel.getHeight() + 30f);
        stage.addActor(messageLabel);

        Label.LabelStyle tempLabelStyle = new Label.LabelStyle();
        tempLabelStyle.font = AssetHandler.ubuntu34;
        // Label lays these lines out left-aligned, so the leading spaces indent the shorter lines
        // to look centred inside the block, and the block is centred by its widest line.
        infoLabel = new Label(
                "     from www.flaticon.com:\n" +
                 "         Lock icon by Freepik\n" +
                 "         Play icon by Freepik\n" +
                 "      Check mark by Freepik\n" +
                 "     Star Icon by Smashicons\n" +
                 "Facebook icon by Pixel Perfect\n" +
                 "  Cloud image by Sam Porter\n" +
                 "     Hand icon by Sam Porter\n" +
                 "  Back button by Lee Marsh\n" +
                 "    Check/X boxes by Kit Lane\n", tempLabelStyle);
        infoLabel.setPosition(OrbGame.LOGICAL_WIDTH/2f - infoLabel.getWidth()/2f,
                messageLabel.getY() + messageLabel.getHeight() + 8f);
        stage.addActor(infoLabel);

        TextButton.TextButtonStyle feedbackStyle = new TextButton.TextButtonStyle(new TextureRegionDrawable(AssetHandler.blankButton),
                new TextureRegionDrawable(AssetHandler.blankButton), new TextureRegionDrawable(AssetHandler.blankButton),
                AssetHandler.ubuntu54);
        feedbackStyle.fontColor = new Color(.8f, .8f, .8f, 1f);
        feedbackStyle.downFontColor = Color.YELLOW;

        OrbitalsTextButton feedbackB = new OrbitalsTextButton("Send Feedback", feedbackStyle, -6);
        feedbackB.setSize(450f, 120f);
        // Placed 30 below the attribution block, whose height covers every line, so adding an
        // attribution pushes the button down.
        feedbackB.setPosition(OrbGame.LOGICAL_WIDTH/2f - feedbackB.getWidth()/2f,
                infoLabel.getY() + infoLabel.getHeight() + 30f);
        feedbackB.setColor(new Color(.7f, .7f, .7f, 1f));
        feedbackB.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the feedback page in the system browser; this screen stays active.
                Gdx.net.openURI("http://www.orbstudio.example/feedback");
            }
        });
        stage.addActor(feedbackB);
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(26f/255f, 26f/255f, 26f/255f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(60f/255f, 60f/255f, 60f/255f, 1f);
        // Only the header panel is drawn; the content below sits on the clear colour.
        shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, 180f);
        shapeRenderer.end();

        stage.act();
        stage.draw();

        // Fade-in runs by itself until its tween reaches its limit, with blending on so the alpha
        // lets the stage show through.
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
            // The switch happens only after the fade-out finishes, and only for -1.
            if(transOut.isLimitReached()){
                if(transitionOut == -1){
                    game.setScreen(new SplashScreen(game));
                }
            }
        }

    }

    @Override
    public void resize(int width, int height) {
        game.calculateScreenLogic("CreditsScreen");
        updateViewport(width, height);
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
        // setToOrtho recomputed cam.combined, so the projection is set again to keep the panels
        // and overlays aligned with the stage.
        shapeRenderer.setProjectionMatrix(cam.combined);
    }

    private void updateViewport(int width, int height) {
        Viewport tempViewport = stage.getViewport();

        int modifiedWidth = width;
        if(OrbGame.ACTUAL_RENDER_WIDTH < width) {
            modifiedWidth = (int)OrbGame.ACTUAL_RENDER_WIDTH;
        }

        tempViewport.update(modifiedWidth, height - (int)OrbGame.TOP_OFFSET, true);
        if(OrbGame.ACTUAL_RENDER_WIDTH < width) {
            float renderDifference = width - OrbGame.ACTUAL_RENDER_WIDTH;
            Gdx.app.log("Orb:Splash", "renderDifference: " + renderDifference);
            // The cast binds before the division: a difference of 201.6 becomes 201, then 100
            // after integer halving.
            tempViewport.setScreenX((int)renderDifference / 2);
            // Applied again because update already applied the viewport at X 0.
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
        // Disposal is posted to run later rather than freeing the stage inside hide.
        Gdx.app.postRunnable(this::dispose);
    }

    @Override
    public void dispose() {
        stage.dispose();
        shapeRenderer.dispose();
    }
}
