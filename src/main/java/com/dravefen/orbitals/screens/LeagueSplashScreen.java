/*
 * Builds and runs the league hub screen: a ShapeRenderer backdrop, a scene2d stage with back,
 * levels, format and records or sign-up buttons, and a standings panel drawn over it. The back key
 * and the back, levels and records buttons only store a code in transitionOut; render then plays a
 * black fade-out and, once it finishes, switches to the screen that code selects. League week data
 * is requested when the stage is built and polled each frame through CredManager's flag, which
 * fills the summary label and the weekNumber handed to the levels screen. While dialogState is
 * set, the format dialog is drawn and polled on top of the stage.
 */
package com.dravefen.orbitals.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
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
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.helpers.AssetHandler;
import com.dravefen.orbitals.helpers.CredManager;
import com.dravefen.orbitals.helpers.ExceptionHandler;
import com.dravefen.orbitals.helpers.SoundHandler;
import com.dravefen.orbitals.screens.credentials.SignUpScreen;
import com.dravefen.orbitals.tools.TweenObject;
import com.dravefen.orbitals.ui.actors.DialogBox;
import com.dravefen.orbitals.ui.actors.LeagueStandingsPanel;
import com.dravefen.orbitals.ui.actors.OrbitalsTextButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LeagueSplashScreen implements Screen
{
	private ShapeRenderer shapeRenderer = new ShapeRenderer();
	/**
	 * transIn draws a black overlay with its alpha until its limit is reached, starting when the
	 * screen opens; transOut only advances while transitionOut is nonzero.
	 */
	private TweenObject transIn = new TweenObject(0.05f, Interpolation.fade, false);
	private TweenObject transOut = new TweenObject(0.15f, Interpolation.fade, true);
	private OrbGame game;
	private OrthographicCamera cam;
	private Stage stage;
	private InputMultiplexer multiplexer;
	/**
	 * Screen switch codes: 0 stays here, -1 goes to the endless splash, 1 to the league levels, 2
	 * to the league records and 3 to sign-up.
	 */
	private int transitionOut = 0;
	private LeagueStandingsPanel lsp;
	private DialogBox dialogBox = new DialogBox();
	private boolean dialogState = false;
	private Label leagueDataLabel;
	/**
	 * Stays -1 until league data has been parsed in render, and is passed as-is to
	 * LeagueLevelScreen.
	 */
	private int weekNumber = -1;

	public LeagueSplashScreen(OrbGame game)
	{
		this.game = game;
		
		final ScreenViewport viewport = new ScreenViewport();
		stage = new Stage(viewport);
		cam = (OrthographicCamera) stage.getCamera();
		// setToOrtho runs after the viewport update so the camera ends up y-down at the logical
		// size whatever the viewport set; resize repeats this order.
		updateViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
		
		lsp = new LeagueStandingsPanel(302, viewport);
		
		// Catching the back key lets the Android back key reach the listener below instead of
		// leaving the app.
		Gdx.input.setCatchBackKey(true);
		//Create the Input back button listener (the F1 key or the Android back key)
		InputAdapter backKeyListener = new InputAdapter() 
		{
			public boolean keyDown(int keycode) 
			{
				if(keycode == Input.Keys.F1 || keycode == Keys.BACK)
				{
					try
					{
						Gdx.app.log("Orb:LevelMenuScreen", "Back button pressed.");
						SoundHandler.playSplashTrans();
						transitionOut = -1;
						 
					}
					catch(Exception e)
					{
						ExceptionHandler.logCaughtException(e, "Back button");
					}
				}
				// Returning false lets the key event continue to the stage.
				return false;
			}
		};
		multiplexer = new InputMultiplexer();
		// The back-key listener is added before the stage, so it sees each key first.
		multiplexer.addProcessor(backKeyListener);
		multiplexer.addProcessor(stage);
		Gdx.input.setInputProcessor(multiplexer);
		
		// Shapes share the stage's y-down logical coordinates, so the rectangles in render are
		// measured from the top edge.
		shapeRenderer.setProjectionMatrix(cam.combined);
		
		setStage();
	}

	private void setStage()
	{	
		final float panelSpacing = 25f;
		//Create the back button
		TextureRegionDrawable backDrawableUp = new TextureRegionDrawable(AssetHandler.backButtonUp);
		TextureRegionDrawable backDrawableDown = new TextureRegionDrawable(AssetHandler.backButtonDown);
		Button backButton = new Button(backDrawableUp, backDrawableDown);
		backButton.setSize(100,100);
		backButton.setPosition(panelSpacing,20);
		backButton.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				try
				{			
					SoundHandler.playSplashTrans();
					transitionOut = -1;				
				}
				catch(Exception e)
				{
					ExceptionHandler.logCaughtException(e, "League Back button");
				}
			}
		});
		stage.addActor(backButton);
		
		LabelStyle labelStyle = new LabelStyle();
		labelStyle.font = AssetHandler.circAbfont72;
		Label titleLabel = new Label("league", labelStyle);
		titleLabel.setPosition(OrbGame.LOGICAL_WIDTH/2f - titleLabel.getWidth()/2.3f, titleLabel.getHeight()/2 - titleLabel.getHeight()/4);
		stage.addActor(titleLabel);
		
		LabelStyle labelStyle1 = new LabelStyle();
		labelStyle1.font = AssetHandler.ubuntu54;
		Label standingsLabel = new Label("Standings", labelStyle1);
		standingsLabel.setColor(Color.YELLOW);
		standingsLabel.setPosition(OrbGame.LOGICAL_WIDTH/2f - standingsLabel.getWidth()/2, 190);
		stage.addActor(standingsLabel);
		
		LabelStyle labelStyle2 = new LabelStyle();
		labelStyle2.font = AssetHandler.ubuntu34;
		Label columnsLabel = new Label("rank     player                            points      levels", labelStyle2);
		columnsLabel.setColor(Color.YELLOW);
		columnsLabel.setPosition(panelSpacing, standingsLabel.getY() + standingsLabel.getHeight() + 10);
		Gdx.app.log("", "" + columnsLabel.getY());
		Gdx.app.log("", "" + (columnsLabel.getY() + columnsLabel.getHeight() + 5));
		stage.addActor(columnsLabel);
		
		leagueDataLabel = new Label("League data", labelStyle2);
		leagueDataLabel.setColor(Color.YELLOW);
		// Puts the label inside the lower translucent band that render draws from y 952 with
		// height 47.
		leagueDataLabel.setPosition(panelSpacing, 957);
		stage.addActor(leagueDataLabel);
		
		// Two buttons with 2*panelSpacing on each outer side and panelSpacing between them; with a
		// width of 1000, each is (1000 - 125)/2 = 437.5, so they span x 50 to 950.
		float buttonWidth = (OrbGame.LOGICAL_WIDTH - panelSpacing*5)/2;
		final TextButtonStyle buttonStyle = new TextButtonStyle(
				new TextureRegionDrawable(AssetHandler.blankButton), new TextureRegionDrawable(AssetHandler.blankButton), new TextureRegionDrawable(AssetHandler.blankButton), AssetHandler.circAbfont40);
		buttonStyle.fontColor = new Color(0.8f, 0.8f, 0.8f, 1f);
		buttonStyle.downFontColor = Color.YELLOW;
		OrbitalsTextButton levelsButton = new OrbitalsTextButton("", buttonStyle, 2);
		levelsButton.setSize(buttonWidth, 100);
		levelsButton.setPosition(panelSpacing*2, 1025);
		levelsButton.setColor(new Color(0.7f, 0.7f, 0.7f, 1f));
		levelsButton.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				// The verified state is checked at click time here, while recordsButton's listener and
				// text are fixed when the screen is built.
				if (CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED)
				{
					try
					{	
						SoundHandler.playSplashTrans();
						transitionOut = 1;
					}
					catch(Exception e)
					{
						ExceptionHandler.logCaughtException(e, "LevelMenu Back button");
					}
				}
				else 
				{
					// Players who are not verified are sent to sign-up (code 3) instead of the
					// levels screen.
					SoundHandler.playSplashTrans();
					transitionOut = 3;
				}
				
			}
		});	
		final OrbitalsTextButton formatButton = new OrbitalsTextButton("", buttonStyle, 2);
		formatButton.setSize(buttonWidth, 100);
		formatButton.setPosition(levelsButton.getX() + levelsButton.getWidth()+ panelSpacing, levelsButton.getY());
		formatButton.setColor(new Color(0.7f, 0.7f, 0.7f, 1f));
		formatButton.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				SoundHandler.playChoiceSound();			
				// Once the dialog reports a decision, render sets the multiplexer back as input
				// processor and clears dialogState.
				dialogBox.startFormatDialog(false);
				dialogState = true;			
			}
		});
			
		final OrbitalsTextButton recordsButton = new OrbitalsTextButton("", buttonStyle, 0);
		recordsButton.setSize(buttonWidth, 100);
		// Centred horizontally under the button pair, with a gap of two thirds of panelSpacing,
		// about 16.7.
		recordsButton.setPosition(OrbGame.LOGICAL_WIDTH/2f - recordsButton.getWidth()/2, levelsButton.getY() + levelsButton.getHeight() + (2f*panelSpacing/3f));
		recordsButton.setColor(new Color(0.7f, 0.7f, 0.7f, 1f));
		// The verified state is read only once here, so this listener and the text below keep the
		// state the screen was built with.
		if (CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED)
		{
			recordsButton.addListener(new ClickListener()
			{
				public void clicked(InputEvent event, float x, float y)
				{
					SoundHandler.playSplashTrans();
					transitionOut = 2;
				}
			});	
		}
		else
		{
			recordsButton.addListener(new ClickListener()
			{
				public void clicked(InputEvent event, float x, float y)
				{
					SoundHandler.playSplashTrans();
					transitionOut = 3;
				}
			});
		}
		
		if (CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED)
		{
			recordsButton.setText("records");
		}
		else
		{
			recordsButton.setText("sign up");
		}
		levelsButton.setText("levels");
		stage.addActor(levelsButton);
		formatButton.setText("format");
		stage.addActor(formatButton);
		stage.addActor(recordsButton);
		// The reply is picked up in render whenever CredManager.isLeagueDataFlag() is true.
		CredManager.requestLeagueWeekData();
	}

	@Override
	public void render(float delta)
	{
		Gdx.gl.glClearColor(0.101960786f, 0.101960786f, 0.101960786f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		shapeRenderer.begin(ShapeType.Filled);
		shapeRenderer.setColor(0.23529412f, 0.23529412f, 0.23529412f, 1);
		// Header band of height 180, then the standings panel from y 190 to 952, where the lower
		// band starts.
		shapeRenderer.rect(0,0, OrbGame.LOGICAL_WIDTH, 180);
		shapeRenderer.rect(10,190, OrbGame.LOGICAL_WIDTH - 20, 762);
		
		shapeRenderer.end();
		
		shapeRenderer.begin(ShapeType.Filled);
		shapeRenderer.setColor(0.39215687f, 0.39215687f, 0.39215687f, 0.3f);
		// The upper stripe ends at y 302, the same value passed to LeagueStandingsPanel.
		shapeRenderer.rect(10,255,OrbGame.LOGICAL_WIDTH - 20, 47);
		shapeRenderer.rect(10,952, OrbGame.LOGICAL_WIDTH - 20, 47);
		shapeRenderer.end();
		
		// Checked every frame, so while the flag stays set the label text is rebuilt each frame.
		if (CredManager.isLeagueDataFlag())
		{
			JSONObject leagueData = CredManager.getLeagueDataJSON();
			try
			{
				weekNumber = leagueData.getInt("weekNumber");
				int numPlayers = leagueData.getInt("totalPlayers");
				// weekEnd is read as seconds since the epoch and multiplied by 1000 for Date, e.g.
				// 1000 becomes 1,000,000 ms; the date is formatted in the default time zone.
				Date date = new Date( leagueData.getLong("weekEnd")*1000L);
				DateFormat format = new SimpleDateFormat("MM/dd/yyyy");
				leagueDataLabel.setText("season " + weekNumber + "  -  " + numPlayers + " players  -  ends: " + format.format(date));
				
				
			} catch (JSONException e)
			{
				// On a missing or mistyped key the label keeps its previous text, though
				// weekNumber may already hold the new value if a later key failed.
				e.printStackTrace();
			}
		}
		
		stage.act();
		stage.draw();
		// Drawn after the stage, so the standings panel sits on top of it.
		lsp.render();
				
		if(dialogState)
		{
			dialogBox.render(delta);
			if(dialogBox.decisionMadeFlag())
			{
				// The decision value is discarded; only the fact that one was made closes the
				// dialog.
				dialogBox.getDecision();
				SoundHandler.playChoiceSound();
				Gdx.input.setInputProcessor(multiplexer);
				dialogState = false;
			}
		}
		
		// Drawn last so the fading overlay covers the stage, panel and dialog.
		if (!transIn.isLimitReached()) 
		{	
			transIn.update(delta);
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			shapeRenderer.begin(ShapeType.Filled);
			shapeRenderer.setColor(0.0f, 0.0f, 0.0f, transIn.getAlpha());
			shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
			shapeRenderer.end();
		}
		// A later click during the fade overwrites the code, so the last code set decides the
		// target screen.
		if (transitionOut!=0) 
		{
			transOut.update(delta);
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			shapeRenderer.begin(ShapeType.Filled);
			shapeRenderer.setColor(0.0f, 0.0f, 0.0f, transOut.getAlpha());
			shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
			shapeRenderer.end();
			// The screen only switches after the fade-out reaches its limit.
			if (transOut.isLimitReached())
			{
				if (transitionOut == -1)
				{
					game.setScreen(new EndlessSplashScreen(game));
				}
				else if (transitionOut == 1)
				{
					// Receives -1 if no league data was parsed before the click.
					game.setScreen(new LeagueLevelScreen(game, weekNumber));
				}
				else if (transitionOut == 2)
				{
					game.setScreen(new LeagueRecordScreen(game));
				}
				else if (transitionOut == 3)
				{
					game.setScreen(new SignUpScreen(game));
				}
				
			}
		}
	}

	@Override
	public void resize(int width, int height)
	{
		game.calculateScreenLogic("LeagueScreen");
		// Same order as the constructor: viewport first, then the camera is reset to the logical
		// y-down size.
		updateViewport(width, height);
		cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
	}

	/**
	 * Clamps the viewport width to ACTUAL_RENDER_WIDTH, removes TOP_OFFSET from the height and
	 * centres a clamped viewport horizontally; for a 1201-wide window and a render width of 1000,
	 * the width is 1000 and screenX is 201/2 = 100.
	 */
	private void updateViewport(int width, int height)
	{
		Viewport viewport = stage.getViewport();

		// Clamp the viewport to the render width and center it horizontally
		int setWidth = OrbGame.ACTUAL_RENDER_WIDTH < width ? ( int ) OrbGame.ACTUAL_RENDER_WIDTH : width;
		// The true argument centres the camera, but both callers then reset it with setToOrtho.
		viewport.update(setWidth, height-(int)OrbGame.TOP_OFFSET, true);
		
		if ( OrbGame.ACTUAL_RENDER_WIDTH < width )
		{
			viewport.setScreenX((int)(width-OrbGame.ACTUAL_RENDER_WIDTH)/2);
			// apply pushes the shifted screenX to the GL viewport.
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
		// Released next frame, so nothing left of this frame's render() draws with it.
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
		// Frees the four disposables this screen owns; it runs through the runnable that hide
		// posts.
		stage.dispose();
		shapeRenderer.dispose();
		dialogBox.dispose();
		lsp.dispose();
	}
}
