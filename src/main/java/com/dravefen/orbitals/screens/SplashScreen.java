/*
 * Runs the title menu: an animated shared background, a logo that follows the background's color
 * cycle and pulse, a central play button, and a row of panel buttons for settings, endless mode,
 * the account and help. The menu buttons do not switch screens themselves. They set transitionOut
 * to a destination code, and render() fades to black and builds the matching screen once the
 * fade-out tween reaches its limit. setLoggedLabel() derives the status label and the account
 * button's text and AccountButtonState from CredManager, and render() reruns it whenever
 * CredManager raises its connection-change flag. The deluxe and tutorial dialogs draw over the
 * stage while their state flags are set, and render() closes them when they report a decision.
 */
package com.dravefen.orbitals.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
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
import com.dravefen.orbitals.screens.credentials.AccountScreen;
import com.dravefen.orbitals.screens.credentials.CreditsScreen;
import com.dravefen.orbitals.screens.credentials.LogInScreen;
import com.dravefen.orbitals.screens.credentials.SettingsScreen;
import com.dravefen.orbitals.screens.credentials.SignUpScreen;
import com.dravefen.orbitals.tools.TweenObject;
import com.dravefen.orbitals.tools.TweenSeries;
import com.dravefen.orbitals.tools.TweenStableObject;
import com.dravefen.orbitals.ui.SplashScreenBackground;
import com.dravefen.orbitals.ui.actors.DialogBox;
import com.dravefen.orbitals.ui.actors.OrbitalsTextButton;

public class SplashScreen implements Screen {

    private OrbGame game;
    private Stage stage;
    private OrthographicCamera cam;
    /**
     * True only when running as an Android application, and read by render() in the condition that
     * shows the logo.
     */
    private boolean isAndroid = false;

    /**
     * Draws the full-screen black fade overlays. Its projection is set once in the constructor
     * from the y-down logical camera.
     */
    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    /**
     * Pending destination code. 0 means stay, 1 to 9 pick menu and credential screens, and -1 to
     * -3 pick the tutorial levels, as mapped in the switch at the end of render(). Any nonzero
     * value also starts the fade-out, and a later click may overwrite it before the fade ends.
     */
    private int transitionOut = 0;

    private Label loggedLabel = null;
    private Image orbLogo;
    /**
     * Vertical position of the logo, reapplied every frame in render() while only x is re-centred
     * for the logo's changing width.
     */
    private float logoY;
    private SplashScreenBackground splashBg;

    // text and buttons
    private Label.LabelStyle labelStyle;
    /**
     * Decides what the account button and the status label do when clicked. It is set in the
     * constructor, overwritten by setLoggedLabel(), and checked by render() to run the deluxe
     * advert cycle.
     */
    private AccountButtonState accountButtonState;
    private OrbitalsTextButton panelButtonAccount;

    /**
     * Seconds since the title track was started, advanced only from the frame after render()
     * starts it.
     */
    private float musicTimer = 0;
    /**
     * Incremented each time musicTimer crosses a multiple of the beat interval used in render().
     */
    private int beatCount = 0;
    /**
     * musicTimer modulo the beat interval as of the previous frame. A smaller value on the current
     * frame means a multiple was passed.
     */
    private float previousBeatMod;
    /**
     * False until the first render() call starts the title track.
     */
    private boolean musicStarted;

    // dialogs
    private DialogBox deluxeDialogBox = new DialogBox();
    private DialogBox tutorialDialogBox = new DialogBox();
    /**
     * True while the deluxe dialog is open. render() draws the dialog and clears this flag when
     * the dialog reports a decision.
     */
    private boolean deluxeDialogState = false;
    private boolean tutorialDialogState = false;
    /**
     * Set once the player answers the tutorial dialog, so goToLevelMenu() stops asking and goes
     * straight to the tutorial level or the menu for the rest of this screen's life.
     */
    private boolean tutorialDecisionMade = false;

    // TWEENS
    private TweenObject transOut;
    /**
     * transIn drives the black overlay that render() draws from the first frame until its limit is
     * reached. transOut, declared above, drives the overlay drawn once transitionOut becomes
     * nonzero, and reaching its limit triggers the screen switch.
     */
    private TweenObject transIn;
    /**
     * Repeating series whose alpha and current index animate the deluxe advert in the status
     * label.
     */
    private TweenSeries deluxeMessageTween;

    /**
     * ACCOUNT leads to the account screen (code 4), SIGNUP to the sign-up screen (code 7), and
     * DELUXE opens the deluxe dialog instead of switching screens.
     */
    public enum AccountButtonState {
        DELUXE, SIGNUP, ACCOUNT
    }

    /**
     * Builds the whole menu once. Order matters here, because later widgets are positioned from
     * earlier ones and setLoggedLabel() must run after panelButtonAccount exists.
     */
    public SplashScreen(OrbGame game) {
        // Lets the platform handle the back key instead of delivering it to this screen.
        Gdx.input.setCatchBackKey(false);

        if (Gdx.app.getType() == Application.ApplicationType.Android)
            isAndroid = true;

        this.game = game;

        ScreenViewport screenViewport = new ScreenViewport();
        stage = new Stage(screenViewport);
        // ScreenViewport creates an OrthographicCamera, so the cast holds.
        cam = (OrthographicCamera) stage.getCamera();
        updateViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Runs after updateViewport, replacing the camera placement it made. The camera then spans
        // the logical size with y growing downward, so every position set below is in logical
        // units measured from the top.
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
        // Taken once here, so the fade overlays draw in these logical coordinates.
        shapeRenderer.setProjectionMatrix(cam.combined);

        // The stage receives input. render() sets it back to the stage whenever a dialog closes.
        Gdx.input.setInputProcessor(stage);

        orbLogo = new Image(AssetHandler.orbitalsLogo);
        orbLogo.setSize(600, 318);
        // Centres the logo in the band from the top edge to 270 units above the screen's middle.
        // That band ends 90 units above the 360-unit play button, whose top sits 180 above the
        // middle.
        logoY = (OrbGame.LOGICAL_HEIGHT / 2 - 270) / 2 - orbLogo.getHeight() / 2;
        orbLogo.setPosition(OrbGame.LOGICAL_WIDTH / 2 - orbLogo.getWidth() / 2, logoY);
        // Stays hidden until render() sees the title track playing.
        orbLogo.setVisible(false);
        stage.addActor(orbLogo);

        // create play button
        Button playButton = new Button(new TextureRegionDrawable(AssetHandler.playButtonUp), new TextureRegionDrawable(AssetHandler.playButtonDown));
        playButton.setSize(360, 360);
        // Centred on the logical screen. Its centre also anchors the background orbitals below.
        playButton.setPosition(OrbGame.LOGICAL_WIDTH / 2 - playButton.getWidth() / 2, OrbGame.LOGICAL_HEIGHT / 2 - playButton.getHeight() / 2);
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {
                    // Play clears endless mode before goToLevelMenu() chooses between a tutorial
                    // level and the level menu.
                    LevelList.playingEndless = false;
                    goToLevelMenu();
                } catch (Exception e) {
                    ExceptionHandler.logCaughtException(e, "SplashScreen");
                }
            }
        });
        stage.addActor(playButton);

        // call splash background
        Vector2 playCenter = new Vector2(playButton.getX() + playButton.getWidth() / 2, playButton.getY() + playButton.getHeight() / 2);
        // The background lives on the game object, so it keeps animating across splash screens. A
        // reused one only has its orbitals re-centred on this play button.
        if (game.splashBackground == null) {
            splashBg = new SplashScreenBackground(cam, playCenter);
            game.splashBackground = splashBg;
        } else {
            splashBg = game.splashBackground;
            splashBg.setSplashOrbitals(playCenter.x, playCenter.y);
        }
        // Starts the logo on the background's current color, so it matches even in the middle of a
        // cycle.
        orbLogo.setColor(splashBg.getOrbLogoColors()[splashBg.getLogoColorIndex()]);

        // main labelStyle
        labelStyle = new Label.LabelStyle();
        labelStyle.font = AssetHandler.ubuntu34;

        // text of the account button
        String profileButtonLabel;

        // Settings button
        TextButton.TextButtonStyle panelButtonStyle = new TextButton.TextButtonStyle(new TextureRegionDrawable(AssetHandler.blankButton),
                new TextureRegionDrawable(AssetHandler.blankButton),
                new TextureRegionDrawable(AssetHandler.blankButton),
                AssetHandler.circAbfont40);
        panelButtonStyle.fontColor = new Color(0.8f, 0.8f, 0.8f, 1);
        panelButtonStyle.downFontColor = Color.YELLOW;

        OrbitalsTextButton panelButtonSettings = new OrbitalsTextButton("", panelButtonStyle, 0);
        panelButtonSettings.setSize(300, 100);
        // Placed at x 50, with its lower edge 100 units above the bottom of the y-down logical
        // screen.
        panelButtonSettings.setPosition(50, OrbGame.LOGICAL_HEIGHT - panelButtonSettings.getHeight() - 100);
        panelButtonSettings.setColor(new Color(0.7f, 0.7f, 0.7f, 1));
        panelButtonSettings.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {
                    SoundHandler.playSplashTrans();
                    // Code 5 fades to the settings screen.
                    transitionOut = 5;
                } catch (Exception e) {
                    ExceptionHandler.logCaughtException(e, "Splash");
                }
            }
        });

        // Endless button
        TextButton.TextButtonStyle panelButtonStyleA = new TextButton.TextButtonStyle(new TextureRegionDrawable(AssetHandler.blankButtonYellowOrbs),
                new TextureRegionDrawable(AssetHandler.blankButtonYellowOrbs),
                new TextureRegionDrawable(AssetHandler.blankButtonYellowOrbs),
                AssetHandler.circAbfont40);
        panelButtonStyleA.fontColor = new Color(0.8f, 0.8f, 0.8f, 1);
        panelButtonStyleA.downFontColor = Color.YELLOW;

        OrbitalsTextButton panelButtonEndless = new OrbitalsTextButton("", panelButtonStyleA, 0);
        panelButtonEndless.setSize(340, 110);
        // Centred horizontally and stacked above the settings row with a gap of 50/3 units.
        panelButtonEndless.setPosition(OrbGame.LOGICAL_WIDTH / 2 - panelButtonEndless.getWidth() / 2, panelButtonSettings.getY() - panelButtonEndless.getHeight() - 50 / 3f);
        panelButtonEndless.setColor(new Color(0.7f, 0.7f, 0.7f, 1));
        panelButtonEndless.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Non-deluxe users get the deluxe dialog instead of endless mode (code 6).
                if (!CredManager.isUserDeluxe()) {
                    initDeluxeDialog();
                } else {
                    SoundHandler.playSplashTrans();
                    transitionOut = 6;
                }
            }
        });

        // Account button, its text depends on deluxe and verified state
        if (CredManager.isUserDeluxe()) {

            // These are the initial label and state. setLoggedLabel() at the end of the
            // constructor recomputes both from the same CredManager data.
            if (CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED) {
                profileButtonLabel = "account";
                accountButtonState = AccountButtonState.ACCOUNT;
            } else {
                profileButtonLabel = "sign in";
                accountButtonState = AccountButtonState.SIGNUP;
            }
        } else {
            profileButtonLabel = "deluxe";
            accountButtonState = AccountButtonState.DELUXE;
        }

        panelButtonAccount = new OrbitalsTextButton("", panelButtonStyle, 0);
        panelButtonAccount.setSize(300, 100);
        // Sits to the right of settings on the same row, at x = 50 + 300 + 25 = 375.
        panelButtonAccount.setPosition(panelButtonSettings.getX() + panelButtonAccount.getWidth() + 25, panelButtonSettings.getY());
        panelButtonAccount.setColor(new Color(0.7f, 0.7f, 0.7f, 1));
        panelButtonAccount.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {
                    // Reads the field at click time, so a state change made by setLoggedLabel()
                    // takes effect without replacing the listener.
                    if (accountButtonState == AccountButtonState.ACCOUNT) {
                        SoundHandler.playSplashTrans();
                        transitionOut = 4;
                    } else if (accountButtonState == AccountButtonState.SIGNUP) {
                        SoundHandler.playSplashTrans();
                        transitionOut = 7;
                    } else if (accountButtonState == AccountButtonState.DELUXE) {
                        initDeluxeDialog();
                    }

                } catch (Exception e) {
                    ExceptionHandler.logCaughtException(e, "SplashScreen button");
                }
            }
        });

        // add buttons
        panelButtonSettings.setText("settings");
        stage.addActor(panelButtonSettings);
        panelButtonEndless.setText("endless");
        stage.addActor(panelButtonEndless);
        panelButtonAccount.setText(profileButtonLabel);
        stage.addActor(panelButtonAccount);

        // questions button
        Image quButton = new Image(new TextureRegionDrawable(AssetHandler.qButton));
        quButton.setSize(72, 72);
        // Right-aligned inside the account button with a 10-unit inset (375 + 300 - 72 - 10 =
        // 593), and 14 units below the endless button's y.
        quButton.setPosition(panelButtonAccount.getX() + panelButtonAccount.getWidth() - quButton.getWidth() - 10, panelButtonEndless.getY() + 14);
        quButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundHandler.playSplashTrans();
                // Code 8 fades to the credits screen.
                transitionOut = 8;
            }
        });
        stage.addActor(quButton);

        // facebook button
        Image fbButton = new Image(new TextureRegionDrawable(AssetHandler.fbButton));
        fbButton.setSize(72, 72);
        // Mirrors the help button: 10 units in from the settings button's left edge, on the same
        // y.
        fbButton.setPosition(panelButtonSettings.getX() + 10, quButton.getY());
        fbButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the external page through the platform, with no screen transition.
                Gdx.net.openURI("http://social.example/studio");
            }
        });
        stage.addActor(fbButton);

        // TWEENS

        // transition tweens
        transOut = new TweenObject(.15f, Interpolation.fade, true);
        // Both fades last 0.15 s. transIn updates from the first frame, while transOut advances
        // only once transitionOut is nonzero.
        transIn = new TweenObject(.15f, Interpolation.fade, false);

        deluxeMessageTween = new TweenSeries(TweenSeries.SequenceType.REPEAT);
        // Four groups of a 1.5 s hold and two 0.2 s fades give 12 entries, indices 0 to 11, so one
        // cycle lasts 4 × 1.9 = 7.6 s. render() swaps the message text at indices 2, 5, 8 and 11,
        // the last entry of each group.
        for (int i = 0; i < 4; ++i) {
            deluxeMessageTween.add(new TweenStableObject(1.5f, 1));
            deluxeMessageTween.add(new TweenObject(.2f, Interpolation.fade, false));
            deluxeMessageTween.add(new TweenObject(.2f, Interpolation.fade, true));
        }

        // do last (it updates label with offline messages etc)
        setLoggedLabel();
    }

    private void initDeluxeDialog() {
        // Opening only sets the flag. render() draws the dialog and polls it for a decision each
        // frame.
        deluxeDialogBox.startDeluxeDialog();
        deluxeDialogState = true;
    }

    private void initTutorialDialog() {
        tutorialDialogBox.startTutorialDialog();
        tutorialDialogState = true;
    }

    /**
     * Text, color and button state come from the verified, deluxe and socket states. Verified
     * deluxe users see their name with connection status in green or red. Verified non-deluxe
     * users get an empty label, and the button state is left as it was. Unverified deluxe users
     * see a sky-blue label and are offered sign-up. The rest see the yellow deluxe advert.
     */
    private void setLoggedLabel() {

        Color labelColor = Color.WHITE;
        String diagnosticsString;

        if (CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED) {
            if (CredManager.isUserDeluxe()) {
                String usernameText = "";
                if (CredManager.getUserName().length() > 15)
                    usernameText += CredManager.getUserPrefs().getString("username");
                else
                    usernameText += CredManager.getUserPrefs().getString("username");

                panelButtonAccount.setText("account");
                accountButtonState = AccountButtonState.ACCOUNT;

                // The socket state picks both the suffix and the color: FOREST when connected, RED
                // otherwise.
                if (CredManager.getSocketState() == CredManager.SocketState.CONNECTED) {
                    diagnosticsString = usernameText + " - connected";
                    labelColor = Color.FOREST;
                } else {
                    diagnosticsString = usernameText + " - not connected";
                    labelColor = Color.RED;
                }

            } else
                diagnosticsString = "";
        } else {
            // Not verified: deluxe users are offered sign-up, and others get the advert that
            // render() cycles.
            if (CredManager.isUserDeluxe()) {
                diagnosticsString = "";
                diagnosticsString += "Deluxe Version";
                labelColor = Color.SKY;
                panelButtonAccount.setText("sign up");
                accountButtonState = AccountButtonState.SIGNUP;
            } else {
                diagnosticsString = "";
                diagnosticsString += "  Get Deluxe for Endless Mode";
                panelButtonAccount.setText("deluxe");
                labelColor = Color.YELLOW;
                accountButtonState = AccountButtonState.DELUXE;
            }
        }

        // The earlier label is blanked, since the field is about to point at a new one.
        if (loggedLabel != null)
            loggedLabel.setText("");

        loggedLabel = new Label(diagnosticsString, labelStyle);
        loggedLabel.setColor(labelColor);
        // Centred from the new text's width, with its lower edge 40 units above the bottom of the
        // screen.
        loggedLabel.setPosition(OrbGame.LOGICAL_WIDTH / 2 - loggedLabel.getWidth() / 2, OrbGame.LOGICAL_HEIGHT - loggedLabel.getHeight() - 40);

        // Only DELUXE labels and connected-account labels get a click listener. In other states
        // the label does nothing when clicked.
        if (accountButtonState == AccountButtonState.DELUXE) {
            loggedLabel.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The state is checked again at click time. If it is no longer DELUXE, the
                    // label leads to endless mode instead.
                    if (accountButtonState == AccountButtonState.DELUXE) {
                        initDeluxeDialog();
                    } else {
                        SoundHandler.playSplashTrans();
                        transitionOut = 6;
                    }
                }
            });
        } else if (accountButtonState == AccountButtonState.ACCOUNT && CredManager.getSocketState() == CredManager.SocketState.CONNECTED) {
            // "<name> - connected" opens the rated mode while, at click time, still signed in and connected
            loggedLabel.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED && CredManager.getSocketState() == CredManager.SocketState.CONNECTED) {
                        SoundHandler.playSplashTrans();
                        transitionOut = 2;
                    }
                }
            });
        }

        // The new label is added after all layout, so it draws above the earlier actors.
        stage.addActor(loggedLabel);
    }

    /**
     * Finds the first tutorial, in the order tutorial1, tutorial2, tutorial3, whose isLevelBeat
     * result is negative. It stops the title track and fades into that tutorial as level code -3,
     * -2 or -1. Deluxe users who have not yet answered are asked through the tutorial dialog
     * first. If tutorial1 is beaten but tutorial2 is not, for example, the code is -2. Only when
     * all three results are non-negative does it fade to the level menu (code 1), with the title
     * music left playing.
     */
    public void goToLevelMenu() {
        if (CredManager.isLevelBeat("tutorial1") < 0) {
            if (CredManager.isUserDeluxe() && !tutorialDecisionMade) {
                initTutorialDialog();
            } else {
                transitionOut = -3;
                SoundHandler.stopTitleTrack();
                SoundHandler.playStartLev();
            }
        } else if (CredManager.isLevelBeat("tutorial2") < 0) {
            if (CredManager.isUserDeluxe() && !tutorialDecisionMade) {
                initTutorialDialog();
            } else {
                transitionOut = -2;
                SoundHandler.stopTitleTrack();
                SoundHandler.playStartLev();
            }
        } else if (CredManager.isLevelBeat("tutorial3") < 0) {
            if (CredManager.isUserDeluxe() && !tutorialDecisionMade) {
                initTutorialDialog();
            } else {
                transitionOut = -1;
                SoundHandler.stopTitleTrack();
                SoundHandler.playStartLev();
            }
        } else {
            transitionOut = 1;
            SoundHandler.playSplashTrans();
        }
    }

    /**
     * Each frame clears the screen and handles credential changes. It then advances the beat count
     * and draws the background, logo, advert, stage and any open dialog. The fade overlays come
     * last, on top, and the screen switches once the fade-out completes.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.101960786f, 0.101960786f, 0.101960786f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (CredManager.isConnectStateChangeFlag()) {
            // The flag is reset before relabelling, so each change is handled once. A
            // wrong-password state is demoted to NOCREDS, which the label treats as not signed in.
            CredManager.resetStateChangeFlag();
            if (CredManager.getVerifiedState() == CredManager.VerifiedState.WRONGPW) {
                CredManager.setVerifiedState(CredManager.VerifiedState.NOCREDS);
            }
            setLoggedLabel();
        }

        // count beats of the title track
        if (!musicStarted) {
            // The first frame only starts the track, so musicTimer begins counting on the frame
            // after.
            SoundHandler.startTitleTrack();
            musicStarted = true;
            previousBeatMod = 0;
        } else {
            musicTimer += delta;
            // Crossing a multiple of the interval makes the remainder wrap below the previous
            // frame's value. For example, remainders of 0.34 and then 0.01 add one beat.
            if (musicTimer % 0.355029586 < previousBeatMod)
                ++beatCount;
            previousBeatMod = musicTimer % 0.35502958f;
        }

        // The background draws first, so the logo and widgets appear over it.
        splashBg.render(delta, true);

        // Logo updates run only while the title track reports playing. Until then the logo stays
        // hidden, as set in the constructor.
        if (SoundHandler.isTitleTrackPlaying() && (!isAndroid || musicTimer >= 0)) {

            float logoAlpha = splashBg.getLogoTweens().getAlpha();

            // While the background crossfades, each channel is interpolated from the current to
            // the next color by the logo alpha, wrapping past the last color to index 0. For
            // example, r going from 0.2 to 1.0 at alpha 0.25 gives 0.2 + 0.8 × 0.25 = 0.4.
            if (splashBg.isInColorTransition()) {
                int nextColorIndex = splashBg.getLogoColorIndex()+1;
                if(nextColorIndex >= splashBg.getOrbLogoColors().length) nextColorIndex = 0;
                float r = (splashBg.getOrbLogoColors()[nextColorIndex].r - splashBg.getOrbLogoColors()[splashBg.getLogoColorIndex()].r) * logoAlpha + splashBg.getOrbLogoColors()[splashBg.getLogoColorIndex()].r;
                float g = (splashBg.getOrbLogoColors()[nextColorIndex].g - splashBg.getOrbLogoColors()[splashBg.getLogoColorIndex()].g) * logoAlpha + splashBg.getOrbLogoColors()[splashBg.getLogoColorIndex()].g;
                float b = (splashBg.getOrbLogoColors()[nextColorIndex].b - splashBg.getOrbLogoColors()[splashBg.getLogoColorIndex()].b) * logoAlpha + splashBg.getOrbLogoColors()[splashBg.getLogoColorIndex()].b;
                float a = (splashBg.getOrbLogoColors()[nextColorIndex].a - splashBg.getOrbLogoColors()[splashBg.getLogoColorIndex()].a) * logoAlpha + splashBg.getOrbLogoColors()[splashBg.getLogoColorIndex()].a;
                orbLogo.setColor(new Color(r, g, b, a));
            } else if (!splashBg.isColorSwitchAccounted()) {
                splashBg.setColorSwitchAccounted(true);
                orbLogo.setColor(splashBg.getOrbLogoColors()[splashBg.getLogoColorIndex()]);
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

            // The logo pulses with the same alpha while keeping roughly its 600:318 shape. Alpha 1
            // gives about 616.7 × 326.8, and re-centring on x keeps the growth even on both sides.
            orbLogo.setSize(600 + logoAlpha * 16.66665f, 318 + logoAlpha * 8.833324f);
            orbLogo.setPosition(OrbGame.LOGICAL_WIDTH / 2 - orbLogo.getWidth() / 2, logoY);
            if (!orbLogo.isVisible())
                orbLogo.setVisible(true);
        }

        // The advert runs only in the DELUXE state. The label is yellow at the series' alpha, and
        // its text changes at the last entry of each group built in the constructor.
        if (accountButtonState == AccountButtonState.DELUXE) {
            deluxeMessageTween.update(delta);
            loggedLabel.setColor(1, 1, 0, deluxeMessageTween.getAlpha());
            switch (deluxeMessageTween.getCurrentIndex()) {
                case 2:
                    loggedLabel.setText("    Get Deluxe for Extra Levels");
                    break;
                case 5:
                    loggedLabel.setText("        Get Deluxe for No Ads");
                    break;
                case 8:
                    loggedLabel.setText("   Get Deluxe for Cloud Saving");
                    break;
                case 11:
                    loggedLabel.setText("  Get Deluxe for Endless Mode");
                    break;
            }
        }

        try {
            // Failures while updating or drawing widgets are logged instead of ending the frame,
            // so the dialogs and fades below still render.
            stage.act();
            stage.draw();
        } catch (Exception ex) {
            ExceptionHandler.logCaughtException(ex, "SplashScreen.update(): Stage act/draw");
        }

        if (deluxeDialogState) {
            // Dialogs draw after the stage, so they sit on top of it.
            deluxeDialogBox.render(delta);

            // once a decision is made, close the dialog
            if (deluxeDialogBox.decisionMadeFlag()) {

                deluxeDialogBox.getDecision();

                // Input returns to the stage, so the menu buttons respond again.
                Gdx.input.setInputProcessor(stage);
                deluxeDialogState = false;
            }
        }

        if (tutorialDialogState) {
            tutorialDialogBox.render(delta);

            // if decided to play the tutorials or to skip them
            if (tutorialDialogBox.decisionMadeFlag()) {

                // Both outcomes set tutorialDecisionMade before re-entering goToLevelMenu, so the
                // dialog is not opened again. The skip path marks the tutorials skipped first.
                // Input goes back to the stage, as after the deluxe dialog.
                Gdx.input.setInputProcessor(stage);
                tutorialDialogState = false;
                if (tutorialDialogBox.getDecision()) {
                    tutorialDecisionMade = true;
                    goToLevelMenu();
                } else {
                    CredManager.skipTutorials();
                    tutorialDecisionMade = true;
                    goToLevelMenu();
                }
            }
        }

        // if transitioning in, continue doing so
        if (!transIn.isLimitReached()) {
            // The fade-in overlay is black at the tween's alpha over the whole logical screen.
            // Blending is enabled only around this draw.
            transIn.update(delta);

            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0, 0, 0, transIn.getAlpha());
            shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
            shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }

        //if transitioning out, do so
        if (transitionOut != 0) {
            // Once started, the fade-out keeps advancing. A later click changes only the
            // destination and does not restart the fade.
            transOut.update(delta);

            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0, 0, 0, transOut.getAlpha());
            shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
            shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);

            if (transOut.isLimitReached()) {
                // The switch happens on the frame the fade-out reaches its limit. Code 9 builds a
                // fresh SplashScreen.
                switch (transitionOut) {
                    case 1:
                        game.setScreen(new LevelMenuScreen(game));
                        break;
                    case 2:
                        game.setScreen(new RatedSplashScreen(game));
                        break;
                    case 3:
                        game.setScreen(new LogInScreen(game));
                        break;
                    case 4:
                        game.setScreen(new AccountScreen(game));
                        break;
                    case 5:
                        game.setScreen(new SettingsScreen(game));
                        break;
                    case 6:
                        game.setScreen(new EndlessSplashScreen(game));
                        break;
                    case 7:
                        game.setScreen(new SignUpScreen(game));
                        break;
                    case 8:
                        game.setScreen(new CreditsScreen(game));
                        break;
                    case 9:
                        game.setScreen(new SplashScreen(game));
                        break;
                    case -1:
                        // Tutorial levels are passed as negative level numbers, matching the codes
                        // set in goToLevelMenu().
                        game.setScreen(new LevelGameScreen(-1, game, null, false));
                        break;
                    case -2:
                        game.setScreen(new LevelGameScreen(-2, game, null, false));
                        break;
                    case -3:
                        game.setScreen(new LevelGameScreen(-3, game, null, false));
                        break;
                }
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        // Runs the game's screen calculation first, then the viewport update and the camera reset
        // in the same order as the constructor, so the y-down logical camera replaces the
        // viewport's camera placement.
        game.calculateScreenLogic("SplashScreen");
        updateViewport(width, height);
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
    }

    @Override
    public void show() {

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
        // splashBg is the game's, shared with the next splash screen, and is not disposed here.
        stage.dispose();
        shapeRenderer.dispose();
        deluxeDialogBox.dispose();
        tutorialDialogBox.dispose();
    }

    private void updateViewport(int width, int height) {
        // Caps the viewport width at ACTUAL_RENDER_WIDTH and reduces the height by TOP_OFFSET. A
        // wider window shifts the viewport right by half the excess: a 1200-wide window with a
        // render width of 1080 gives a 1080-wide viewport at screen x 60.
        Viewport vp = stage.getViewport();
        vp.update(OrbGame.ACTUAL_RENDER_WIDTH < width ? (int) OrbGame.ACTUAL_RENDER_WIDTH : width, height - (int) OrbGame.TOP_OFFSET, true);
        if (OrbGame.ACTUAL_RENDER_WIDTH < width) {
            vp.setScreenX((int) (width - OrbGame.ACTUAL_RENDER_WIDTH) / 2);
            // Applied again because setScreenX changes the GL viewport position after update() has
            // already applied it.
            vp.apply();
        }
    }
}
