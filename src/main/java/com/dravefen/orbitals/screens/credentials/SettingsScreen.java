/*
 * Runs the settings screen: a scene2d Stage holds buttons for music and FX volume, tutorial
 * replay, progress reset and data transfer, drawn over grey panels from a ShapeRenderer. Volume
 * buttons change SoundHandler values at once and rewrite their labels. The other buttons open a
 * confirmation DialogBox and set dialogQueryState, and render polls the dialog each frame and acts
 * on the answer. Leaving the screen is deferred: handlers set transitionOut to a code, render
 * fades to black, and the next screen is set once the fade tween reaches its limit. Loading data
 * disables input, asks CredManager for user data and polls a download flag under a timer that
 * gives up after four seconds.
 */
package com.dravefen.orbitals.screens.credentials;

import static com.dravefen.orbitals.OrbGame.ACTUAL_RENDER_WIDTH;
import static com.dravefen.orbitals.OrbGame.LOGICAL_HEIGHT;
import static com.dravefen.orbitals.OrbGame.LOGICAL_WIDTH;
import static com.dravefen.orbitals.OrbGame.TOP_OFFSET;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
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
import com.dravefen.orbitals.screens.LevelGameScreen;
import com.dravefen.orbitals.screens.LevelMenuScreen;
import com.dravefen.orbitals.screens.SplashScreen;
import com.dravefen.orbitals.tools.TweenObject;
import com.dravefen.orbitals.ui.actors.DialogBox;
import com.dravefen.orbitals.ui.actors.OrbitalsTextButton;

public class SettingsScreen implements Screen
{
	/**
	 * Tells render which confirmation is open, so the shared dialog's yes or no can be routed to
	 * the right action; WAITDATA marks a pending server request and keeps the decision logic from
	 * running.
	 */
	public enum DialogQueryState
	{
		NODIALOG, TUTORIALS, RESETPROG, LOADPROG, WAITDATA
	}

	/**
	 * Draws the background panels and both fade overlays; its projection is copied from cam in the
	 * constructor and again on every resize.
	 */
	private ShapeRenderer sr = new ShapeRenderer();

	/**
	 * Fade-in overlay: render draws a black rectangle at this tween's alpha each frame until the
	 * tween reports its limit.
	 */
	private TweenObject transIn = new TweenObject(0.05f, Interpolation.fade, false);

	private TweenObject transOut = new TweenObject(0.15f, Interpolation.fade, true);

	/**
	 * Destination code that also starts the fade-out: 0 stays, -1 SplashScreen, 1 the tutorial
	 * LevelGameScreen, 2 LevelMenuScreen, 3 TransferDataScreen.
	 */
	private int transitionOut = 0;

	private Label fxLabel;

	private Label musicLabel;

	/**
	 * Shared by musicLabel and fxLabel, so a font or colour change here affects both labels.
	 */
	Label.LabelStyle labelStyleMusic = new Label.LabelStyle();

	private OrbGame game;

	private Stage stage;

	private OrthographicCamera cam;

	private InputMultiplexer multiplexer;

	private DialogBox dialogBox = new DialogBox();

	private DialogQueryState dialogQueryState = DialogQueryState.NODIALOG;

	/**
	 * Seconds accumulated from render's delta while inTimeOutTimer is set, counting from the user
	 * data request.
	 */
	private float timeOutTimer = 0.0f;
	private boolean inTimeOutTimer = false;

	public SettingsScreen(final OrbGame game)
	{
		this.game = game;

		Viewport viewport = new ScreenViewport();

		stage = new Stage(viewport);

		cam = (OrthographicCamera) stage.getCamera();

		// The first argument flips y to point down, so every position in this class is measured
		// from the top: the top bar sits at y 0 and the rows grow downward.
		cam.setToOrtho(true, LOGICAL_WIDTH, LOGICAL_HEIGHT);

		// Called here as well as in resize so the stage has a correct viewport before the first
		// frame.
		updateViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		// Catch the Back button and process through
		// the InputMultiplexer below.
		Gdx.input.setCatchBackKey(true);

		// Both F1 and the caught BACK key lead to the splash screen through the same fade-out as
		// the on-screen back button.
		InputAdapter backKeyProcessor = new InputAdapter() {
			public boolean keyDown(int keycode)
			{

				if (keycode == Input.Keys.F1 || keycode == Input.Keys.BACK)
				{
					try
					{

						Gdx.app.log("Orb:LevelMenuScreen", "Back button pressed.");
						SoundHandler.playSplashTrans();
						transitionOut = -1;
					}
					catch (Exception e)
					{
						ExceptionHandler.logCaughtException(e, "Back button");
					}
				}

				// Returning false lets the key event continue to the stage after this processor.
				return false;
			}
		};

		// Kept as a field because dialog handling sets the input processor to null and later
		// restores this same multiplexer.
		multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(backKeyProcessor);
		multiplexer.addProcessor(stage);

		Gdx.input.setInputProcessor(multiplexer);

		// Must follow the setToOrtho call above, or shapes would use a stale projection.
		sr.setProjectionMatrix(cam.combined);

		setStage();

	}

	private void setStage()
	{

		// Does the same as the BACK key: a sound plus transitionOut -1.
		Button backButton = new Button(new TextureRegionDrawable(AssetHandler.backButtonUp),
				new TextureRegionDrawable(AssetHandler.backButtonDown));
		backButton.setSize(100, 100);
		backButton.setPosition(25, 20);
		backButton.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y)
			{

				try
				{

					SoundHandler.playSplashTrans();
					transitionOut = -1;
				}
				catch (Exception ex)
				{
					ExceptionHandler.logCaughtException(ex, "Settings Back button");
				}

			}
		});
		stage.addActor(backButton);

		/*****************/
		/* TITLE LABELS */
		/*****************/

		Label.LabelStyle style = new Label.LabelStyle();
		style.font = AssetHandler.circAbfont72;
		Label labelTitle = new Label("settings", style);
		// Width is divided by 2.3 instead of 2, which places the title slightly right of exact
		// centre; y works out to a quarter of the label height, e.g. 20 for an 80-high label.
		labelTitle.setPosition(LOGICAL_WIDTH / 2f - labelTitle.getWidth() / 2.3f, labelTitle.getHeight() / 2f
				- labelTitle.getHeight() / 4f);

		stage.addActor(labelTitle);

		TextButton.TextButtonStyle symButtonStyle = new TextButton.TextButtonStyle(new TextureRegionDrawable(
				AssetHandler.blankButton), new TextureRegionDrawable(AssetHandler.blankButton), new TextureRegionDrawable(
				AssetHandler.blankButton), AssetHandler.circAbfont72);
		symButtonStyle.downFontColor = Color.YELLOW;
		symButtonStyle.fontColor = Color.WHITE;

		/**
		 * MUSIC MINUS BUTTON
		 * **/
		OrbitalsTextButton symMusicDownButton = new OrbitalsTextButton("<", symButtonStyle, 0);
		symMusicDownButton.setSize(120, 120);
		symMusicDownButton.setPosition(30, 210);
		symMusicDownButton.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
		symMusicDownButton.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y)
			{

				minusMusic();
			}
		});
		stage.addActor(symMusicDownButton);

		/**
		 * MUSIC PLUS BUTTON
		 * **/
		OrbitalsTextButton symMusicPlusButton = new OrbitalsTextButton(">", symButtonStyle, 0);
		symMusicPlusButton.setSize(120, 120);
		// 150 is the 30 margin plus the 120 button width, so this button's right edge sits 30 from
		// the right edge, mirroring the left button at x 30.
		symMusicPlusButton.setPosition(LOGICAL_WIDTH - 150, 210);
		symMusicPlusButton.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
		symMusicPlusButton.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y)
			{

				plusMusic();
			}
		});
		stage.addActor(symMusicPlusButton);

		/**
		 * FX MINUS BUTTON
		 * **/
		OrbitalsTextButton symFxDownButton = new OrbitalsTextButton("<", symButtonStyle, 0);
		symFxDownButton.setSize(120, 120);
		symFxDownButton.setPosition(30, 370);
		symFxDownButton.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
		symFxDownButton.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y)
			{

				minusFX();
				SoundHandler.playLinkSound(5);
			}
		});
		stage.addActor(symFxDownButton);

		/**
		 * FX PLUS BUTTON
		 * **/
		OrbitalsTextButton symFxPlusButton = new OrbitalsTextButton(">", symButtonStyle, 0);
		symFxPlusButton.setSize(120, 120);
		symFxPlusButton.setPosition(LOGICAL_WIDTH - 150, 370);
		symFxPlusButton.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
		symFxPlusButton.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y)
			{

				plusFX();
				SoundHandler.playLinkSound(5);
			}
		});
		stage.addActor(symFxPlusButton);

		/*************************/
		/* MUSIC NUMBER DISPLAY */
		/*************************/
		labelStyleMusic.font = AssetHandler.ubuntu65;
		labelStyleMusic.fontColor = Color.YELLOW;

		/**
		 * MUSIC NUMBER
		 * **/
		musicLabel = new Label("MUSIC: " + SoundHandler.musicVol, labelStyleMusic);

		// Single-digit values get an extra space to keep the label width steady.
		if (SoundHandler.musicVol == 10)
			musicLabel.setText("MUSIC: " + SoundHandler.musicVol);
		else
			musicLabel.setText("MUSIC:  " + SoundHandler.musicVol);

		// Centred from the width of the text set just above, so the padded single-digit text and
		// "10" produce similar widths.
		musicLabel.setPosition(LOGICAL_WIDTH / 2f - musicLabel.getWidth() / 2f, 230);

		stage.addActor(musicLabel);

		/********************/
		/* FX NUMBER DISPLAY */
		/********************/
		/**
		 * FX NUMBER
		 * **/
		if (SoundHandler.fxVol == 10)
			fxLabel = new Label("FX: " + SoundHandler.fxVol, labelStyleMusic);
		else
			fxLabel = new Label("FX:  " + SoundHandler.fxVol, labelStyleMusic);
		// Same padding rule as the music label: one space only when the value is 10.
		fxLabel.setPosition(LOGICAL_WIDTH / 2f - fxLabel.getWidth() / 2f, 390);

		stage.addActor(fxLabel);

		/*******************/
		/* REPLAY TUTORIAL */
		/*******************/
		TextButton.TextButtonStyle wideButtonStyle = new TextButton.TextButtonStyle(new TextureRegionDrawable(
				AssetHandler.blankButton), new TextureRegionDrawable(AssetHandler.blankButton), new TextureRegionDrawable(
				AssetHandler.blankButton), AssetHandler.ubuntu65);
		wideButtonStyle.downFontColor = Color.YELLOW;
		wideButtonStyle.fontColor = Color.WHITE;

		// Created with empty text and given its caption by setText below.
		OrbitalsTextButton replayTutorialButton = new OrbitalsTextButton("", wideButtonStyle, -6);
		replayTutorialButton.setSize(LOGICAL_WIDTH - 100, 120);
		replayTutorialButton.setPosition(LOGICAL_WIDTH / 2f - replayTutorialButton.getWidth() / 2f, 530);
		replayTutorialButton.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
		replayTutorialButton.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y)
			{

				SoundHandler.playChoiceSound();

				// Only opens the dialog; the tutorial reset itself happens in render once the
				// player answers.
				dialogBox.startDefaultDialog("Are you sure?", "\n\n" + "This will restart the\n"
						+ "     tutorial series.");

				dialogQueryState = DialogQueryState.TUTORIALS;
			}
		});

		replayTutorialButton.setText("Replay Tutorial");

		stage.addActor(replayTutorialButton);

		/******************/
		/* RESET PROGRESS */
		/******************/
		OrbitalsTextButton resetProgressButton = new OrbitalsTextButton("", wideButtonStyle, -6);
		resetProgressButton.setSize(LOGICAL_WIDTH - 100, 120);
		resetProgressButton.setPosition(LOGICAL_WIDTH / 2f - resetProgressButton.getWidth() / 2f, 690);

		resetProgressButton.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
		resetProgressButton.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y)
			{

				SoundHandler.playChoiceSound();

				dialogBox.startDefaultDialog("Are you sure?",
						"\n\n" + "  This will reset all\n" + "your level progress.");

				dialogQueryState = DialogQueryState.RESETPROG;
			}
		});

		resetProgressButton.setText("Reset Progress");
		stage.addActor(resetProgressButton);

		/*****************/
		/* TRANSFER DATA */
		/*****************/
		OrbitalsTextButton transferDataButton = new OrbitalsTextButton("Transfer Data", wideButtonStyle, -6);
		transferDataButton.setSize(LOGICAL_WIDTH - 100, 120);
		transferDataButton.setPosition(LOGICAL_WIDTH / 2f - transferDataButton.getWidth() / 2f, 850);
		transferDataButton.setColor(new Color(0.3f, 0.3f, 0.3f, 1f));
		transferDataButton.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y)
			{
				// deluxe: loads the data transferred to the player's account, once confirmed
				if (CredManager.isUserDeluxe())
				{
					SoundHandler.playChoiceSound();
					dialogBox.startDefaultDialog("Are you sure?", "\n\n" + "This will replace your\n" + "     level progress.");
					dialogQueryState = DialogQueryState.LOADPROG;
					return;
				}

				// Players who are not deluxe get no dialog and go straight to TransferDataScreen
				// through code 3.
				SoundHandler.playSplashTrans();
				transitionOut = 3;
			}
		});

		// The caption is chosen once at construction, so a change in deluxe status shows only when
		// the screen is rebuilt.
		transferDataButton.setText(CredManager.isUserDeluxe() ? "Load Data" : "Transfer Data");
		stage.addActor(transferDataButton);

	}

	/**
	 * Stops at 0; the value after a decrease is at most 9, so the two-space form is always correct
	 * here, e.g. 10 becomes "MUSIC:  9".
	 */
	private void minusMusic()
	{
		if (SoundHandler.musicVol > 0)
		{
			SoundHandler.decreaseMusicVolume();
			musicLabel.setText("MUSIC:  " + SoundHandler.musicVol);
		}
	}

	/**
	 * Stops at 10, and switches to the single-space form when the increase reaches 10.
	 */
	private void plusMusic()
	{
		if (SoundHandler.musicVol < 10)
		{
			SoundHandler.increaseMusicVol();

			if (SoundHandler.musicVol == 10)
				musicLabel.setText("MUSIC: " + SoundHandler.musicVol);
			else
				musicLabel.setText("MUSIC:  " + SoundHandler.musicVol);
		}
	}

	/**
	 * The label is rebuilt from SoundHandler.fxVol after the call, so it shows whatever value
	 * SoundHandler now holds.
	 */
	private void minusFX()
	{
		SoundHandler.decreaseFXvol();
		fxLabel.setText("FX:  " + SoundHandler.fxVol);
	}

	/**
	 * At 10 the label uses the single-space "FX: 10" so its width matches the padded single-digit
	 * texts.
	 */
	private void plusFX()
	{
		SoundHandler.increaseFXvol();

		if (SoundHandler.fxVol == 10)
		{
			fxLabel.setText("FX: 10");
		}
		else
			fxLabel.setText("FX:  " + SoundHandler.fxVol);
	}

	/**
	 * Draws in a fixed order: background and panels, the stage, the dialog above it, then the
	 * decision and timeout logic, and finally the fade overlays on top of everything.
	 */
	@Override
	public void render(float delta)
	{

		// 26/255 is about 0.10, a darker grey than the 60/255 panels drawn next.
		Gdx.gl.glClearColor(26f / 255f, 26f / 255f, 26f / 255f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Create some boxes for the buttons.

		sr.begin(ShapeType.Filled);
		sr.setColor(60f / 255f, 60f / 255f, 60f / 255f, 1);

		// Top Bar
		sr.rect(0, 0, LOGICAL_WIDTH, 180f);

		// Volume boxes
		sr.rect(20, 200, LOGICAL_WIDTH - 40, 140);
		// Each panel starts 10 above its row of 120-high buttons and is 140 tall, leaving a 10
		// margin above and below, e.g. 200 to 340 around buttons at 210 to 330.
		sr.rect(20, 360, LOGICAL_WIDTH - 40, 140);

		// Wide button boxes
		sr.rect(20, 520, LOGICAL_WIDTH - 40, 140);
		sr.rect(20, 680, LOGICAL_WIDTH - 40, 140);
		sr.rect(20, 840, LOGICAL_WIDTH - 40, 140);

		sr.end();

		stage.act();
		stage.draw();

		// This sits above the stage for overlays and dialog boxes.
		if (dialogBox.getDialogState() != DialogBox.DialogState.READY)
			dialogBox.render(delta);

		// Decision Logic
		if ((dialogQueryState != DialogQueryState.NODIALOG) && (dialogQueryState != DialogQueryState.WAITDATA))
		{
			// Only polled while a confirmation is open; WAITDATA is handled by the timer block
			// further down.
			if (dialogBox.decisionMadeFlag())
			{

				switch (dialogQueryState)
				{

					case LOADPROG:
						// The state is cleared before acting, so the block is skipped on later
						// frames until a button opens a new dialog.
						dialogQueryState = DialogQueryState.NODIALOG;

						if (dialogBox.getDecision() == true)
						{
							// User data is requested only when the socket is connected and the
							// user verified; otherwise a bad-touch sound plays and input returns
							// to the multiplexer.
							if ((CredManager.getSocketState() == CredManager.SocketState.CONNECTED)
									&& (CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED))
							{
								// Input stays off while waiting; the timeout path below turns it
								// back on, while a successful download leads to a screen change
								// instead.
								Gdx.input.setInputProcessor(null);

								CredManager.requestUserData();

								// Set timeout
								dialogBox.startMessageDialog(" Waiting...", "Waiting for server\n" + "to return user data");
								dialogQueryState = DialogQueryState.WAITDATA;
								timeOutTimer = 0.0f;
								inTimeOutTimer = true;

							}
							else
							{
								SoundHandler.playBadTouch();

								Gdx.input.setInputProcessor(multiplexer);
							}
						}
						else
						{
							SoundHandler.playChoiceSound();
							Gdx.input.setInputProcessor(multiplexer);
						}
						break;

					case RESETPROG:
						dialogQueryState = DialogQueryState.NODIALOG;

						if (dialogBox.getDecision() == true)
						{
							Gdx.input.setInputProcessor(null);

							CredManager.resetProgress();

							SoundHandler.playSplashTrans();

							// Determine which screen to navigate to
							if (!(CredManager.isLevelBeat("tutorial1") < 0f) && !(CredManager.isLevelBeat("tutorial2") < 0f)
									&& !(CredManager.isLevelBeat("tutorial3") < 0f))
							{
								transitionOut = 2; // Level Menu
							}
							else
								transitionOut = -1; // Splash Screen
						}
						else
						{
							SoundHandler.playChoiceSound();

							Gdx.input.setInputProcessor(multiplexer);
						}
						break;

					case TUTORIALS:
						dialogQueryState = DialogQueryState.NODIALOG;

						if (dialogBox.getDecision() == true)
						{

							Gdx.input.setInputProcessor(null);

							CredManager.resetTutorials();

							SoundHandler.stopTitleTrack();
							SoundHandler.playStartLev();

							// Code 1 opens the tutorial LevelGameScreen once the fade-out ends.
							transitionOut = 1;
						}
						else
						{
							SoundHandler.playChoiceSound();

							Gdx.input.setInputProcessor(multiplexer);
						}
						break;

					default:
						break;
				}
			}
		}

		if (inTimeOutTimer)
		{
			timeOutTimer += delta;

			// The download flag is checked only after one second, then on each frame until it is
			// set or the four-second limit passes.
			if (timeOutTimer > 1.0f)
			{
				if (CredManager.isUserDataDownloadedFlag())
				{

					// Determine which screen to navigate to
					if (!(CredManager.isLevelBeat("tutorial1") < 0f) && !(CredManager.isLevelBeat("tutorial2") < 0f)
							&& !(CredManager.isLevelBeat("tutorial3") < 0f))
					{
						transitionOut = 2; // Level Menu
					}
					else
						transitionOut = -1; // Splash Screen

					SoundHandler.playSplashTrans();

					// The flag is cleared so the same download does not trigger a second
					// transition, and the timer stops so the timeout below no longer fires.
					CredManager.resetUserDataDownloadedFlag();
					inTimeOutTimer = false;
				}
			}

			// If the flag was seen first, inTimeOutTimer is already false and this branch only
			// runs again after a new request restarts the timer at 0.
			if (timeOutTimer > 4.0f)
			{

				// Reset
				timeOutTimer = 0.0f;
				inTimeOutTimer = false;

				dialogBox.endMessageDialog();

				dialogQueryState = DialogQueryState.NODIALOG;
				SoundHandler.playBadTouch();

				Gdx.input.setInputProcessor(multiplexer);
			}
		}

		// Manage starting transition
		if (!transIn.isLimitReached())
		{
			transIn.update(delta);

			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

			sr.begin(ShapeType.Filled);
			sr.setColor(0f, 0f, 0f, transIn.getAlpha());
			sr.rect(0, 0, LOGICAL_WIDTH, LOGICAL_HEIGHT);
			sr.end();
		}

		// Check for transition to begin OUT to the next screen
		if (transitionOut != 0)
		{
			// The overlay is drawn on every frame while a code is set, and the screen switches
			// once the tween limit is reached; transitionOut is never reset to 0 here.
			transOut.update(delta);
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			sr.begin(ShapeType.Filled);
			sr.setColor(0f, 0f, 0f, transOut.getAlpha());
			sr.rect(0, 0, LOGICAL_WIDTH, LOGICAL_HEIGHT);
			sr.end();

			if (transOut.isLimitReached())
			{
				if (transitionOut == -1)
					game.setScreen(new SplashScreen(game));
				else if (transitionOut == 1)
				{
					// Restart the tutorial series.
					game.setScreen(new LevelGameScreen(-3, game, null, false));

				}
				else if (transitionOut == 2)
				{
					// Reset necessary flags.
					LevelMenuScreen.usingLastLevelBeat = false;
					LevelMenuScreen.isScrolled = false;

					game.setScreen(new LevelMenuScreen(game));
				}
				else if (transitionOut == 3)
				{
					game.setScreen(new TransferDataScreen(game));
				}

			}
		}
	}

	@Override
	public void resize(int width, int height)
	{

		// Runs before updateViewport, which reads ACTUAL_RENDER_WIDTH and TOP_OFFSET.
		game.calculateScreenLogic("SettingsScreen");

		updateViewport(width, height);

		// The camera is set up again after the viewport update, and the new combined matrix is
		// passed to sr so shapes match the stage.
		cam.setToOrtho(true, LOGICAL_WIDTH, LOGICAL_HEIGHT);

		sr.setProjectionMatrix(cam.combined);

	}

	private void updateViewport(final int width, final int height)
	{

		Viewport viewport = stage.getViewport();

		// The width is capped at ACTUAL_RENDER_WIDTH and the height is reduced by TOP_OFFSET; the
		// final true centres the camera on the viewport.
		viewport.update(ACTUAL_RENDER_WIDTH < width ? (int) ACTUAL_RENDER_WIDTH : width, height - (int) TOP_OFFSET,
				true);

		// With a 1200-wide window and an ACTUAL_RENDER_WIDTH of 1000, the difference is 200, so
		// the viewport is 1000 wide and starts at x 100.
		if (ACTUAL_RENDER_WIDTH < width)// Pillar Boxed
		{
			float renderDifference = width - ACTUAL_RENDER_WIDTH;

			Gdx.app.log("Orb:Splash", "renderDifference: " + renderDifference);

			// Center the render area horizontally.
			viewport.setScreenX((int) renderDifference / 2);

			// Applied again after setScreenX so the GL viewport picks up the horizontal offset.
			viewport.apply();

		}

	}

	@Override
	public void show()
	{

	}

	@Override
	public void hide()
	{
		// Dispose is posted to a later frame instead of running inside hide, so the stage and
		// renderer stay valid for the rest of the current frame.
		Gdx.app.postRunnable(this::dispose);
	}

	@Override
	public void pause()
	{

	}

	@Override
	public void resume()
	{

	}

	@Override
	public void dispose()
	{
		// Frees the stage, the shape renderer and the dialog box, which all belong to this screen.
		stage.dispose();
		sr.dispose();
		dialogBox.dispose();
	}

}
