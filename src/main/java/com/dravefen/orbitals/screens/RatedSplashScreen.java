/*
 * Runs the rated-play lobby as a state machine: socket callbacks, button clicks and the back key
 * only set rssState and clear stateChangeAccounted, and render() acts on each change once per
 * frame. Starting in PREINITIAL, it shows a connecting label. The first userConnected() leads to
 * the stats stage with play and log out buttons. PLAY runs a fade to black, then hands the socket
 * handler to a new RatedGameScreen, which comes back through setScreenToThis(). LOGOUT and BACK
 * disconnect, switch screens and dispose this one on the next frame.
 */
package com.dravefen.orbitals.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.helpers.AssetHandler;
import com.dravefen.orbitals.helpers.CredManager;
import com.dravefen.orbitals.helpers.ExceptionHandler;
import com.dravefen.orbitals.helpers.RatedSocketHandler;
import com.dravefen.orbitals.screens.credentials.LogInScreen;
import com.dravefen.orbitals.tools.TweenObject;

public class RatedSplashScreen implements Screen {

	/**
	 * constructor() - sets up camera, renderer, stage, the back key listener
	 *                 and the input multiplexer.
	 *                 makes new rsh if verified, otherwise goes to the log in screen
	 * buildStageInitial() - clears the stage, adds a "Connecting to server..." label
	 *                       and a back button
	 * buildStage() - called whenever a stage rebuild is needed.
	 *                Clear, build, add stage, back button
	 * render() -check states/booleans to take proper actions
	 *           ex: pop to different screen
	 *          - check transIn boolean to apply transIn animation
	 */
	
	public enum RssState { PREINITIAL, INITIAL, CONNECTED, 
						   DISCONNECTED, LOGOUT, BACK,
						   PLAY, TRANSOUT, INGAME}

	private OrbGame game;
	private Stage stage;
	private OrthographicCamera cam;
	private ShapeRenderer shapeRenderer = new ShapeRenderer();
	/**
	 * Both tweens take 0.15 with fade easing; render reads getAlpha() from transIn for the entry
	 * overlay and from transOut for the TRANSOUT overlay.
	 */
	private TweenObject transIn  = new TweenObject(0.15f, Interpolation.fade, false);
	private TweenObject transOut = new TweenObject(0.15f, Interpolation.fade, true);
	/**
	 * userConnected() reads this value: PREINITIAL marks the first login (goes to INITIAL), and
	 * any other state goes straight to CONNECTED.
	 */
	private RssState rssState = RssState.PREINITIAL;
	/**
	 * False means rssState changed since render last acted on it. Render's switch runs only while
	 * it is false, so every writer of rssState clears it and each case sets it true, acting once.
	 */
	private boolean stateChangeAccounted = false;
	private boolean transitionIn = false;
	/**
	 * Set by the PLAY case; when the fade-out limit is reached with code 1, render moves to INGAME
	 * and puts it back to 0.
	 */
	private int transitionCode = 0; //1 = play rated
    /**
     * Holds the running game screen; the INITIAL and CONNECTED cases drop it once the lobby is
     * rebuilt.
     */
    private RatedGameScreen rgs = null;
	private RatedSocketHandler socketHandler;

	private InputMultiplexer multiplexer;
	
	public RatedSplashScreen(OrbGame game) {
		this.game = game;
		Gdx.app.log("RatedSplashScreen","In constructor");
		stage = new Stage(new ScreenViewport());
	    cam = (OrthographicCamera) stage.getCamera();
	    // A y-down camera at the logical size; the shape renderer takes its matrix once here, so
	    // the overlay rect spans 0..LOGICAL_WIDTH by 0..LOGICAL_HEIGHT.
	    cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
	    shapeRenderer.setProjectionMatrix(cam.combined);
	    
	    InputAdapter backListener = new InputAdapter(){
			@Override
			public boolean keyDown(int keycode){
				// Escape and the Android back key both request BACK; returning true consumes the
				// key.
				if (keycode == Keys.ESCAPE || keycode == Keys.BACK){
					Gdx.app.log("Orb:RatedSplashScreen", "Back button pressed.");
					rssState = RssState.BACK;
	        		stateChangeAccounted = false;
	        		return true;
	        	}
	        	return false;
			}
		};
        
        // The stage comes first, so UI actors see events before the back listener. The multiplexer
        // is kept in a field so render can reinstall it after a game screen has held input.
        multiplexer = new InputMultiplexer(stage,backListener);
        Gdx.input.setInputProcessor(multiplexer);
	    
	    // Connect if we are verified, otherwise go to log in
		if (CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED)
    		socketHandler = new RatedSocketHandler(this);
    	else
    		game.setScreen(new LogInScreen(game));
		
		transitionIn = true;
    }
	
	/**
	 * Shown in PREINITIAL until userConnected() is called.
	 */
	public void buildStageInitial(){
		stage.clear();
		Label.LabelStyle labelStyle = new Label.LabelStyle();
	    labelStyle.font = AssetHandler.circAbfont40;
	    Label stageLabel = new Label("Connecting to server...",labelStyle);
	   
	    Button backButton = new Button(new TextureRegionDrawable(AssetHandler.backButtonUp),
		   	  new TextureRegionDrawable(AssetHandler.backButtonDown));
		    backButton.setSize(150, 150);
		    backButton.setPosition(25, 1105);
		    backButton.addListener(new ClickListener(){
		    	@Override
		        public void clicked(InputEvent event, float x, float y) {
		    		rssState = RssState.BACK;
		    		stateChangeAccounted = false;
		        }
			});
		    stage.addActor(stageLabel);
		    stage.addActor(backButton);
	}
	
	/**
	 * Reads the rated user from socketHandler, so it needs a handler with a user. It runs for
	 * INITIAL, CONNECTED and DISCONNECTED.
	 */
	public void buildStage(){
		stage.clear();
		//Label and username
		Label.LabelStyle labelStyle = new Label.LabelStyle();
	    labelStyle.font = AssetHandler.circAbfont40;
	    String labelStr = "";
	    // Any state other than CONNECTED or INITIAL, in practice DISCONNECTED, labels the user as
	    // disconnected.
	    if (rssState != RssState.CONNECTED && rssState != RssState.INITIAL)
	    	labelStr = " " + socketHandler.getRatedUser().userName + "\nDisconnected...";
	    else
	    	labelStr = " " + socketHandler.getRatedUser().userName + "\nConnected...";
	    labelStr = labelStr + "\nrating: " + socketHandler.getRatedUser().rating
	    					+ "\ngames played: " + socketHandler.getRatedUser().gameCount
	    					+ "\nstages played: " + socketHandler.getRatedUser().stageCount;
	    Label stageLabel = new Label(labelStr,labelStyle);
	    stageLabel.setPosition(25, 25);
	    
	    //back button
	    Button backButton = new Button(new TextureRegionDrawable(AssetHandler.backButtonUp),
		   	  new TextureRegionDrawable(AssetHandler.backButtonDown));
		    backButton.setSize(150, 150);
		    backButton.setPosition(25, 1105);
		    backButton.addListener(new ClickListener(){
		    	@Override
		        public void clicked(InputEvent event, float x, float y) {
		    		rssState = RssState.BACK;
		    		stateChangeAccounted = false;
		        }
			});
		    
		    Button playButton = new Button(new TextureRegionDrawable(AssetHandler.blankButton),
			   	  new TextureRegionDrawable(AssetHandler.blankButton));
		playButton.setSize(260, 100);
		playButton.setPosition(225, 800);
		playButton.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The click only calls getLevel(); the state moves to PLAY only through
					// playRatedGame().
					socketHandler.getLevel();
				}
			});
		    
		Label.LabelStyle playLabelStyle = new Label.LabelStyle();
		playLabelStyle.font = AssetHandler.circAbfont40;
	    
	    Label playLabel = new Label("play",playLabelStyle);
	    playLabel.setPosition(295, 813);
	    // The label sits over the button and has its own listener, so a click on the text does the
	    // same as a click on the button.
	    playLabel.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					socketHandler.getLevel();
				}
			});
	    
	    Button logOutButton = new Button(new TextureRegionDrawable(AssetHandler.blankButton),
		   	  new TextureRegionDrawable(AssetHandler.blankButton));
	    logOutButton.setSize(260, 100);
	    logOutButton.setPosition(225, 925);
	    logOutButton.addListener(new ClickListener(){
	    	@Override
	        public void clicked(InputEvent event, float x, float y) {
	    		rssState = RssState.LOGOUT;
	    		stateChangeAccounted = false;
	        }
		});
	    
	    Label.LabelStyle logOutLabelStyle = new Label.LabelStyle();
	    logOutLabelStyle.font = AssetHandler.circAbfont40;
	    Label logOutLabel = new Label("log out",logOutLabelStyle);
	    logOutLabel.setPosition(255, 938);
	    logOutLabel.addListener(new ClickListener(){
	    	@Override
	        public void clicked(InputEvent event, float x, float y) {
	    		rssState = RssState.LOGOUT;
	    		stateChangeAccounted = false;
	        }
		});
	    
	    //add to stage
	    if (rssState == RssState.CONNECTED){
	    	stage.addActor(playButton);
	    	stage.addActor(playLabel);
	    }
	    stage.addActor(logOutButton);
	    stage.addActor(logOutLabel);
	    stage.addActor(stageLabel);
	    stage.addActor(backButton);
	}
	
	/**
	 * Re-entry from a rated game: picks CONNECTED or DISCONNECTED from the socket, so render
	 * rebuilds the stage and restores input. It also clears the in-game flag and restarts the
	 * fade-in.
	 */
	public void setScreenToThis(){
		game.setScreen(this);
		if (socketHandler.isConnected()){
			rssState = RssState.CONNECTED;
			stateChangeAccounted = false;
		}
		else{
    		rssState = RssState.DISCONNECTED;
    		stateChangeAccounted = false;
		}
		socketHandler.setInGame(false);
		transIn.reset();
		transitionIn = true;
	}
	
	/**
	 * Only records the request; render begins the fade-out on its next frame.
	 */
	public void playRatedGame(){
		rssState = RssState.PLAY;
		stateChangeAccounted = false;
	}
	
	public void userConnected(){
		Gdx.app.log("Orb:RSS", "userConnected()(user logged in)");
		if (rssState == RssState.PREINITIAL){
			rssState = RssState.INITIAL;
			stateChangeAccounted = false;
		}
		else{
			rssState = RssState.CONNECTED;
			stateChangeAccounted = false;
		}
	}
	
	public void socketDisconnected(){
		rssState = RssState.DISCONNECTED;
		stateChangeAccounted = false;
	}
	
	@Override
	public void show() {
		Gdx.app.log("Orb:RatedSplashScreen", "show()");
	    
	}

	@Override
	public void render(float delta) {
		// Errors from act or draw are logged, so the state handling below still runs this frame.
		try{
			Gdx.gl.glClearColor(0, 0, 0, 0);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			stage.act();
			stage.draw();
		}catch (Exception e){
			ExceptionHandler.logCaughtException(e, "RSS.update(): stage.act/draw.");
		}
		
		// Drawn over the stage with alpha blending, so transOut's alpha darkens the lobby step by
		// step.
		if (rssState == RssState.TRANSOUT){
			transOut.update(delta);
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	        shapeRenderer.begin(ShapeType.Filled);
	        shapeRenderer.setColor(0,0,0,transOut.getAlpha());
	        shapeRenderer.rect(0,0,OrbGame.LOGICAL_WIDTH,OrbGame.LOGICAL_HEIGHT);
	        shapeRenderer.end();
	        // Reaching the limit with code 1 sets INGAME and clears the flag, so the switch below
	        // opens the game in this same frame.
	        if (transOut.isLimitReached()){
	        	if (transitionCode == 1){
	        		rssState = RssState.INGAME;
	        		stateChangeAccounted = false;
	        		transOut.reset();
	        		transitionCode = 0;
	        	}
	        }
		}
		
		if (!stateChangeAccounted){
			Gdx.app.log("Orb:RSS","In !stateChangeAccounted loop");
			switch(rssState){
			case PREINITIAL:
				Gdx.app.log("Orb:RSS","case PREINITIAL");
				buildStageInitial();
				stateChangeAccounted = true;
				break;
			case INITIAL:
				Gdx.app.log("Orb:RSS","case INITIAL");
				// INITIAL is rewritten as CONNECTED before buildStage, so the label reads
				// Connected and the play button is added.
				rssState = RssState.CONNECTED;
				stateChangeAccounted = true;
				buildStage();
				// Restores this screen's input processor, since setInputProcessor is global.
				Gdx.input.setInputProcessor(multiplexer);
				rgs = null;
				break;
			case CONNECTED:
				Gdx.app.log("Orb:RSS","case CONNECTED");
				buildStage();
				stateChangeAccounted = true;
				Gdx.input.setInputProcessor(multiplexer);
				rgs = null;
				break;
			case DISCONNECTED:
				Gdx.app.log("Orb:RSS","case DISCONNECTED");
				buildStage();
				stateChangeAccounted = true;
				// Back from a game while disconnected, the lobby takes the input back as well.
				Gdx.input.setInputProcessor(multiplexer);
				break;
			case LOGOUT:
				CredManager.logOut();
			    socketHandler.disconnect();   
			    stage.clear();
			    // Resetting to PREINITIAL with the flag set leaves nothing pending on this
			    // instance.
			    rssState = RssState.PREINITIAL;
				stateChangeAccounted = true;
			    game.setScreen(new LogInScreen(game));
			    // Left for good: released next frame, as this frame still draws.
			    Gdx.app.postRunnable(this::dispose);
				break;
			case BACK:
				socketHandler.disconnect();
			    stage.clear();
			    rssState = RssState.PREINITIAL;
				stateChangeAccounted = true;
			    game.setScreen(new SplashScreen(game));
			    Gdx.app.postRunnable(this::dispose);
				break;
			case PLAY:
				// Starts only the fade; with the flag set, the following frames just draw the
				// overlay until transOut's limit.
				rssState = RssState.TRANSOUT;
				stateChangeAccounted = true;
				transitionCode = 1;
				break;
			case INGAME:
				stateChangeAccounted = true;
				// Counts the game locally before it starts, so the stats label shows it on return.
				socketHandler.getRatedUser().gameCount++;
				socketHandler.setInGame(true);
				// The game screen gets this screen and the handler; the handler learns of it
				// through setRgs and is marked in game.
				rgs = new RatedGameScreen(game, this, socketHandler);
				socketHandler.setRgs(rgs);
				game.setScreen(rgs);
				break;
			default:
				break;
			}
		}
		
		// Drawn last, over the stage. When the limit is reached, the flag clears and the tween
		// resets, so setScreenToThis() can run it again.
		if (transitionIn){
			if (!transIn.isLimitReached()){
				transIn.update(delta);
				Gdx.gl.glEnable(GL20.GL_BLEND);
				Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		        shapeRenderer.begin(ShapeType.Filled);
		        shapeRenderer.setColor(0,0,0,transIn.getAlpha());
		        shapeRenderer.rect(0,0,OrbGame.LOGICAL_WIDTH,OrbGame.LOGICAL_HEIGHT);
		        shapeRenderer.end();
			}
			else{
				transitionIn = false;
				transIn.reset();
			}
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
		
	}

	/**
	 * Not called from hide(): this screen is hidden during each rated game and shown again after
	 * it. The LOGOUT and BACK cases call it when the screen is left for good.
	 */
	@Override
	public void dispose() {
		Gdx.app.log("RatedSplashScreen", "In disconnect()");
		// Closes the connection before freeing the stage and renderer.
		socketHandler.disconnect();
		stage.dispose();
		shapeRenderer.dispose();
	}

}
