/*
 * Shows a modal panel over the game in one of five layouts, fades it in and out, and reports a yes
 * or no choice back to the caller by polling. Each start method clears the shared stage and resets
 * the panel's top and height. It then builds labels and buttons whose listeners call
 * decisionSelected, and enters FADE_IN. The render method installs the input multiplexer and moves
 * the state through RUNNING and FADE_OUT to READY, drawing a dim layer, the panel and the stage
 * each frame. The caller polls decisionMadeFlag, then calls getDecision once to read and clear the
 * result; message dialogs are closed with endMessageDialog instead.
 */
package com.dravefen.orbitals.ui.actors;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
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
import com.dravefen.orbitals.tools.TweenObject;

public class DialogBox {

    /**
     * READY means idle: render draws nothing while in this state, and each start method moves it
     * to FADE_IN.
     */
    public enum DialogState { FADE_IN, RUNNING, FADE_OUT, READY }
    /**
     * Selects which actors render fades and whether the deluxe divider lines are drawn; set by the
     * matching start method.
     */
    public enum DialogType { DEFAULT, TUTORIAL, FORMAT, DELUXE, MESSAGE }

    private ShapeRenderer shapeRenderer = new ShapeRenderer();

    /**
     * Starts idle so render does nothing until a start method runs.
     */
    private DialogState dialogState = DialogState.READY;
    private InputMultiplexer multiplexer = new InputMultiplexer();
    /**
     * True once render has installed the multiplexer as the input processor; it is cleared by
     * getDecision and endMessageDialog so the next dialog installs it again.
     */
    private boolean isDialogProcessor = false;
    /**
     * Set only by decisionSelected and cleared by getDecision, so one choice is reported once.
     */
    private boolean isDecisionMade = false;
    private boolean decision = false;
    /**
     * False until the first frame after construction, which fits the viewport instead of drawing
     * the stage.
     */
    private boolean viewUpdated = false;
    float timer = 0;

    /**
     * Replaced by a new tween on every start and every close, so no fade progress carries over
     * between dialogs.
     */
    private TweenObject fadeTween;

    private Stage stage;
    private OrthographicCamera cam;
    private DialogType dialogType;

    private Button yesButton;
    private Button noButton;
    private OrbitalsTextButton playButton;
    private OrbitalsTextButton skipButton;
    private Label sureLabel;
    private Label messageLabel;
    private Label.LabelStyle sureLabelStyle;
    private Label.LabelStyle messageLabelStyle;
    /**
     * Top-left corner of the panel in y-down logical coordinates; x stays 40, and each start
     * method sets y.
     */
    private Vector2 location;
    /**
     * Width is fixed at construction as the logical width less 40 on each side; only height
     * changes per dialog.
     */
    private float width, height;

    public DialogBox() {

        ScreenViewport viewport = new ScreenViewport();
        // Leaves TOP_OFFSET pixels off the screen height, matching the height used again when the
        // viewport is refit on the first frame.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight() - (int) OrbGame.TOP_OFFSET, true);
        stage = new Stage(viewport);
        cam = (OrthographicCamera) stage.getCamera();
        // Flipped y-down camera, so larger y values lie lower on screen and panel rows are laid
        // out from location.y downward.
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
        shapeRenderer.setProjectionMatrix(cam.combined);

        location = new Vector2(40, 200);
        width = OrbGame.LOGICAL_WIDTH - location.x * 2;
        height = 760;

        // Lets the platform back key reach the processor below instead of its default handling.
        Gdx.input.setCatchBackKey(true);

        InputAdapter backKeyProcessor = new InputAdapter(){
            @Override
            public boolean keyDown(int keycode) {
                // Escape and back both count as "no" in every dialog type, including message
                // dialogs, which have no buttons of their own.
                if(keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK){
                    try{
                        decisionSelected(false);
                    }catch(Exception e){
                        ExceptionHandler.logCaughtException(e, "Back button");
                    }
                }
                // Returning false leaves the key unconsumed, so other handlers can still see it.
                return false;
            }
        };

        // The stage comes first so its buttons get touches before the back key handler sees any
        // input.
        multiplexer.addProcessor(stage);
        multiplexer.addProcessor(backKeyProcessor);
    }

    /**
     * Sets the panel back to its default bounds, y 200 and height 760, whatever dialog ran before.
     */
    public void startDefaultDialog(String sureText, String messageText){
        dialogType = DialogType.DEFAULT;

        stage.clear();

        location.y = 200;
        height = 760;

        sureLabelStyle = new Label.LabelStyle(AssetHandler.ubuntu65, Color.WHITE);

        sureLabel = new Label(sureText, sureLabelStyle);
        sureLabel.setPosition(location.x + width / 2f - sureLabel.getWidth() / 2f,
                location.y + 20);

        stage.addActor(sureLabel);

        messageLabelStyle = new Label.LabelStyle(AssetHandler.ubuntu54, Color.YELLOW);
        messageLabel = new Label(messageText, messageLabelStyle);
        messageLabel.setPosition(location.x + width / 2f - messageLabel.getWidth() / 2f,
                sureLabel.getY() + sureLabel.getHeight() + 40);
        stage.addActor(messageLabel);

        noButton = new Button(new TextureRegionDrawable(AssetHandler.xButtonUp),
                new TextureRegionDrawable(AssetHandler.xButtonDown));
        noButton.setSize(176, 176);
        // Buttons sit 40 below the panel's bottom edge inside the frame: with y 200 and height 760
        // their top is 200 + 760 - 176 - 40 = 744.
        noButton.setPosition(location.x + 80,
                location.y + height - noButton.getHeight() - 40);
        noButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                decisionSelected(false);
            }
        });
        stage.addActor(noButton);

        yesButton = new Button(new TextureRegionDrawable(AssetHandler.checkButtonUp),
                new TextureRegionDrawable(AssetHandler.checkButtonDown));
        yesButton.setSize(176, 176);
        yesButton.setPosition(location.x + width - yesButton.getWidth() - 80,
                location.y + height - yesButton.getHeight() - 40);
        yesButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                decisionSelected(true);
            }
        });
        stage.addActor(yesButton);

        fadeTween = new TweenObject(0.1f, Interpolation.linear, true);
        dialogState = DialogState.FADE_IN;
        isDecisionMade = false;
        decision = false;
    }

    public void startTutorialDialog(){
        dialogType = DialogType.TUTORIAL;

        stage.clear();

        // A short panel spanning y 340 to 660, since it holds only a title and one row of two
        // buttons.
        location.y = 340;
        height = 320;

        sureLabelStyle = new Label.LabelStyle(AssetHandler.ubuntu65, Color.WHITE);
        sureLabel = new Label("Play tutorials?", sureLabelStyle);
        sureLabel.setPosition(location.x + width / 2f - sureLabel.getWidth() / 2f,
                location.y + 40);
        stage.addActor(sureLabel);

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(
                new TextureRegionDrawable(AssetHandler.blankButton),
                new TextureRegionDrawable(AssetHandler.blankButton),
                new TextureRegionDrawable(AssetHandler.blankButton),
                AssetHandler.circAbfont40);

        buttonStyle.fontColor = new Color(0.8f, 0.8f, 0.8f, 1);
        buttonStyle.downFontColor = Color.YELLOW;

        playButton = new OrbitalsTextButton("play", buttonStyle, 0);
        playButton.setSize(200, 100);
        skipButton = new OrbitalsTextButton("skip", buttonStyle, 0);
        skipButton.setSize(playButton.getWidth(), playButton.getHeight());

        // Example: 640 - 2 * 200 = 240 spare, so gapWidth is 80; play starts at 40 + 80 * 1.25 =
        // 140 and skip at 140 + 200 + 40 = 380.
        float buttonSpace = 640f - playButton.getWidth() * 2;
        float gapWidth = buttonSpace / 3f;

        playButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                decisionSelected(true);
            }
        });
        skipButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                decisionSelected(false);
            }
        });

        // The button row sits 40 below the title, using the label's measured height rather than a
        // fixed offset.
        playButton.setPosition(40f + gapWidth * 1.25f, sureLabel.getY() + sureLabel.getHeight() + 40);
        skipButton.setPosition(playButton.getX() + playButton.getWidth() + gapWidth/2f, playButton.getY());

        stage.addActor(playButton);
        stage.addActor(skipButton);

        fadeTween = new TweenObject(0.1f, Interpolation.linear, true);
        dialogState = DialogState.FADE_IN;
        isDecisionMade = false;
        decision = false;
    }

    /**
     * Shows the rules text for the endless or league mode with a single confirm button, which
     * reports true.
     */
    public void startFormatDialog(boolean isEndless){
        dialogType = DialogType.FORMAT;

        stage.clear();

        // The tallest layout, spanning y 40 to 1120, to fit the long rules text.
        location.y = 40;
        height = 1080;

        sureLabelStyle = new Label.LabelStyle(AssetHandler.ubuntu60, Color.YELLOW);

        if(isEndless){
            sureLabel = new Label(" Endless rules", sureLabelStyle);
        }else{
            sureLabel = new Label(" League Format", sureLabelStyle);
        }

        sureLabel.setPosition(location.x + width / 2f - sureLabel.getWidth() / 2f,
                location.y + 20);

        stage.addActor(sureLabel);

        messageLabelStyle = new Label.LabelStyle(AssetHandler.ubuntu34, Color.WHITE);

        if(isEndless){
            messageLabel = new Label("________________________________\n" +
                "\n" +
                "  * Endless game is continuous:\n" +
                "      After clearing the board, level\n" +
                "      resets and game speed increases\n" +
                "\n" +
                "  * 1 point for every color cleared:\n" +
                "       Points are called \"zaps\"\n" +
                "\n" +
                "  * Sign up for optional account\n" +
                "      to play in Endless League\n" +
                "\n" +
                "  * League leaders determined by\n" +
                "      most zaps in current season\n" +
                "\n" +
                "  * For overall league standings\n" +
                "      format see: league/format\n" +
                "\n" +
                "________________________________", messageLabelStyle);
        }else{
            messageLabel = new Label("________________________________\n" +
                    "\n" +
                    "   * Top 20 scores count towards\n" +
                    "             overall point total.\n" +
                    "\n" +
                    "           Points by level position:\n" +
                    "________________________________\n" +
                    "\n" +
                    "1st: 100           2nd: 80             3rd: 70\n" +
                    "\n" +
                    "4th: 60             5th: 50             6th: 40\n" +
                    "\n" +
                    "7th: 35             8th: 30             9th: 25\n" +
                    "\n" +
                    "                         10th: 20\n" +
                    "\n" +
                    "  11th-15th: 10          16th-20th: 5", messageLabelStyle);
        }

        messageLabel.setPosition(location.x + width / 2f - messageLabel.getWidth() / 2f,
                sureLabel.getY() + sureLabel.getHeight());
        stage.addActor(messageLabel);

        yesButton = new Button(new TextureRegionDrawable(AssetHandler.checkButtonUp),
                new TextureRegionDrawable(AssetHandler.checkButtonDown));
        yesButton.setSize(176, 176);
        // The single confirm button is centred; its top works out to 40 + 1080 - 176 - 40 = 904.
        yesButton.setPosition(location.x + width / 2f - yesButton.getWidth() / 2f,
                location.y + height - yesButton.getHeight() - 40);
        yesButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                decisionSelected(true);
            }
        });
        stage.addActor(yesButton);

        fadeTween = new TweenObject(0.1f, Interpolation.linear, true);
        dialogState = DialogState.FADE_IN;
        isDecisionMade = false;
        decision = false;
    }

    /**
     * Builds the upgrade offer: the back button reports false, and the upgrade button opens a
     * store page for the running platform and then reports true.
     */
    public void startDeluxeDialog(){
        dialogType = DialogType.DELUXE;

        stage.clear();

        location.y = 40;
        height = 1010;

        //set back button
        noButton = new Button(new TextureRegionDrawable(AssetHandler.backButtonUp),
                new TextureRegionDrawable(AssetHandler.backButtonDown));
        noButton.setSize(100, 100);
        // Top-left of the panel, above the first divider line that render draws at location.y +
        // 135.
        noButton.setPosition(location.x + 25, location.y + 20);
        noButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundHandler.playChoiceSound();
                decisionSelected(false);
            }
        });
        stage.addActor(noButton);

        //set Orbital Deluxe label
        sureLabelStyle = new Label.LabelStyle(AssetHandler.ubuntu60, Color.YELLOW);
        sureLabel = new Label("Deluxe Version", sureLabelStyle);
        sureLabel.setPosition(location.x + 150, location.y + 40);
        stage.addActor(sureLabel);

        Label.LabelStyle upgradeStyle = new Label.LabelStyle(AssetHandler.ubuntu40, Color.SKY);

        String lowerLabelString = "Get Orbital Zap Deluxe from the\n    App Store for the following:";

        // Android gets the Play Store wording; every other platform keeps the default wording set
        // above.
        if(Gdx.app.getType() == Application.ApplicationType.Android){
            lowerLabelString = "Get Orbital Zap Deluxe from the\n    Play Store for the following:";
        }else if(Gdx.app.getType() == Application.ApplicationType.iOS){

        }

        Label lowerLabel = new Label(lowerLabelString,
                upgradeStyle);
        lowerLabel.setPosition(location.x + 25, sureLabel.getY() + sureLabel.getHeight() + 65);
        stage.addActor(lowerLabel);

        //add bullet points
        messageLabelStyle = new Label.LabelStyle(AssetHandler.ubuntu48, Color.WHITE);

        messageLabel = new Label("* All levels unlocked\n" +
                "* 48 extra Deluxe levels\n" +
                "* No more ads\n" +
                "* Endless & League modes\n" +
                "* Cloud saving of progress\n", messageLabelStyle);

        // Centred, then nudged 5 units left.
        messageLabel.setPosition(location.x + width / 2f - messageLabel.getWidth() / 2f - 5,
                lowerLabel.getY() + lowerLabel.getHeight() + 60);
        stage.addActor(messageLabel);

        //add long description below
        Label extraLabel = new Label("Plus, access to all future Deluxe\n" +
                "            levels and features.", upgradeStyle);
        extraLabel.setPosition(location.x + 30, messageLabel.getY() + messageLabel.getHeight());
        stage.addActor(extraLabel);

        //add upgrade button
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(
                new TextureRegionDrawable(AssetHandler.blankButtonYellowOrbs),
                new TextureRegionDrawable(AssetHandler.blankButtonYellowOrbs),
                new TextureRegionDrawable(AssetHandler.blankButtonYellowOrbs),
                AssetHandler.circAbfont40);

        buttonStyle.fontColor = Color.YELLOW;
        buttonStyle.downFontColor = Color.SKY;

        OrbitalsTextButton upgradeButton = new OrbitalsTextButton("Upgrade", buttonStyle, -2);
        upgradeButton.setSize(320, 110);
        // The upgrade button sits at the bottom of the panel: with y 40 and height 1010 its top is
        // 40 + 1010 - 110 - 40 = 900, below the second divider at 815.
        upgradeButton.setPosition(location.x + width / 2f - upgradeButton.getWidth() / 2f,
                location.y + height - upgradeButton.getHeight() - 40);

        upgradeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The page opened depends on the platform type, and the choice is then reported as
                // true whether or not the page opened.
                if(Gdx.app.getType() == Application.ApplicationType.Android){
                    Gdx.net.openURI("https://store.example/android/deluxe-app");
                }else if(Gdx.app.getType() == Application.ApplicationType.iOS){
                    Gdx.net.openURI("https://store.example/ios/deluxe-app/APP_ID_PLACEHOLDER");
                }else{
                    Gdx.net.openURI("https://store.example/ios/deluxe-app/APP_ID_PLACEHOLDER?ls=1");
                }
                decisionSelected(true);
            }
        });

        stage.addActor(upgradeButton);

        //add text link below
        Label.LabelStyle linkStyle = new Label.LabelStyle(AssetHandler.ubuntu40, Color.SKY);

        Label linkLabel = new Label("Get it here: ", linkStyle);
        // Centred on the whole logical width and placed 10 units above the upgrade button, so it
        // depends on the button's position being set first.
        linkLabel.setPosition(OrbGame.LOGICAL_WIDTH / 2f - linkLabel.getWidth() / 2f,
                upgradeButton.getY() - linkLabel.getHeight() - 10);

        stage.addActor(linkLabel);

        linkStyle.font = AssetHandler.ubuntu34;

        buttonStyle = new TextButton.TextButtonStyle(
                new TextureRegionDrawable(AssetHandler.blankButton),
                new TextureRegionDrawable(AssetHandler.blankButton),
                new TextureRegionDrawable(AssetHandler.blankButton),
                AssetHandler.ubuntu34);

        buttonStyle.fontColor = Color.WHITE;
        buttonStyle.downFontColor = Color.WHITE;

        fadeTween = new TweenObject(0.1f, Interpolation.linear, true);
        dialogState = DialogState.FADE_IN;
        isDecisionMade = false;
        decision = false;
    }

    /**
     * Same layout as the default dialog but with no buttons, so it closes only through
     * endMessageDialog or the back key.
     */
    public void startMessageDialog(String sureText, String messageText){
        dialogType = DialogType.MESSAGE;

        stage.clear();

        location.y = 200;
        height = 760;

        sureLabelStyle = new Label.LabelStyle(AssetHandler.ubuntu65, Color.WHITE);

        sureLabel = new Label(sureText, sureLabelStyle);
        sureLabel.setPosition(location.x + width / 2f - sureLabel.getWidth() / 2f,
                location.y + 20);

        stage.addActor(sureLabel);

        messageLabelStyle = new Label.LabelStyle(AssetHandler.ubuntu54, Color.YELLOW);
        messageLabel = new Label(messageText, messageLabelStyle);
        messageLabel.setPosition(location.x + width / 2f - messageLabel.getWidth() / 2f,
                sureLabel.getY() + sureLabel.getHeight() + 40);
        stage.addActor(messageLabel);


        fadeTween = new TweenObject(0.1f, Interpolation.linear, true);
        dialogState = DialogState.FADE_IN;
        isDecisionMade = false;
        decision = false;
    }

    /**
     * Fades the panel out without recording a decision, so decisionMadeFlag stays as it was;
     * clearing isDialogProcessor lets the next dialog install its input again.
     */
    public void endMessageDialog(){
        fadeTween = new TweenObject(0.1f, Interpolation.linear, false);
        dialogState = DialogState.FADE_OUT;
        isDialogProcessor = false;
    }

    /**
     * The common exit for every button and the back key: starts the fade-out and stores the choice
     * for the caller to read with getDecision.
     */
    private void decisionSelected(boolean selected){
        fadeTween = new TweenObject(0.1f, Interpolation.linear, false);
        dialogState = DialogState.FADE_OUT;
        isDecisionMade = true;
        if(selected){
            decision = true;
        }else{
            decision = false;
        }
    }

    /**
     * Call every frame; it draws nothing while READY. The dim layer and the listed actors fade
     * together through alpha, but a click during FADE_IN still ends the dialog.
     */
    public void render(float delta){
        timer += delta;
        if(dialogState != DialogState.READY){
            // Input is taken only once per dialog and not during fade-out, so a dialog that is
            // closing does not grab the processor again.
            if(!isDialogProcessor && dialogState != DialogState.FADE_OUT){
                Gdx.input.setInputProcessor(multiplexer);
                isDialogProcessor = true;
            }

            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            // RUNNING keeps full strength; the two fade states take alpha from the tween and
            // advance the state once its limit is reached.
            float alpha = 1;
            if(dialogState == DialogState.RUNNING){
                alpha = 1;
            }else if(dialogState == DialogState.FADE_IN){
                fadeTween.update(delta);
                alpha = fadeTween.getAlpha();
                if(fadeTween.isLimitReached()){
                    // Reset after the switch so the tween is ready in case the same object is
                    // reused.
                    dialogState = DialogState.RUNNING;
                    fadeTween.reset();
                }
            }else if(dialogState == DialogState.FADE_OUT){
                fadeTween.update(delta);
                alpha = fadeTween.getAlpha();
                if(fadeTween.isLimitReached()){
                    dialogState = DialogState.READY;
                    fadeTween.reset();
                }
            }

            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            // The black dim layer reaches 60 percent cover at full alpha, so the game stays
            // faintly visible behind the panel.
            shapeRenderer.setColor(0f, 0f, 0f, 0.6f*alpha);
            shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
            shapeRenderer.end();

            // The panel and border are drawn with blending off, so they cover what lies beneath at
            // full strength while the dim layer fades.
            Gdx.gl.glDisable(GL20.GL_BLEND);

            shapeRenderer.setColor(0.15f, 0.15f, 0.15f, 1*alpha);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.rect(location.x, location.y, width, height);
            shapeRenderer.end();

            shapeRenderer.setColor(0.5f, 0.5f, 0.5f, 1*alpha);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            // Four 7-unit strips trace the left, top, right and bottom edges, forming the frame
            // inside the panel's bounds.
            shapeRenderer.rect(location.x, location.y, 7, height);
            shapeRenderer.rect(location.x, location.y, width, 7);
            shapeRenderer.rect(location.x + width - 7, location.y, 7, height);
            shapeRenderer.rect(location.x, location.y + height - 7, width, 7);
            shapeRenderer.end();

            if(dialogType == DialogType.DELUXE){
                shapeRenderer.setColor(0.5f, 0.5f, 0.5f, 1*alpha);
                shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                // Divider lines at location.y + 135 and + 775; with the deluxe top of 40 they fall
                // at 175 and 815, below the title row and above the upgrade area.
                shapeRenderer.rectLine(location.x, location.y + 135,
                        location.x + width, location.y + 135, 7);
                shapeRenderer.rectLine(location.x, location.y + 775,
                        location.x + width, location.y + 775, 7);
                shapeRenderer.end();
            }

            // Only the actors listed for each type get the fade alpha; deluxe actors are not faded
            // here.
            if(dialogType == DialogType.DEFAULT) {
                yesButton.setColor(1, 1, 1, alpha);
                noButton.setColor(1, 1, 1, alpha);
                sureLabel.setColor(1, 1, 1, alpha);
                messageLabel.setColor(1, 1, 1, alpha);
            }else if(dialogType == DialogType.FORMAT){
                yesButton.setColor(1, 1, 1, alpha);
                sureLabel.setColor(1, 1, 1, alpha);
            }else if(dialogType == DialogType.TUTORIAL){
                sureLabel.setColor(1, 1, 1, alpha);
                playButton.setColor(1, 1, 1, alpha);
                skipButton.setColor(1, 1, 1, alpha);
            }else if(dialogType == DialogType.MESSAGE){
                sureLabel.setColor(1, 1, 1, alpha);
                messageLabel.setColor(1, 1, 1, alpha);
            }

            // The stage is drawn only from the second frame on; the first frame is spent fitting
            // the viewport.
            if(viewUpdated){
                stage.act();
                stage.draw();
            }else{
                //on the first rendered frame, fit the viewport to the render width and center it
                Viewport viewport = stage.getViewport();
                // Uses the smaller of the render width and screen width; example: a render width
                // of 720 on a 1080-wide screen gives a 720-wide viewport shifted right by (1080 -
                // 720) / 2 = 180.
                viewport.update(OrbGame.ACTUAL_RENDER_WIDTH <
                        Gdx.graphics.getWidth() ? (int) OrbGame.ACTUAL_RENDER_WIDTH : Gdx.graphics.getWidth(),
                        Gdx.graphics.getHeight() - (int) OrbGame.TOP_OFFSET, true);
                if(OrbGame.ACTUAL_RENDER_WIDTH < Gdx.graphics.getWidth()){
                    viewport.setScreenX((int)(Gdx.graphics.getWidth() -
                            OrbGame.ACTUAL_RENDER_WIDTH)/2);
                    viewport.apply();
                }
                // Reapplied because the viewport update recentres the camera, which would undo the
                // flipped logical setup.
                cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
                viewUpdated = true;
            }

        }
    }

    public DialogState getDialogState(){
        return dialogState;
    }

    /**
     * Poll this each frame; once it is true, call getDecision to read the choice.
     */
    public boolean decisionMadeFlag(){
        return isDecisionMade;
    }

    /**
     * Reading the decision also clears the flag and the input marker, so a second call before
     * another choice returns the same value while decisionMadeFlag reports false.
     */
    public boolean getDecision(){
        isDecisionMade = false;
        isDialogProcessor = false;
        return decision;
    }

    /**
     * Frees the stage and shape renderer; the object cannot be used after this.
     */
    public void dispose(){
        stage.dispose();
        shapeRenderer.dispose();
    }
}
