/*
 * Runs a rated match served by the socket handler. Each frame it advances the level, checks its
 * stage result and reports wins and losses to the socket handler, keeping its own count of each.
 * Requests to leave or to start the next game only set a pending state. The end of render()
 * carries them out: for a new game it rebuilds the level, renderer, input handler and UI handler
 * and loads the next level file. Exceptions during the update are logged rather than thrown, so a
 * pending state change still happens that frame.
 */
package com.dravefen.orbitals.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.gameworld.LevelHandler;
import com.dravefen.orbitals.gameworld.LevelHandler.GameMode;
import com.dravefen.orbitals.gameworld.LevelHandler.GameState;
import com.dravefen.orbitals.gameworld.LevelRenderer;
import com.dravefen.orbitals.helpers.ExceptionHandler;
import com.dravefen.orbitals.helpers.InputHandler;
import com.dravefen.orbitals.helpers.RatedSocketHandler;
import com.dravefen.orbitals.ui.UIHandlerRatedMode;

public class RatedGameScreen extends GameScreen {
	
	public enum RgsState {
		DEFAULT,
		TRANSITION,
		NEXTGAME
	}
	
	/**
	 * Pending action for render(); stateChangeAccounted is false until it has been carried out.
	 */
	private RgsState rgsState = RgsState.DEFAULT;
	private boolean stateChangeAccounted = true;
	
	private OrbGame game;
	private RatedSplashScreen rss;
	
	/**
	 * Stage wins and losses in the current game, set back to zero when the next game starts.
	 */
	private int stagesWon, stagesLost;
	
	private RatedSocketHandler socketHandler;
	
	private UIHandlerRatedMode uiHandler;
	
	public RatedGameScreen(OrbGame game, RatedSplashScreen rss, RatedSocketHandler socketHandler) {
		this.game = game;
		this.rss = rss;
		this.socketHandler = socketHandler;
		
		this.uiHandler = new UIHandlerRatedMode(this);
		
		stagesWon = 0;
		stagesLost = 0;
		
		// The file path is "levels/" plus the rated level's gameFile plus ".lvl".
		FileHandle gameFile = new FileHandle("levels/" + socketHandler.getRatedLevel().gameFile + ".lvl");
		level.loadGameWorld(gameFile, GameMode.RATEDMODE);
	}
	
	public void reportStageResult(boolean stageWin) {
		if(stageWin) {
			stagesWon++;
			socketHandler.stageWin();
		}
		else {
			stagesLost++;
			socketHandler.stageLoss();
		}
	}

	@Override
	public void show() {

	}

	/**
	 * Touches and drags are forwarded in any state; only releases are limited to a running level.
	 */
	@Override
	public void onTouch(float x, float y) {
		level.onTouch(x, y);
	}
	
	@Override
	public void onRelease(float x, float y) {
		if(level.getCurrentState() == GameState.RUNNING) {
			level.onRelease(x,y);
		}
	}
	
	public void loadNextLevel() {
		// Only asks the socket handler for the level; nothing is loaded here.
		socketHandler.getLevel();
	}
	
	/**
	 * This and playRatedGame only flag the change for render() to carry out.
	 */
	public void transitionOut() {
		rgsState = RgsState.TRANSITION;
		stateChangeAccounted = false;
	}
	
	public void playRatedGame() {
		rgsState = RgsState.NEXTGAME;
		stateChangeAccounted = false;
	}
	
	//Accessors and mutators
	public RatedSplashScreen getRss() {
		return rss;
	}
	
	public RatedSocketHandler getSocketHandler() {
		return socketHandler;
	}
	
	public LevelHandler getLevel() {
		return level;
	}
	
	public OrbGame getGame() {
		return game;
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
	public void onDrag(float x, float y) {
		level.onDrag(x, y);
	}

	@Override
	public void render(float delta) {
		try {
			level.update(delta);
			
			// 1 marks a stage win and 2 a stage loss; any other value reports nothing.
			int stageResult = level.getStageResult();
			if(stageResult == 1) {
				//Stage win
				Gdx.app.log("RGS", "Stage Win Reported");
				reportStageResult(true);
			}
			else if(stageResult == 2) {
				//Stage loss
				Gdx.app.log("RGS", "Stage Loss Reported");
				reportStageResult(false);
				
				Gdx.app.log("", "Record: " + stagesWon + "-" + stagesLost);
			}
			
			renderer.update(delta);
			uiHandler.update(delta);
		}catch(Exception e) {
			ExceptionHandler.logCaughtException(e, "RatedGameScreen.update(): ");
		}
		
		// Runs after the try block, so it still works on a frame whose update threw.
		if(!stateChangeAccounted) {
			switch(rgsState) {
			case DEFAULT:
				break;
			case TRANSITION:
				rgsState = RgsState.DEFAULT;
				stateChangeAccounted = true;
				uiHandler.transToNextGame();
				break;
			case NEXTGAME:
				rgsState = RgsState.DEFAULT;
				stateChangeAccounted = true;
				//reload the level
				
				//1. Re-init the level
				level = new LevelHandler();
				// The renderer takes the level when it is built, so it is rebuilt along with the
				// new level. The input handler and UI handler are rebuilt too, and the old renderer
				// and UI handler are released.
				renderer.dispose();
				renderer = new LevelRenderer(level);
				inputHandler = new InputHandler(this);
				Gdx.input.setInputProcessor(inputHandler);
				uiHandler.dispose();
				this.uiHandler = new UIHandlerRatedMode(this);
				
				//2. Increment gameCount
				socketHandler.getRatedUser().gameCount++;
				
				//3. Reset stage win/loss
				stagesWon = 0;
				stagesLost = 0;
				
				//4. Load the new level.
				FileHandle gameFile = new FileHandle("levels/" + socketHandler.getRatedLevel().gameFile + ".lvl");
				level.loadGameWorld(gameFile, GameMode.RATEDMODE);
				
				break;
			}
		}
	}

	@Override
	public void resize(int width, int height) {
		// Only the input scaling is updated; the renderer and UI handler are not resized here.
		inputHandler.refactorScalars();
	}

	public void updateGameOverUI() {
		uiHandler.refreshGameOverUI();
	}
	
	@Override
	public void dispose() {
		renderer.dispose();
		uiHandler.dispose();

	}

	@Override
	public void onKeyDown(int keycode) {
		
	}

}
