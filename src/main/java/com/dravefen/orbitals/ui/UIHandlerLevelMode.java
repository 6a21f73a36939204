/*
 * Draws and drives the in-level UI for a level screen, including the ready panel, game-over and
 * win screens, the endless-mode HUD and the screen fades. Each frame, update() compares the
 * LevelHandler's current state with its own uiState, and on a change it rebuilds the shared
 * scene2d stage for that phase. Filled ShapeRenderer panels and tween-driven overlays are drawn
 * around the stage: a fade-in, the game-over pop and white flash, and a particle burst on a win.
 * Button listeners only set transitionOut, and update() then runs a black fade-out before asking
 * the screen to navigate. The tick and minTick fields bound the player's slow-down setting, which
 * is saved through CredManager and pushed to the screen as a float multiplier.
 */
package com.dravefen.orbitals.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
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
import com.dravefen.orbitals.gameobjects.ParticleSystem;
import com.dravefen.orbitals.gameworld.LevelHandler;
import com.dravefen.orbitals.gameworld.LevelHandler.GameMode;
import com.dravefen.orbitals.gameworld.LevelHandler.GameState;
import com.dravefen.orbitals.helpers.AssetHandler;
import com.dravefen.orbitals.helpers.CredManager;
import com.dravefen.orbitals.helpers.CredManager.VerifiedState;
import com.dravefen.orbitals.helpers.ExceptionHandler;
import com.dravefen.orbitals.helpers.LevelList;
import com.dravefen.orbitals.helpers.SoundHandler;
import com.dravefen.orbitals.screens.LevelGameScreen;
import com.dravefen.orbitals.screens.LevelMenuScreen;
import com.dravefen.orbitals.tools.TweenObject;
import com.dravefen.orbitals.tools.TweenSeries;
import com.dravefen.orbitals.tools.TweenSeries.SequenceType;
import com.dravefen.orbitals.ui.actors.HighScorePanel;
import com.dravefen.orbitals.ui.actors.OrbitalsTextButton;
import com.dravefen.orbitals.ui.actors.ToastMessage;
import com.dravefen.orbitals.ui.actors.ToastMessage.ToastState;

import java.util.ArrayList;
import java.util.Iterator;

public class UIHandlerLevelMode {
    private ShapeRenderer popRenderer;
	/**
	 * The phase this UI last built itself for; when it differs from level.getCurrentState(),
	 * update() rebuilds. It is set to READY_FADE while the level is already RUNNING, and it only
	 * becomes RUNNING once readyFadeTween finishes.
	 */
	private LevelHandler.GameState uiState;
	private Stage stage;
	private ScreenViewport viewport;
	/**
	 * The stage camera, set with setToOrtho(true, ...) so y grows downward; positions such as 25f,
	 * 20f therefore sit near the top-left of the logical screen.
	 */
	private OrthographicCamera cam;
	private LevelHandler level;
	private LevelGameScreen levelGameScreen;
    
	/**
	 * Height of the grey top bar drawn behind the back button and the level titles.
	 */
	private final float TOPBOXHEIGHT = 180;
	
	/**
	 * The slow-down and speed-up buttons, built in setToReady only outside tutorial mode; update()
	 * recolours them each READY frame.
	 */
	private OrbitalsTextButton minusPoint1Button;
	private OrbitalsTextButton plusPoint1Button;
	private Label speedLabel;
    /**
     * Total width of the speed row: two buttons plus 60 of gaps plus the label width. With
     * 120-wide buttons this is 300 plus the label.
     */
    private float speedInterfaceWidth;
	/**
	 * Three star icons whose visibility shows the rating for the current speed; setSpeedLabel sets
	 * it.
	 */
	private Image star1;
	private Image star2;
	private Image star3;
	
	
	//toast related
    private boolean toastActive = false;
    private ToastMessage toastMessage;
	
	//endless mode related vars
	private Label.LabelStyle leagueModeLabelStyle = new Label.LabelStyle();
	/**
	 * Records which mode the READY stage was last built for, so a mode switch while READY forces
	 * setToReady to run again.
	 */
	private boolean isUIleagueMode;
	/**
	 * Last zap count and speed shown in the endless HUD. They are compared each RUNNING frame so
	 * the labels are relaid out only on change, and the game-over score text reuses them.
	 */
	private int leagueZaps = 0;
	private float leagueSpeedX = 0f;
	/**
	 * A second stage on the same viewport, drawn only while RUNNING in league mode, on top of the
	 * game.
	 */
	private Stage leagueHUDstage;
	private Label leagueZapsLabel;
	private Label leagueSpeedXlabel;
	
	
	//highscore panel
	private HighScorePanel hsp = null;
	
	/**
	 * A repeating series of two 0.75 s tweens; its alpha pulses the tap message, the endless label
	 * and the speed buttons.
	 */
	private TweenSeries touchMessageTweens;
	
	//used for demo mode
	private Label flashLabel;
	
	/**
	 * Created in setToReady for tutorial levels, unless a tutorial is already running, in which
	 * case the existing handler is kept.
	 */
	private TutorialHandler tutorialHandler = null;
	
	/**
	 * Set from outside. While true, setToReady keeps the current tutorial handler and the top bar
	 * is hidden on game over. A level win clears it.
	 */
	private boolean tutorialRunning = false;
	/**
	 * Chooses where the back action (transitionOut 1) goes: the league level list, or the level
	 * menu.
	 */
	private boolean fromLeagueLevels = false;
	
	private ShapeRenderer shapeRenderer = new ShapeRenderer();
	
	/**
	 * transIn advances from construction, and again after nextLevelReset, until its limit, drawing
	 * a black full-screen rect with its alpha. transOut advances only while transitionOut is
	 * nonzero.
	 */
	private TweenObject transIn = new TweenObject(0.15f,Interpolation.fade,false);
	private TweenObject transOut = new TweenObject(0.15f,Interpolation.fade,true);
	/**
	 * Set by button listeners and by tutorialResetsLevel, and acted on only once transOut reaches
	 * its limit. Cases 2 and 3 reset it to 0 and reload; 1 and 4 leave the screen.
	 */
	private int transitionOut = 0; // 1=back to menu, 2=next level, 3=replay current level, 4=back to splash
	
	
	/**
	 * Game over plays in two phases: inGameOverPop grows a circle, then inGameOverFade flashes
	 * white. Both are driven by gameOverPopAnimation.
	 */
	private boolean inGameOverPop = false;
	private boolean inGameOverFade = false;
	
	/**
	 * A win goes fade, then particle pop (inLevelbeatPop), then the post state. These flags select
	 * the branch renderBackgroundBoxes takes.
	 */
	private boolean inLevelbeatPop = false;
	private boolean inPostLevelBeatPop = false;
	
	/**
	 * Scales the win burst with the background density; for example, a factor of 0.5 gives
	 * (int)(0.5*100) = 50 systems of 50 pieces each.
	 */
	private final int NUMBER_PARTICLE_SYSTEMS = (int)(SplashScreenBackground.DENSITY_FACTOR*100); 
	private final int PIECES_PER_SYSTEM = 50;
	private ArrayList<ParticleSystem> particleSystemArrayList = new ArrayList<ParticleSystem>();
	
	private TweenObject readyFadeTween = new TweenObject(0.25f,Interpolation.fade,false);
	
	/**
	 * Drives the darkening of the panels after a win; when it reaches its limit, the win stage and
	 * the particles are created.
	 */
	private TweenObject levelBeatFadeTween = new TweenObject(0.525f,Interpolation.fade,true);
	private TweenObject gameOverPopCirc = new TweenObject(0.15f,Interpolation.exp10Out,true);
	private TweenObject gameOverPopFade = new TweenObject(0.4f,Interpolation.circleIn,false);
	
	/**
	 * Style shared by flashLabel. Its fontColor is rewritten each READY frame for the pulse, and
	 * setRunningDemoStage sets it to faint white.
	 */
	private Label.LabelStyle levelTapMessageStyle = new Label.LabelStyle();
	
	private int leaguePoints = -1;
	private float leagueSpeed = -1f;
	
	/**
	 * Every 7 recorded attempts on an unbeaten level unlock one more 0.1 slow-down step, up to 9
	 * steps.
	 */
	private final int ATTEMPTS_PER_DOWNTICK = 7;
	/**
	 * Speed offset in tenths, kept between minTick and 0. The multiplier is 1 + tick*0.1, so tick
	 * -3 gives 0.7x.
	 */
	private int tick = 0;
	/**
	 * The lowest tick the minus button may reach; setToReady recomputes it from attempts.
	 */
	private int minTick = 0;

	/**
	 * Builds both stages on one ScreenViewport, the endless HUD labels, the toast and the pulse
	 * tweens, then builds the READY stage for the level's mode.
	 */
	public UIHandlerLevelMode(LevelGameScreen levelGameScreen, ShapeRenderer popRenderer, boolean fromLeagueLevels) {
		this.fromLeagueLevels = fromLeagueLevels;
		this.levelGameScreen = levelGameScreen;
		this.level = levelGameScreen.getLevel();

		viewport = new ScreenViewport();
		stage = new Stage(viewport);
		cam = (OrthographicCamera)stage.getCamera();
		// y-down logical coordinates; every position used in this class assumes this orientation.
		cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT); 
		
		shapeRenderer.setProjectionMatrix(cam.combined);

	      //LEAGUE MODE
		  leagueHUDstage = new Stage(viewport);
	      Label.LabelStyle leagueHUDstyle = new Label.LabelStyle();
	      leagueHUDstyle.font = AssetHandler.ubuntu60;
	      leagueHUDstyle.fontColor = Color.SKY;
	      leagueZapsLabel = new Label("" + 0, leagueHUDstyle);
	      leagueZapsLabel.setPosition(25f,10f);
	      leagueHUDstage.addActor(leagueZapsLabel);
	      leagueSpeedXlabel = new Label("0.0x", leagueHUDstyle);
	      // Right-aligns the speed label 20 in from the right edge, using the width of the initial
	      // "0.0x" text.
	      leagueSpeedXlabel.setPosition(OrbGame.LOGICAL_WIDTH - leagueSpeedXlabel.getWidth()- 20f,10f);
	      leagueHUDstage.addActor(leagueSpeedXlabel);
	      
	      // Fits the viewport to the current window before any drawing; see updateViewport.
	      updateViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	      this.popRenderer = popRenderer;
	      
	      toastMessage = new ToastMessage(AssetHandler.ubuntu48,10f,2f);
	      
	      touchMessageTweens = new TweenSeries(SequenceType.REPEAT);
	      touchMessageTweens.add(new TweenObject(0.75f,Interpolation.exp5Out,true));
	      touchMessageTweens.add(new TweenObject(0.75f,Interpolation.linear,false));
	      
	      this.uiState = LevelHandler.GameState.READY;  
	      
	      

		  // Only LEVELMODE and LEAGUEMODE get a READY stage; for any other mode the stage stays
		  // empty until update() sees a state change.
		  if(levelGameScreen.getLevel().getGameMode() == GameMode.LEVELMODE) { 
			  setToReady(false);
		  } else if(levelGameScreen.getLevel().getGameMode() == GameMode.LEAGUEMODE)   {
			  setToReady(true);
		  }
	}
	
	/**
	 * Only clears the stage and starts the pop. The game-over widgets are added later by
	 * setGameOverStage, once gameOverPopAnimation's circle finishes.
	 */
	private void setToGameOver() {
		stage.clear();
		uiState = LevelHandler.GameState.GAMEOVER;
		inGameOverPop = true;
	}
	
	/**
	 * Builds the game-over screen: a title, a subtitle chosen by mode and cause, and, outside
	 * tutorial mode, back, replay and (in league mode) next buttons plus a high-score panel.
	 */
	private void setGameOverStage() {
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = AssetHandler.ubuntu65;
		
		Button backButton = new Button(new TextureRegionDrawable(AssetHandler.backButtonUp),
				new TextureRegionDrawable(AssetHandler.backButtonDown));

		Label title = new Label("Game Over.",labelStyle);
		// Horizontally centred with a +15 nudge; the subtitle labels use the same offset so they
		// line up under it.
		title.setPosition(OrbGame.LOGICAL_WIDTH/2-title.getWidth()/2+15,25f);

		if(level.getGameMode() == GameMode.LEAGUEMODE) {
			// show score
			Label.LabelStyle labelStyleSmall = new Label.LabelStyle();
			labelStyleSmall.font = AssetHandler.ubuntu48;
			labelStyleSmall.fontColor = Color.SKY;
		      
			Label scoreRunLabel;
		      
		    // Verified users see zaps and speed. Everyone else sees the best zap count stored in
		    // preferences under the level name, which libGDX Preferences.getInteger returns as 0
		    // when no entry exists.
		    if(CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED) {
		    	scoreRunLabel = new Label("zaps: " + leagueZaps + " - speed: " 
		    		                        + String.format("%.1f", leagueSpeedX) + "x",labelStyleSmall);
		    } else {
		    	int highestLeagueZaps = CredManager.getHighestZapPrefs().getInteger(levelGameScreen.getCurrentLevelName());
		    	scoreRunLabel = new Label("zaps: " + leagueZaps + " - best: " + highestLeagueZaps,labelStyleSmall);
		    }
		    
		    scoreRunLabel.setPosition(OrbGame.LOGICAL_WIDTH/2-scoreRunLabel.getWidth()/2+15, title.getY()+title.getHeight());
		    stage.addActor(scoreRunLabel);

		} else {
			if(!levelGameScreen.isTutorialMode()) {
				Label.LabelStyle sunLossLabelStyle = new Label.LabelStyle();
				sunLossLabelStyle.font = AssetHandler.ubuntu48;
				sunLossLabelStyle.fontColor = Color.YELLOW;
				
				Label sunLossAlertLabel;
				// The subtitle tells apart a loss from a link-line touching the sun and a loss
				// from missing the target colour.
				if(level.isSunLoss()) {
					sunLossAlertLabel = new Label("(link-line/sun collision)",sunLossLabelStyle);
				} else {
					 sunLossAlertLabel = new Label("(missed target color)",sunLossLabelStyle);
				}
				
				sunLossAlertLabel.setPosition(OrbGame.LOGICAL_WIDTH/2-sunLossAlertLabel.getWidth()/2+15,title.getY()+title.getHeight());
			    stage.addActor(sunLossAlertLabel);
			}
	    }
		
		// In tutorial mode no buttons or title are added and the screen gets no input, so the
		// tutorial handler drives what follows.
		if(!levelGameScreen.isTutorialMode()) {
	        backButton.setSize(100, 100);
	        backButton.setPosition(25f, 20f);
	        backButton.addListener(new ClickListener() {
	           @Override
	              public void clicked(InputEvent event, float x, float y) {		
		                // A negative level number marks a tutorial level, so back goes to the
		                // splash (4); otherwise it goes to the menu (1). The ready and win screens
		                // use the same rule.
		                if(levelGameScreen.getCurrentLevelNumber() < 0)  {
		                	transitionOut = 4;
		                } else {
		                	transitionOut = 1;
		                }    
		              SoundHandler.playSplashTrans();
	           }
	        });
			
			Button replayButton = new Button(new TextureRegionDrawable(AssetHandler.replayButtonUp),
					new TextureRegionDrawable(AssetHandler.replayButtonDown));
	        replayButton.setSize(360f, 100f);
	        // Places the replay button 20 above the padded target box; with y-down this is just
	        // above it.
	        replayButton.setPosition(OrbGame.LOGICAL_WIDTH / 2 - replayButton.getWidth() / 2,
	           level.getTargetBox().y - LevelHandler.TARGET_BOX_PADDING - replayButton.getHeight() - 20f);
	        replayButton.addListener(new ClickListener() {
	            @Override
	            public void clicked(InputEvent event, float x, float y) {	            	
	            	// The ad check runs before the fade-out starts; the reload itself happens in
	            	// update() when transOut finishes.
	            	levelGameScreen.callAdCheck();
                   transitionOut = 3;  
                   SoundHandler.playStartLev();
                   // Mutes the loss sound so it doesn't carry into the replayed level.
                   SoundHandler.setLossSoundVolume(0);
                 }
	          });
	   
	        
	        // Endless mode also offers a next button at y 200, which loads the next level through
	        // transitionOut 2.
	        if(level.getGameMode() == GameMode.LEAGUEMODE) {
		        Button nextButton = new Button(new TextureRegionDrawable(AssetHandler.nextButtonUp),
						new TextureRegionDrawable(AssetHandler.nextButtonDown));
		        	        nextButton.setSize(360f, 100f);
		        	        nextButton.setPosition(OrbGame.LOGICAL_WIDTH/2-nextButton.getWidth()/2, 200f);
		        	        nextButton.addListener(new ClickListener() {
		        	           @Override
		        	           public void clicked(InputEvent event, float x, float y) {
		        	        	   
		        	               levelGameScreen.callAdCheck();
            	   				   transitionOut = 2;
                                   SoundHandler.playStartLev();
		        	            }
		        	        });
		        stage.addActor(nextButton);
	        }
	        
	        stage.addActor(backButton);
	        stage.addActor(replayButton);
	        stage.addActor(title);
	        levelGameScreen.setUIinput(stage);
		} else {
			levelGameScreen.setNoInput();
		}
		
		if(!levelGameScreen.isTutorialMode()) {
		   // The panel is handed the shared viewport, and the viewport and camera are re-applied
		   // right after it is built, restoring the y-down logical projection.
		   hsp = new HighScorePanel(level.getTargetBox().y,viewport);
		   updateViewport(Gdx.graphics.getWidth(),Gdx.graphics.getHeight()); 
		   cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT); 
		}
		
	   // Hides the screen's target box once the game-over screen is built.
	   levelGameScreen.setTargetBox(false);
	}
	
	
	  //-------------------------------------//
	 //------WHEN LEVEL IS NOT RUNNING------//
    //-------------------------------------//
	private void setToReady(boolean leagueMode) {
		
		uiState = LevelHandler.GameState.READY;
		stage.clear();
		
		// Resets leaderboard data and drops any high-score panel from the previous attempt, so a
		// new one is created on the next end screen.
		CredManager.resetLeaderBoardArray();
		if(hsp != null) hsp.dispose();
		hsp = null;
		final String levelName = level.getLevelFileHandle().nameWithoutExtension();
		
		final int levelAttempts = CredManager.getLevelAttempts(levelName);
		// Attempts left until another step unlocks; for example, 10 attempts gives 7 - 10%7 = 4.
		final int attemptsToNextTick = ATTEMPTS_PER_DOWNTICK - levelAttempts%ATTEMPTS_PER_DOWNTICK;
		// A beaten level, or a deluxe user, gets the full range down to -9. Otherwise each 7
		// attempts add a step, so 10 attempts give minTick = -(10/7) = -1.
		if(CredManager.isLevelBeat(levelName) >= 0 || CredManager.isUserDeluxe()) {
			minTick = -9;
		} else {
			minTick = -(levelAttempts/ATTEMPTS_PER_DOWNTICK);
			if(minTick < -9) minTick = -9;
		}
		
		// Restores the saved speed for this level and pushes it to the screen as tick*0.1+1; for
		// example, -4 gives 0.6. The restored value is not clamped to minTick here.
		tick = CredManager.getLastLevelSpeed(levelName);
		levelGameScreen.setFloatMultiplier(tick*0.1f+1f);
		
		//touch screen to begin
		levelTapMessageStyle.font = AssetHandler.ubuntu60;
		// Shows "DEMO MODE" in tutorial levels until the tutorial hands control to the player.
		if(levelGameScreen.isTutorialMode() && (tutorialHandler == null || !tutorialHandler.isInUserPlayScript())) {
		    flashLabel = new Label("DEMO MODE",levelTapMessageStyle);
		} else {
			flashLabel = new Label("touch screen\n     to begin",levelTapMessageStyle);
		}
		// Centres the message in the target box, lifted slightly by dividing the label height by
		// 1.25.
		flashLabel.setPosition(OrbGame.LOGICAL_WIDTH/2-flashLabel.getWidth()/2,
				         level.getTargetBox().y+level.getTargetBox().height/2-flashLabel.getHeight()/1.25f);

		stage.addActor(flashLabel);
		
		Button backButton = new Button(new TextureRegionDrawable(AssetHandler.backButtonUp),
				new TextureRegionDrawable(AssetHandler.backButtonDown));
	    backButton.setSize(100, 100);
	    backButton.setPosition(25f, 20f);
	    backButton.addListener(new ClickListener() {
	        @Override
	        public void clicked(InputEvent event, float x, float y) {	
	        	
	            if(levelGameScreen.getCurrentLevelNumber() < 0)  {
	               transitionOut = 4;
	            } else  {
	              transitionOut = 1;
	            }
	            
	            SoundHandler.playSplashTrans();
	        }
	    });
	    stage.addActor(backButton);
	    
		// All speed and mode widgets below are built only outside tutorial mode; tutorial levels
		// get just the message, back button and title.
		if(!levelGameScreen.isTutorialMode()) {
		   TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle( 
				  new TextureRegionDrawable(AssetHandler.blankButton),
				  new TextureRegionDrawable(AssetHandler.blankButton),
				  new TextureRegionDrawable(AssetHandler.blankButton), 
				  AssetHandler.circAbfont72);
		   
		   textButtonStyle.downFontColor = Color.YELLOW;
		   textButtonStyle.fontColor = Color.WHITE;

		   
		   TextButton.TextButtonStyle textButtonStyle2 = new TextButton.TextButtonStyle( 
				  new TextureRegionDrawable(AssetHandler.blankButton),
				  new TextureRegionDrawable(AssetHandler.blankButton),
				  new TextureRegionDrawable(AssetHandler.blankButton), 
				  AssetHandler.ubuntu34);
		   
		   textButtonStyle2.downFontColor = Color.YELLOW;
		   textButtonStyle2.fontColor = Color.WHITE;
		   
		   
		   minusPoint1Button = new OrbitalsTextButton("<",textButtonStyle,0);
		   minusPoint1Button.setSize(120, 120);
		   minusPoint1Button.addListener(new ClickListener() {
			    @Override
			    public void clicked(InputEvent event, float x, float y) {

			    // Steps down until minTick. At that limit, if further steps are still locked
			    // (above -9), a toast shows the attempts still needed; at -9 the tap does nothing.
			    if(tick > minTick) {
				      tick--;
				      levelGameScreen.setFloatMultiplier(tick*0.1f+1f);
				      setSpeedLabel();
				      CredManager.setLastLevelSpeed(levelName, tick);
			      } else if(tick > -9) {
			    	  // attemptsToNextTick was captured when this stage was built, so the count
			    	  // stays as it was until the stage is rebuilt.
			    	  toastMessage.setMessage("Reached slow-down limit\n     " + attemptsToNextTick + " attempts to lower");
			    	  toastMessage.setPosition(OrbGame.LOGICAL_WIDTH/2 - toastMessage.getWidth()/2, 350);
			    	  toastMessage.start(0.3f, true);
			    	  toastActive = true;
			      }
		       }
		   });
		 
		   Label.LabelStyle speedMultiplierLabelStyle = new Label.LabelStyle(); 
		   speedMultiplierLabelStyle.font = AssetHandler.ubuntu54;
		   speedLabel = new Label("Speed: "+ String.format("%.1f", levelGameScreen.getFloatMultiplier())+"x",
				                   speedMultiplierLabelStyle);
		   
           plusPoint1Button = new OrbitalsTextButton(">",textButtonStyle,0);
           plusPoint1Button.setSize(120, 120);
		   plusPoint1Button.addListener(new ClickListener() {
			   @Override
			   public void clicked(InputEvent event, float x, float y) {
			       // Steps back up toward normal speed, never above 0. Each change is applied to
			       // the screen, shown, and saved for this level.
			       if(tick < 0) {
				      tick++;
				      if(tick > 0) tick = 0;
				      levelGameScreen.setFloatMultiplier(tick*0.1f+1f);
				      setSpeedLabel();
				      CredManager.setLastLevelSpeed(levelName, tick);
			    }
	         }
	      });
		   
		 // Measured after the label exists so the row can be centred as one block; the background
		 // panel in renderSpeedInterfaceBackground uses this width.
		 speedInterfaceWidth = minusPoint1Button.getWidth()*2+60f+speedLabel.getWidth();
	    
		 minusPoint1Button.setPosition(OrbGame.LOGICAL_WIDTH/2-(speedInterfaceWidth)/2, 205f);
		 
		 float speedInterfaceX = minusPoint1Button.getX(); 
	     float speedInterfaceY = minusPoint1Button.getY()-5f;
		
		 star2 = new Image(AssetHandler.starIcon);
		 star2.setSize(40f,40f);
	     // star2 is centred, and star1 and star3 sit one icon width to its left and right, 10
	     // below the row top. The speed label goes under the stars, between the two buttons.
	     star2.setPosition(OrbGame.LOGICAL_WIDTH/2-star2.getWidth()/2,speedInterfaceY+10f);
		 
		 star1 = new Image(AssetHandler.starIcon);
		 star1.setSize(40f,40f);
		 star1.setPosition(star2.getX()-star1.getWidth(),star2.getY());
		 
		 star3 = new Image(AssetHandler.starIcon);
		 star3.setSize(40f,40f);
		 star3.setPosition(star2.getX()+star3.getWidth(), star2.getY());
		 
		
		 speedLabel.setPosition(speedInterfaceX+minusPoint1Button.getWidth()+30f,
				        star2.getY()+star2.getHeight()+10f);
		 
		 plusPoint1Button.setPosition(speedLabel.getX()+speedLabel.getWidth()+30f,minusPoint1Button.getY());
		 
		 // The speed row and stars are built in both modes but added only in level mode; endless
		 // mode sets its own starting speed below.
		 if(!leagueMode) {
			 stage.addActor(star1);
			 stage.addActor(star2);
			 stage.addActor(star3);
		     stage.addActor(minusPoint1Button);
			 stage.addActor(plusPoint1Button);
		     stage.addActor(speedLabel);
		 }
		 
		 
		 Label.LabelStyle leagueDescLabelStyle = new Label.LabelStyle();
		 leagueDescLabelStyle.font = AssetHandler.ubuntu34;
	     
	     // Sets the initial text and star count from the multiplier loaded above.
	     if(!leagueMode) setSpeedLabel();
	     
			final TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle(
					new TextureRegionDrawable(AssetHandler.blankButton),
					new TextureRegionDrawable(AssetHandler.blankButton),
					new TextureRegionDrawable(AssetHandler.blankButton), 
					AssetHandler.circAbfont40);
			tbs.fontColor = new Color(0.8f,0.8f,0.8f,1f);
			tbs.downFontColor = Color.YELLOW;
	     
	    	 if(!leagueMode) {
			     final OrbitalsTextButton gotoLeagueButton = new OrbitalsTextButton("goto league",tbs,0);
	             gotoLeagueButton.setSize(395f, 100f);
	             gotoLeagueButton.setPosition(OrbGame.LOGICAL_WIDTH /2 - gotoLeagueButton.getWidth() / 2,
                                              level.getTargetBox().y - gotoLeagueButton.getHeight() - 50f);
			     gotoLeagueButton.setColor(new Color(0.7f,0.7f,0.7f,1f));

			     gotoLeagueButton.addListener(new ClickListener() {
				    @Override
					public void clicked(InputEvent event, float x, float y) {
					    LevelList.playingEndless = true;
					    level.setGameMode(GameMode.LEAGUEMODE);
				   }
			    });
			    
			    if(CredManager.isUserDeluxe() && CredManager.getVerifiedState() == VerifiedState.VERIFIED) {
			    }
	    	 } else {
	    		 // Endless mode shows a pulsing "endless mode" label and replaces the saved speed
	    		 // with the level's starting league speed.
	    		 leagueModeLabelStyle.font = AssetHandler.circAbFont56;
	    		 leagueModeLabelStyle.fontColor = Color.WHITE;
	    		 
	    		 Label leagueModeLabel = new Label("endless mode",leagueModeLabelStyle);
	    		 leagueModeLabel.setPosition(OrbGame.LOGICAL_WIDTH/2-leagueModeLabel.getWidth()/2,200f);
	    		 	    		 
	    		 stage.addActor(leagueModeLabel);
	    		 levelGameScreen.setFloatMultiplier(level.getLeagueSpeedXstart());
	    	 }

		} 
		
		// A fresh tutorial handler is built only when no tutorial is running, so a running
		// tutorial survives the stage rebuild.
		if(levelGameScreen.isTutorialMode() && !tutorialRunning) {
		    if(tutorialHandler != null) tutorialHandler.dispose();
		    tutorialHandler = new TutorialHandler(levelGameScreen.getCurrentLevelNumber(),levelGameScreen,cam);
		}
		
		levelGameScreen.setMultiInput(stage);
	
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = AssetHandler.ubuntu65;
		
		String titlePrefix = levelGameScreen.isTutorialMode() ? "  Tutorial " :"Level ";
		// Positive numbers are shown as they are; others are shifted by 4, so -3 shows as 1 and 0
		// shows as 4.
		int levelNumber = levelGameScreen.getCurrentLevelNumber() > 0 ? 
				   levelGameScreen.getCurrentLevelNumber() : levelGameScreen.getCurrentLevelNumber()+4;
		Label levelNumberLabel = new Label(titlePrefix + levelNumber,labelStyle);
		levelNumberLabel.setPosition(OrbGame.LOGICAL_WIDTH/2 - levelNumberLabel.getWidth()/2, backButton.getY());
		stage.addActor(levelNumberLabel);
		
	    Label.LabelStyle smallLabelstyle = new Label.LabelStyle();
	    smallLabelstyle.font = AssetHandler.ubuntu54;
		
		if(!levelGameScreen.isTutorialMode()) {
		    // The quoted level name goes just under the number, outside tutorials only.
		    Label levelNameLabel = new Label("\"" + levelGameScreen.getCurrentLevelName() + "\"",smallLabelstyle);
		    levelNameLabel.setPosition(OrbGame.LOGICAL_WIDTH/2-levelNameLabel.getWidth()/2,
				                       levelNumberLabel.getY()+levelNumberLabel.getHeight()+5f);  
	        stage.addActor(levelNameLabel);
		}

	}
	
	/**
	 * Builds the win screen, a title with back, next and replay buttons, after the win fade. It
	 * first records the beaten level for the level menu as a zero-based index (level 5 stores 4).
	 */
	private void setLevelBeatStage() {

		if(levelGameScreen.getCurrentLevelNumber() > 0) {
		   LevelMenuScreen.lastLevelBeat = levelGameScreen.getCurrentLevelNumber()-1;
		   LevelMenuScreen.usingLastLevelBeat = true;
		} else {
			LevelMenuScreen.usingLastLevelBeat = false;
		}
		
		// Clears the menu's scrolled flag, so the menu positions itself again on return.
		LevelMenuScreen.isScrolled = false;
		
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = AssetHandler.ubuntu65;
		   
	    Button backButton = new Button(new TextureRegionDrawable(AssetHandler.backButtonUp),
		            new TextureRegionDrawable(AssetHandler.backButtonDown));
		backButton.setSize(100, 100);
		backButton.setPosition(25f,15f);
		backButton.addListener(new ClickListener() {
		    @Override
			public void clicked(InputEvent event, float x, float y) {
		       	
		       	if(levelGameScreen.getCurrentLevelNumber() < 0)  {
		               transitionOut = 4;
		        } else {
		              transitionOut = 1;
		        }
		        

		       	
		       	SoundHandler.playSplashTrans();

		    }
	    });
		
        Label winLabel = new Label("You win!",labelStyle);
        winLabel.setPosition(OrbGame.LOGICAL_WIDTH/2-winLabel.getWidth()/2,35f);
		
	    Button nextButton = new Button(new TextureRegionDrawable(AssetHandler.nextButtonUp),
				new TextureRegionDrawable(AssetHandler.nextButtonDown));
	        nextButton.setSize(360f, 100f);
	        nextButton.setPosition(OrbGame.LOGICAL_WIDTH / 2 - nextButton.getWidth() / 2,
	           level.getTargetBox().y - LevelHandler.TARGET_BOX_PADDING - nextButton.getHeight()
	           - 20f);
	        nextButton.addListener(new ClickListener() {
	          @Override
	          public void clicked(InputEvent event, float x, float y) {
	        	  levelGameScreen.callAdCheck();
	        	  transitionOut = 2;
                  SoundHandler.playStartLev();
	          }
	        });
	        
	    Button replayButton = new Button(new TextureRegionDrawable(AssetHandler.replayButtonUp),
				new TextureRegionDrawable(AssetHandler.replayButtonDown));
	    replayButton.setSize(360f, 100f);
	    replayButton.setPosition(OrbGame.LOGICAL_WIDTH / 2 - nextButton.getWidth() / 2, 200f);
	    replayButton.addListener(new ClickListener() {
	         @Override
	         public void clicked(InputEvent event, float x, float y) {
	        	levelGameScreen.callAdCheck();
	        	transitionOut = 3;  
                SoundHandler.playStartLev();
                SoundHandler.setLossSoundVolume(0);
	         }
	    });
	        
	    stage.addActor(winLabel);
	    stage.addActor(backButton);
	    // Next is offered only while the level number is under 96 for deluxe users, or under 48
	    // (the free levels) otherwise.
	    if(CredManager.isUserDeluxe() && levelGameScreen.getCurrentLevelNumber() < 96 || 
	    		  !CredManager.isUserDeluxe() && levelGameScreen.getCurrentLevelNumber() < 48 ) {
		      stage.addActor(nextButton);
	    }

	    // Tutorial wins get no replay button.
	    if(!levelGameScreen.isTutorialMode()) stage.addActor(replayButton);

	    levelGameScreen.setTargetBox(false);
	    levelGameScreen.setUIinput(stage);
	    // Leaves tutorial mode after a win, so the next load through this screen starts as a
	    // normal level.
	    levelGameScreen.setTutorialMode(false);
	    
	    // Only positive (non-tutorial) level numbers get a high-score panel.
	    if(levelGameScreen.getCurrentLevelNumber() > 0)  {
		    hsp = new HighScorePanel(level.getTargetBox().y,viewport);
		    updateViewport(Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
		    cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT); 
	    }
	}
	
	/**
	 * Refreshes the speed text and stars. At 0.99 or above all three stars show, from 0.69 up two
	 * show, and below that one. The margins under 1.0 and 0.7 keep float results of tick*0.1f+1f
	 * in the intended band; for example, tick -3 gives about 0.7, so two stars.
	 */
	private void setSpeedLabel() {
		   speedLabel.setText("Speed: " + String.format("%.1f", levelGameScreen.getFloatMultiplier())+"x");	
		   if(levelGameScreen.getFloatMultiplier() >= .99f) {
			  star1.setVisible(true);
			  star2.setVisible(true);
			  star3.setVisible(true);
		   } else if(levelGameScreen.getFloatMultiplier() < .99f && levelGameScreen.getFloatMultiplier() >= .69) {
			  star1.setVisible(true);
			  star2.setVisible(true);
			  star3.setVisible(false);
		   } else if(levelGameScreen.getFloatMultiplier() < .69f) {
			  star1.setVisible(true);
			  star2.setVisible(false);
			  star3.setVisible(false);	  
		   }
	}
	
	/**
	 * Replaces the ready stage with a faint "DEMO" tag in the target box corner. update() draws it
	 * only in tutorial mode while the tutorial is not in its player-controlled script.
	 */
	private void setRunningDemoStage() {
		stage.clear();
		levelTapMessageStyle.font = AssetHandler.ubuntu60;
		levelTapMessageStyle.fontColor = new Color(1f,1f,1f,0.3f);
		flashLabel = new Label("DEMO",levelTapMessageStyle);
		flashLabel.setPosition(levelGameScreen.getLevel().getTargetBox().x+15f,
				         levelGameScreen.getLevel().getTargetBox().y+levelGameScreen.getLevel().getTargetBox().getHeight()-
				         flashLabel.getHeight()-10f);
		stage.addActor(flashLabel);
	}
	
	public void setTutorialRunning(boolean tutorialRunning) {
		this.tutorialRunning = tutorialRunning;
	}
	
	/**
	 * Lets the tutorial restart the level through the same fade-out path as the replay button.
	 */
	public void tutorialResetsLevel()  {
  		 transitionOut = 3; 
           SoundHandler.playStartLev();
           SoundHandler.setLossSoundVolume(0);
	}
	
	/**
	 * Draws the translucent grey top bar and the padded panel behind the target box. Their alpha
	 * depends on the phase: the ready fade and the win fade animate it, and every other phase uses
	 * a fixed 0.85.
	 */
	private void renderBackgroundBoxes(float delta) {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA);
		
		shapeRenderer.begin(ShapeType.Filled);
		if(this.uiState == LevelHandler.GameState.READY_FADE) {
			// While READY_FADE, the same alpha also sets the start-level sound volume.
			readyFadeTween.update(delta);
			
			shapeRenderer.setColor(new Color(0.23529411764f,0.23529411764f,0.23529411764f,0.85f*readyFadeTween.getAlpha()));
			SoundHandler.setStartLevVolume(readyFadeTween.getAlpha());
			
			// Switching to RUNNING ends the fade; after this, update() no longer calls this method
			// until another phase begins.
			if(readyFadeTween.isLimitReached()) {
				uiState = LevelHandler.GameState.RUNNING;
				readyFadeTween.reset();
			}
		} else if(this.uiState == LevelHandler.GameState.LEVELBEAT && !inLevelbeatPop && !inPostLevelBeatPop) {
			levelBeatFadeTween.update(delta);
			shapeRenderer.setColor(new Color(0.23529411764f,0.23529411764f,0.23529411764f,0.85f*levelBeatFadeTween.getAlpha()));
			if(levelBeatFadeTween.isLimitReached())  {				
				// Clears the level's level-mode UI flag before the win screen is shown;
				// nextLevelReset sets it again.
				levelGameScreen.getLevel().setLevelModeUIflag(false);

				levelBeatFadeTween.reset();
				
				setLevelBeatStage();
				
				inLevelbeatPop = true;
			
				// Spawns the win burst: each system gets a random position, zero velocity and one
				// of six colours.
				for(int i=0;i < NUMBER_PARTICLE_SYSTEMS;i++) {
					Vector2 position = new Vector2((float)Math.random()*OrbGame.LOGICAL_WIDTH,(float)Math.random()*OrbGame.LOGICAL_HEIGHT);
					Vector2 velocity = new Vector2(0f,0f);
					
					// floor(random*6) is 0 to 5, so one of the six named colours is always chosen.
					int colorInt = (int)(Math.floor(Math.random()*6));
					
					Color color;
					
					switch(colorInt) {
				    	  case 0: color = Color.BLUE; break;
				    	  case 1: color = Color.RED; break;
				    	  case 2: color = Color.YELLOW; break;
				    	  case 3: color = Color.FOREST; break;
				    	  case 4: color = Color.ORANGE; break;
				    	  case 5: color = Color.PINK; break;
					      default: color = Color.WHITE;
					}
					
					particleSystemArrayList.add(new ParticleSystem(position,velocity,3,20f,PIECES_PER_SYSTEM,4.0f,color));
				}
			}
		} else {
			shapeRenderer.setColor(new Color(0.23529411764f,0.23529411764f,0.23529411764f,0.85f));
		}
		
		// The top bar is left out only on game over while a tutorial is running.
		if(!tutorialRunning || uiState != LevelHandler.GameState.GAMEOVER) {
			shapeRenderer.rect(0f,0f,OrbGame.LOGICAL_WIDTH,TOPBOXHEIGHT);
		}
	    
		// Expands the target box by the padding on every side, so the panel frames it.
		shapeRenderer.rect(level.getTargetBox().x-LevelHandler.TARGET_BOX_PADDING,
  				       level.getTargetBox().y-LevelHandler.TARGET_BOX_PADDING,
  				       level.getTargetBox().width+LevelHandler.TARGET_BOX_PADDING*2,
  				       level.getTargetBox().height+LevelHandler.TARGET_BOX_PADDING*2);
		shapeRenderer.end();
	}
	
	/**
	 * Draws a panel behind the speed row with a 10 margin; with 120-high buttons it is 140 high
	 * and speedInterfaceWidth+20 wide.
	 */
	private void renderSpeedInterfaceBackground() {		
		float backgroundBoxHeight = minusPoint1Button.getHeight()+10f;
		shapeRenderer.begin(ShapeType.Filled);
		shapeRenderer.setColor(new Color(0.23529411764f,0.23529411764f,0.23529411764f,0.85f));
		shapeRenderer.rect(minusPoint1Button.getX()-10f, minusPoint1Button.getY()-10f, speedInterfaceWidth+20f, backgroundBoxHeight+10f);
		shapeRenderer.end();

	}
	
	/**
	 * Called every frame. Each state block first rebuilds the UI if the phase changed, then draws
	 * its panels and stage. After that come the high-score panel, the toast, the black fade-in and
	 * finally the black fade-out, so the fades cover everything.
	 */
	public void update(float delta){
		
		// Rebuilds when entering READY, and again if the game mode changed while waiting; the
		// isUIleagueMode checks catch the mode switch.
		if(level.getCurrentState() == LevelHandler.GameState.READY) {
			if(uiState != LevelHandler.GameState.READY) {
				
				if(level.getGameMode() == GameMode.LEAGUEMODE) {
					setToReady(true);
				} else if(level.getGameMode() == GameMode.LEVELMODE)  {
					setToReady(false);
				}
			}
			
            if(level.getGameMode() == GameMode.LEAGUEMODE && !isUIleagueMode) {
            	isUIleagueMode = true;
            	setToReady(true);
            }
            
            if(level.getGameMode() == GameMode.LEVELMODE && isUIleagueMode) {
            	isUIleagueMode = false;
            	setToReady(false);
            }
            
            renderBackgroundBoxes(delta);
			
			touchMessageTweens.update(delta);
		
			// Fresh colours with the pulsing alpha are assigned every frame, so labels built on
			// these styles flash.
			levelTapMessageStyle.fontColor = new Color(1f,1f,1f,touchMessageTweens.getAlpha());
			leagueModeLabelStyle.fontColor = new Color(1f,1f,1f,touchMessageTweens.getAlpha());
			
			if(levelGameScreen.isTutorialMode()) {
				if(levelGameScreen.isTutorialMode() && tutorialHandler != null) {
					tutorialHandler.update(delta);
				}
			} else {
				
				if(levelGameScreen.getLevel().getGameMode() == GameMode.LEVELMODE) {
					renderSpeedInterfaceBackground();
				}
				
				// Only the blue channel pulses, shifting between white and yellow. Buttons that
				// can still move pulse; a button at its limit stays plain white.
				Color speedColor = new Color(1f,1f,touchMessageTweens.getAlpha(),1f);

				
				if(tick > minTick) { 
					minusPoint1Button.setColor(speedColor);
				 } else {
					minusPoint1Button.setColor(1f,1f,1f,1f);
				 }
				
				 if(tick < 0) { 
				    plusPoint1Button.setColor(speedColor);
				 } else {
					plusPoint1Button.setColor(1f,1f,1f,1f);
				 }
			}

			
			
			// Exceptions from the stage are logged and swallowed, so the fades and transitions
			// after this block still run.
			try {
			    stage.act();
			    stage.draw();
			} catch(Exception e) {
				ExceptionHandler.logCaughtException(e, "UIHandlerLevelMode.update(): ");
			    e.printStackTrace();
			}
		}
		
		if(level.getCurrentState() == LevelHandler.GameState.GAMEOVER)  {
			// The result is reported once, guarded by uiState, with league and level results going
			// to different reports; setToGameOver then starts the pop.
			if(uiState != LevelHandler.GameState.GAMEOVER) {
				if(level.getGameMode() == GameMode.LEAGUEMODE) {
					levelGameScreen.reportLeagueGameResult();
			    } else {
				    levelGameScreen.reportLevelGameResult(false);
			    }
				setToGameOver();
			}
			
			
			renderBackgroundBoxes(delta);
			
			
			// The pop and flash are drawn over the panels, before the stage, so the game-over
			// widgets appear on top once built.
			if(inGameOverPop || inGameOverFade) 
				gameOverPopAnimation(delta);
			
			if(levelGameScreen.isTutorialMode() && tutorialHandler != null) {
			    tutorialHandler.update(delta);
			}
				
			try {
			    stage.act();
			    stage.draw();
			} catch(Exception e) {
				ExceptionHandler.logCaughtException(e, "UIHandlerLevelMode.update(): ");
			}	
		}
		
		if(level.getCurrentState() == LevelHandler.GameState.RUNNING) {
			// Entering RUNNING starts the ready fade, gives input to the game and swaps in the
			// demo tag. The READY_FADE check stops this from repeating while that fade is still
			// running.
			if(uiState != LevelHandler.GameState.RUNNING && uiState != LevelHandler.GameState.READY_FADE) {
				uiState = LevelHandler.GameState.READY_FADE;
				
				levelGameScreen.setGameInput();
				
				setRunningDemoStage();
			}
				
		    if(uiState == LevelHandler.GameState.READY_FADE) {
		    	renderBackgroundBoxes(delta);
		    }
			
			
			if(levelGameScreen.isTutorialMode() && tutorialHandler != null) { 
				if(!tutorialHandler.isInUserPlayScript()) {
		         	try {
			        	stage.act();
			        	stage.draw();
			        } catch(Exception e){
				        e.printStackTrace();
		        	}
				}
				
				tutorialHandler.update(delta);
			}
				
			
			// Updates the endless HUD texts only when the zap count or speed changed, to avoid
			// rebuilding label text every frame.
			if(levelGameScreen.getLevel().getGameMode() == GameMode.LEAGUEMODE) {
			      if(levelGameScreen.getLevel().getZaps() != leagueZaps) {
				     leagueZaps = levelGameScreen.getLevel().getZaps();
				     leagueZapsLabel.setText("" + leagueZaps);
			      }
			      
			      if(levelGameScreen.getLevel().getSpeedMultiplier() != leagueSpeedX) {
			    	 leagueSpeedX = levelGameScreen.getLevel().getSpeedMultiplier();
			    	 String formatStr = String.format("%.1f",leagueSpeedX);
			    	 leagueSpeedXlabel.setText(formatStr + "x");
				     leagueSpeedXlabel.setPosition(OrbGame.LOGICAL_WIDTH - leagueSpeedXlabel.getWidth() - 20f, 10f);
				     // Speeds above 9.99 need an extra digit, so the label is moved a further 24
				     // to the left.
				     if(leagueSpeedX > 9.99f) {
				         leagueSpeedXlabel.setPosition(OrbGame.LOGICAL_WIDTH - leagueSpeedXlabel.getWidth() - 20f -24, 10f);
				     }
			      }
				 
			      leagueHUDstage.act();
			      leagueHUDstage.draw();
		    }
			

			
			
		}
		
		if(level.getCurrentState() == LevelHandler.GameState.LEVELBEAT) {
			// On entering the win phase the success is reported once, the stage is emptied and the
			// tutorial is stopped. The win widgets arrive later, when the fade in
			// renderBackgroundBoxes finishes.
			if(uiState != LevelHandler.GameState.LEVELBEAT) {
				levelGameScreen.reportLevelGameResult(true);
				
				uiState = LevelHandler.GameState.LEVELBEAT;
				stage.clear();
				
				tutorialRunning = false;
				if(tutorialHandler != null)  {
					tutorialHandler.resetInUserPlayScript();
				}
				
			}

			// Particles are drawn before the panels and stage, so the burst sits beneath the win
			// screen.
			if(inLevelbeatPop) {
			   levelBeatPopAnimation(delta);
			}
			
			renderBackgroundBoxes(delta);
			
			try {
			    stage.act();
			    stage.draw();
			} catch(Exception e) {
				ExceptionHandler.logCaughtException(e, "UIHandlerLevelMode.update(): ");
				e.printStackTrace();
			}
			
		}
		
		if(hsp != null && (uiState == GameState.GAMEOVER || uiState == GameState.LEVELBEAT)) {				
			hsp.update();
		}
		
		if(toastActive) {
			toastMessage.update(delta);
			
			// Dropping the toast when the UI leaves READY stops a slow-down warning from carrying
			// over into play.
			if(toastMessage.getToastState() == ToastState.READY || uiState != GameState.READY) toastActive = false; 
		}
		
			
		// The black overlay fades the scene in after each load; nextLevelReset restarts it.
		if(!transIn.isLimitReached()) {
			transIn.update(delta);

			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA);
				
			shapeRenderer.begin(ShapeType.Filled);
			shapeRenderer.setColor(new Color(0f,0f,0f,transIn.getAlpha()));
			shapeRenderer.rect(0f,0f,OrbGame.LOGICAL_WIDTH,OrbGame.LOGICAL_HEIGHT);
			shapeRenderer.end();
		}
		
		// Draws the fade to black every frame once a button has picked a destination, and acts
		// only when the fade is complete.
		if(transitionOut != 0) {
			transOut.update(delta);

			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA);
				
			shapeRenderer.begin(ShapeType.Filled);
			shapeRenderer.setColor(new Color(0f,0f,0f,transOut.getAlpha()));
			shapeRenderer.rect(0f,0f,OrbGame.LOGICAL_WIDTH,OrbGame.LOGICAL_HEIGHT);
			shapeRenderer.end();
			
			if(transOut.isLimitReached()) {
				switch(transitionOut) {
				    case 1: 
				    		if(fromLeagueLevels) {
				    		   levelGameScreen.goToLeagueLevels();
				    		} else {
				    		   levelGameScreen.gotoMenu(); 
				    		}   
				    		break;
				    		
				    // Before reloading, nextLevelReset restarts the fades, flags and particles, so
				    // the new level opens with a fresh fade-in.
				    case 2: transitionOut = 0; nextLevelReset(); levelGameScreen.toNextLevel(); break;
				    case 3: 
				    	    transitionOut = 0; 
				    	    nextLevelReset(); 
				    	    levelGameScreen.reloadLevel(level.getGameMode()); 
				    	    break;
				    	    
				    case 4: 
				    	   levelGameScreen.gotoSplash();
				    	   break;
				}
			}
		}
	}
	
	/**
	 * Replaces the renderer used for the game-over circle; the caller keeps ownership of it.
	 */
	public void updatePopRenderer(ShapeRenderer popRenderer) {
		this.popRenderer = popRenderer;
	}

	/**
	 * Draws every particle system and removes those that have fully decayed. Once none are left,
	 * it moves to the post-pop phase, and update() stops calling it.
	 */
	public void levelBeatPopAnimation(float delta) {
		if(particleSystemArrayList.size() > 0) {
			shapeRenderer.begin(ShapeType.Filled);
			
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA);
			
			Iterator<ParticleSystem> particleSystemIterator = particleSystemArrayList.iterator();
			while(particleSystemIterator.hasNext())  {
				ParticleSystem particleSystem = particleSystemIterator.next();
				particleSystem.draw(delta, shapeRenderer);
			
				if(particleSystem.isSystemDecayed()) {
					particleSystem.dispose();
					particleSystemIterator.remove();
				}
			}
			
			shapeRenderer.end();
		} else {
			inLevelbeatPop = false;
			inPostLevelBeatPop = true;
		}
	}
	
	/**
	 * Plays game over in two steps. First a white circle grows from the sun on a sun loss,
	 * otherwise from the player, with radius 1800 times the tween alpha. When it completes, the
	 * game-over stage is built and a full-screen white flash runs until its own tween ends.
	 */
	public void gameOverPopAnimation(float delta) {
      Gdx.gl.glEnable(GL20.GL_BLEND);
	  Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA);
	    
	  if(inGameOverPop) {
		  gameOverPopCirc.update(delta);
		  
		  
		  popRenderer.begin(ShapeType.Filled);
		  popRenderer.setColor(new Color(1,1,1,gameOverPopCirc.getAlpha()));
		  if(level.isSunLoss()) {
			  popRenderer.circle(level.getSun().x, level.getSun().y, 1800f*gameOverPopCirc.getAlpha());
		  } else {
			  popRenderer.circle(level.getPlayerPosition().x,level.getPlayerPosition().y,1800f*gameOverPopCirc.getAlpha());
		  }
		  popRenderer.end();
		  
		  // The circle tween is reset on completion, so the next game over starts from the
		  // beginning.
		  if(gameOverPopCirc.isLimitReached()) {
			  inGameOverPop = false;
			  inGameOverFade = true;
			  
			  gameOverPopCirc.reset();
			  
			  setGameOverStage();
		  }
	  } 
	  
	  if(inGameOverFade) {
		  gameOverPopFade.update(delta);
		  
		  shapeRenderer.begin(ShapeType.Filled);
		  shapeRenderer.setColor(new Color(1,1,1,gameOverPopFade.getAlpha()));
		  shapeRenderer.rect(0f,0f,OrbGame.LOGICAL_WIDTH,OrbGame.LOGICAL_HEIGHT);
		  shapeRenderer.end();
		  
		  if(gameOverPopFade.isLimitReached()) {
			  inGameOverFade = false;
			  gameOverPopFade.reset();
		  }
	  }
	  
      // Blending is switched off after the pop; the other drawing methods enable it again before
      // they draw.
      Gdx.gl.glDisable(GL20.GL_BLEND);

	}
	
	/**
	 * Starts play only from READY; calls in any other state have no effect. Both branches apply
	 * the same rule.
	 */
	public void startLevel() {
		if(levelGameScreen.isTutorialMode())  {
			if(level.getCurrentState() == GameState.READY) {
				level.setCurrentState(GameState.RUNNING);
			}
		} else {
			if(level.getCurrentState() == GameState.READY) {
				level.setCurrentState(GameState.RUNNING);
			}
		}
	}

	public Stage getStage() {
		return stage;
	}
	
	/**
	 * Releases what this handler created. popRenderer belongs to the screen's renderer and is
	 * left alone.
	 */
	public void dispose() {
		stage.dispose();
		leagueHUDstage.dispose();
		shapeRenderer.dispose();
		toastMessage.dispose();
		if(hsp != null) hsp.dispose();
		if(tutorialHandler != null) tutorialHandler.dispose();
	}
	
	/**
	 * Puts the UI back to its starting condition before a reload: it restarts both fades, clears
	 * the win flags, shows the target box again, sets the level UI flag, and disposes and drops
	 * any leftover particle systems.
	 */
	public void nextLevelReset() {
		transIn.reset();
		transOut.reset();
		
		inLevelbeatPop = false;
		inPostLevelBeatPop = false;
		
		levelGameScreen.setTargetBox(true);
		levelGameScreen.getLevel().setLevelModeUIflag(true);
		
	    if(particleSystemArrayList.size() > 0) {
		    for(int i=0;i < particleSystemArrayList.size();i++) {
		   	    particleSystemArrayList.get(i).dispose();
		    }
		   particleSystemArrayList.clear();
	    }
	}
	
	/**
	 * Refits the viewport to the new window and restores the y-down logical camera.
	 */
	public void resize (int width, int height) {
	     updateViewport(width,height);
	     
		 cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT); 
		 
		 if(this.uiState == LevelHandler.GameState.GAMEOVER)  {
		    
		 }
		 
		 if(this.uiState == GameState.READY) {
		     
		 }
	}

	  //Resized viewport vars
	private void updateViewport(int width, int height) {
	      Viewport viewport = stage.getViewport();
	      viewport.update(OrbGame.ACTUAL_RENDER_WIDTH<width?(int)OrbGame.ACTUAL_RENDER_WIDTH:width, 
	    		  height-(int)OrbGame.TOP_OFFSET, true);
	      
	      if(OrbGame.ACTUAL_RENDER_WIDTH < width) {
		     int leftx = (int)(width-OrbGame.ACTUAL_RENDER_WIDTH)/2;
		     
		     viewport.setScreenX(leftx);
		     viewport.apply();
	      }
	}
}
