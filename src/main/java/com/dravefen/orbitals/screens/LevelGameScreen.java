/*
 * Runs one level of play. Positive level numbers pick a level file from the list, counting from 1,
 * and -3 to -1 pick the three tutorial files. Touch, drag and release are passed to the level
 * handler according to the game state and the tutorial flags. Requests to change the active input
 * processor are only recorded, and the next render call applies them after the level, renderer and
 * UI have updated. Each load gets a fresh game ID, under which results are recorded with
 * CredManager.
 */
package com.dravefen.orbitals.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.gameworld.LevelHandler;
import com.dravefen.orbitals.gameworld.LevelHandler.GameMode;
import com.dravefen.orbitals.gameworld.LevelHandler.GameState;
import com.dravefen.orbitals.gameworld.LevelRenderer;
import com.dravefen.orbitals.helpers.CredManager;
import com.dravefen.orbitals.helpers.LevelList;
import com.dravefen.orbitals.helpers.SoundHandler;
import com.dravefen.orbitals.ui.UIHandlerLevelMode;

import java.util.ArrayList;

public class LevelGameScreen extends GameScreen {
	
	/**
	 * Processor to install on the next frame; NULL means no change is pending.
	 */
	public enum NextProcessor {
		GAME_INPUT,
		UI_INPUT,
		MULTI_INPUT,
		NO_INPUT,
		NULL
	}
	
	private NextProcessor nextProcessor;
	/**
	 * False while a request in nextProcessor still waits for render() to apply it.
	 */
	private boolean nextProcessorAccounted;
	
	/**
	 * gameTimeStamp holds the level's total delta at the last recorded level result;
	 * floatMultiplier is the speed last passed to the level through setFloatMultiplier.
	 */
	private float gameTimeStamp,
				  floatMultiplier;
	
	/**
	 * tutorialMode is set for negative level numbers; while it is set, player touches reach the
	 * level only if tutorialInput is true.
	 */
	private boolean tutorialMode, tutorialInput;
	
	/**
	 * backProcessor handles the back and escape keys; tempProcessor holds a UI stage until
	 * render() puts it into a multiplexer.
	 */
	private InputProcessor backProcessor, tempProcessor;
	
	private OrbGame game;
	
	/**
	 * Indexed by level number minus one, so level 1 is element 0.
	 */
	private ArrayList<FileHandle> levelFileHandleArray;
	
	private int currentLevelNumber;
	
	private String levelGameID;
	
	private UIHandlerLevelMode uiHandler;
	
	public LevelGameScreen(final int currentLevelNumber, OrbGame game, ArrayList<FileHandle> levelFileHandleArray, final boolean fromLeague) {
		
		nextProcessor = NextProcessor.NULL;
		nextProcessorAccounted = true;
		gameTimeStamp = 0;
		tutorialMode = false;
		tutorialInput = false;
		
		// Tutorials start with no input processor at all, so nothing reaches the game until one is
		// installed through the request methods.
		if(currentLevelNumber < 0) {
			this.tutorialMode = true;
			Gdx.input.setInputProcessor(null);
		}
		
		// Catching the back key lets Android's back button reach backProcessor instead of closing
		// the app.
		Gdx.input.setCatchBackKey(true);
		backProcessor = new InputAdapter() {
			@Override
			public boolean keyDown(int keycode) {
				 // Leaves for the league screen if the screen came from the league, for the splash
				 // screen on a tutorial, and for the level menu otherwise. Returning false lets
				 // the other processors in a multiplexer see the key too.
				 if ((keycode == Keys.BACK) || (keycode == Keys.ESCAPE)) {
					 if(fromLeague) {
						 goToLeagueLevels();
					 }
					 else if(currentLevelNumber < 0) {
						 //this is a tutorial level
						 gotoSplash();
					 }
					 else {
						 gotoMenu();
					 }
				 }
				 
				 return false;
			}
		};
		tempProcessor = null;
		
		SoundHandler.gamePlayed = true;
		this.game = game;
		this.levelFileHandleArray = levelFileHandleArray;
		this.currentLevelNumber = currentLevelNumber;
		
		if(getCurrentLevelNumber() > 0) {
			//this is a regular level or a league level
			level.setLeagueSpeedXstart(LevelList.speedXstart.get(currentLevelNumber-1));
			level.setLeagueSpeedXinterval(LevelList.speedXinterval.get(currentLevelNumber-1));
		}
		else {
			//this is a tutorial level
			level.setLeagueSpeedXstart(1.00f);
			level.setLeagueSpeedXinterval(1.00f);
		}
		
		levelGameID = generateRandomGameID();
		
		if(currentLevelNumber > 0) {
			LevelHandler.GameMode currentGameMode;
			
			if(fromLeague) {
				// playingEndless is a static flag, so once a league start sets it, it stays set
				// for later screens. Any level loaded while it is set runs in LEAGUEMODE.
				LevelList.playingEndless = true;
			}
			currentGameMode = LevelList.playingEndless ? GameMode.LEAGUEMODE : GameMode.LEVELMODE;	
			
			level.loadGameWorld(levelFileHandleArray.get(currentLevelNumber - 1), currentGameMode);
		}
		else {
			//Load the tutorial levels
			
			FileHandle tutorialFile = null;
			
			// -3 maps to tutorial1, -2 to tutorial2 and -1 to tutorial3.
			switch(currentLevelNumber) {
			
			case -3:
				tutorialFile = Gdx.files.internal("levels/tutorials/tutorial1.lvl");
				break;
			case -2:
				tutorialFile = Gdx.files.internal("levels/tutorials/tutorial2.lvl");
				break;
			case -1:
				tutorialFile = Gdx.files.internal("levels/tutorials/tutorial3.lvl");
				break;
				
			}
			
			level.loadGameWorld(tutorialFile, GameMode.LEVELMODE);
		}
		
		// Built after the level is loaded and drawn with the renderer's shape renderer;
		// reloadLevel hands it the replacement when the renderer is rebuilt.
		uiHandler = new UIHandlerLevelMode(this, renderer.getShapeRenderer(), fromLeague);
		
		// Only stored here; the level's speed multiplier changes only through setFloatMultiplier.
		floatMultiplier = 1.00f;
	}

	@Override
	public void onTouch(float x, float y) {
		// In READY a touch starts the level, but a tutorial that does not accept input yet plays
		// the bad-touch sound instead.
		if(level.getCurrentState() == GameState.READY) {
			if(tutorialMode) {
				if(tutorialInput) {
					level.onTouch(x, y);
					uiHandler.startLevel();
				}
				else
					SoundHandler.playBadTouch();
			}
			else {
				uiHandler.startLevel();
				level.onTouch(x, y);
			}
		}
		else if(level.getCurrentState() == GameState.RUNNING) {
			if(tutorialMode && !tutorialInput)
				SoundHandler.playBadTouch();
			else
				level.onTouch(x, y);
		}
	}


	@Override
	public void onRelease(float x, float y) {
		// Releases reach the level only while it runs, and in a tutorial only once tutorialInput
		// is set.
		if(level.getCurrentState() == GameState.RUNNING && !(tutorialMode && !tutorialInput)) {
			level.onRelease(x, y);
		}
	}
	

	@Override
	public void onDrag(float x, float y) {
		if(level.getCurrentState() == GameState.RUNNING && !(tutorialMode && !tutorialInput)) {
			level.onDrag(x, y);
		}
	}
	
	/**
	 * Unlike onTouch, this ignores the tutorial flags and only needs the level to be running; the
	 * drag and release versions below do the same.
	 */
	public void tutorialTouch(float x, float y) {
		if(level.getCurrentState() == GameState.RUNNING) {
			level.onTouch(x, y);
		}
	}
	
	public void tutorialDrag(float x, float y) {
		if(level.getCurrentState() == GameState.RUNNING) {
			level.onDrag(x, y);
		}
	}
	
	public void tutorialRelease(float x, float y) {
		if(level.getCurrentState() == GameState.RUNNING) {
			level.onRelease(x, y);
		}
	}
	
	/**
	 * Reloads the current level with a new game ID. A tutorial always reloads in LEVELMODE,
	 * whatever mode is passed in. Game input is reinstalled directly only outside a tutorial.
	 */
	public void reloadLevel(LevelHandler.GameMode currentGameMode) {
		levelGameID = generateRandomGameID();
		
		if(!tutorialMode)
			Gdx.input.setInputProcessor(inputHandler);
		
		if(currentLevelNumber < 0) {
			FileHandle tutorialFile = null;
			
			switch(currentLevelNumber) {
			case -3:
				tutorialFile = Gdx.files.internal("levels/tutorials/tutorial1.lvl");
				break;
			case -2:
				tutorialFile = Gdx.files.internal("levels/tutorials/tutorial2.lvl");
				break;
			case -1:
				tutorialFile = Gdx.files.internal("levels/tutorials/tutorial3.lvl");
				break;
			}
			
			level.loadGameWorld(tutorialFile, GameMode.LEVELMODE);
		}
		else {
			level.loadGameWorld(this.levelFileHandleArray.get(currentLevelNumber - 1), currentGameMode);
		}
		
		// The renderer is rebuilt, so the UI handler is given the new shape renderer as well. The
		// old renderer, which nothing holds any more, is released.
		LevelRenderer oldRenderer = this.renderer;
		this.renderer = new LevelRenderer(level);
		this.uiHandler.updatePopRenderer(renderer.getShapeRenderer());
		oldRenderer.dispose();
		// Set last so the first touch after the reload goes through onTouch's READY branch.
		level.setCurrentState(GameState.READY);
	}
	
	/**
	 * Moves to the following level and gets a new game ID. Tutorials step -3 to -2 to -1; stepping
	 * past -1 reaches 0 and opens the level menu. Regular levels keep the current game mode and
	 * wrap around: with 10 files, level 10 is followed by level 1.
	 */
	public void toNextLevel() {
		levelGameID = generateRandomGameID();
		if(currentLevelNumber < 0) {
			currentLevelNumber++;
			if(currentLevelNumber == -2) {
				FileHandle tutorialFile = Gdx.files.internal("levels/tutorials/tutorial2.lvl");
				level.loadGameWorld(tutorialFile, GameMode.LEVELMODE);
			}
			else if(currentLevelNumber == -1) {
				FileHandle tutorialFile = Gdx.files.internal("levels/tutorials/tutorial3.lvl");
				level.loadGameWorld(tutorialFile, GameMode.LEVELMODE);
			}
			else {
				if(currentLevelNumber == 0) {
					gotoMenu();
				}
			}
		}
		else {
			if(currentLevelNumber < levelFileHandleArray.size()) {
				currentLevelNumber++;
				
				level.setLeagueSpeedXstart(LevelList.speedXstart.get(currentLevelNumber - 1));
				level.setLeagueSpeedXinterval(LevelList.speedXinterval.get(currentLevelNumber - 1));
			}
			else {
				currentLevelNumber = 1;
				
				level.setLeagueSpeedXstart(LevelList.speedXstart.get(currentLevelNumber - 1));
				level.setLeagueSpeedXinterval(LevelList.speedXinterval.get(currentLevelNumber - 1));
			}
			
			level.loadGameWorld(levelFileHandleArray.get(currentLevelNumber - 1), level.getGameMode());
		}
		
		// Still in a tutorial, so input is cleared again as in the constructor.
		if(currentLevelNumber < 0) {
			this.tutorialMode = true;
			Gdx.input.setInputProcessor(null);
		}
		
		uiHandler.nextLevelReset();
		level.setCurrentState(GameState.READY);
	}
	
	public void setTargetBox(boolean targetBox) {
		renderer.setTargetBoxDisplayed(targetBox);
	}
	
	/**
	 * Builds three random lowercase letters, the current time in milliseconds, then five more
	 * letters. (int)(Math.random()*26) gives 0 to 25, and adding 97 gives 'a' to 'z'.
	 */
	public String generateRandomGameID() {
		String gameID = "";
		for(int i = 0; i < 3; i++) {
			gameID += (char)((int)(Math.random()*26) + 97);
		}
		
		gameID += Long.toString(System.currentTimeMillis());
		
		for(int i = 0; i < 5; i++) {
			gameID += (char)((int)(Math.random()*26) + 97);
		}
		
		return gameID;
	}
	
	/**
	 * Tutorial numbers are mapped back to their file names. A tutorial result is recorded only
	 * once tutorialInput is on, and gameTimeStamp changes only when a result is recorded.
	 */
	public void reportLevelGameResult(boolean won) {
		String levelName = "";
		
		if(currentLevelNumber < 0) {
			switch(currentLevelNumber) {
			case -1:
				levelName = "tutorial3";
				break;
			case -2:
				levelName = "tutorial2";
				break;
			case -3:
				levelName = "tutorial1";
				break;
			}
		}
		else {
			levelName = levelFileHandleArray.get(currentLevelNumber-1).nameWithoutExtension();
		}
		
		if(!tutorialMode || tutorialInput) {
			CredManager.recordLevelGame(levelGameID, levelName, level.getColorStage(), level.getSpeedMultiplier(), level.getTotalDelta(), won);
			gameTimeStamp = level.getTotalDelta();
		}
	}
	
	/**
	 * Assumes a positive level number, since the name comes from the file list; records zaps and
	 * the league-mode delta rather than colour stage and total delta.
	 */
	public void reportLeagueGameResult() {
		String levelName = levelFileHandleArray.get(currentLevelNumber-1).nameWithoutExtension();
		
		if(!tutorialMode || tutorialInput) {
			CredManager.recordEndlessGame(levelGameID, levelName, level.getZaps(), level.getSpeedMultiplier(), level.getLeagueModeDelta());
		}
	}
	
	public void setTutorialMode(boolean tutorialMode) {
		this.tutorialMode = tutorialMode;
	}
	
	/**
	 * Each of these request methods only records the wanted processor; render() installs it at the
	 * end of the next frame.
	 */
	public void setGameInput() {
		nextProcessor = NextProcessor.GAME_INPUT;
		nextProcessorAccounted = false;
	}
	
	public void setUIinput(Stage uiStage) {
		// Kept until render() adds it to a multiplexer, then cleared.
		tempProcessor = uiStage;
		nextProcessor = NextProcessor.UI_INPUT;
		nextProcessorAccounted = false;
	}
	
	public void setMultiInput(Stage uiStage) {
		tempProcessor = uiStage;
		nextProcessor = NextProcessor.MULTI_INPUT;
		nextProcessorAccounted = false;
	}
	
	public void setNoInput() {
		nextProcessor = NextProcessor.NO_INPUT;
		nextProcessorAccounted = false;
	}
	
	public void callAdCheck() {
		game.adCheck();
	}
	
	public void gotoMenu() {
		game.setScreen(new LevelMenuScreen(game));
	}
	
	public void goToLeagueLevels() {
		game.setScreen(new LeagueLevelScreen(game, LeagueLevelScreen.seasonNum));
	}
	
	public void gotoSplash() {
		game.setScreen(new SplashScreen(game));
	}
	
	//Accessors and Mutators
	public LevelHandler getLevel() {
		return level;
	}

	public UIHandlerLevelMode getUiHandler() {
		return uiHandler;
	}
	
	public float getGameTimeStamp() {
		return gameTimeStamp;
	}

	public int getCurrentLevelNumber() {
		return currentLevelNumber;
	}

	/**
	 * Needs a positive level number; for a tutorial's negative number, ArrayList.get throws on the
	 * negative index.
	 */
	public String getCurrentLevelName() {
		return levelFileHandleArray.get(currentLevelNumber - 1).nameWithoutExtension();
	}
	
	public boolean isTutorialMode() {
		return tutorialMode;
	}

	public void setTutorialInput(boolean input) {
		this.tutorialInput = input;
	}

	public boolean isTutorialInput() {
		return tutorialInput;
	}

	public void setFloatMultiplier(float floatMultiplier) {
		this.floatMultiplier = floatMultiplier;
		// Passed straight to the level, so the speed changes as soon as this is called.
		this.level.setSpeedMultiplier(this.floatMultiplier);
	}

	public float getFloatMultiplier() {
		return floatMultiplier;
	}

	/**
	 * Advances the level, renderer and UI, then applies any pending input request. In a
	 * multiplexer the UI stage comes first, then game input, then the back key. InputMultiplexer
	 * stops at the first processor that returns true.
	 */
	@Override
	public void render(float delta) {
		level.update(delta);
		renderer.update(delta);
		uiHandler.update(delta);
		
		if(!nextProcessorAccounted) {
			InputMultiplexer multiplexer = new InputMultiplexer();
			switch(nextProcessor) {
				case GAME_INPUT:
					Gdx.input.setInputProcessor(inputHandler);
					nextProcessorAccounted = true;
					nextProcessor = NextProcessor.NULL;
					break;
				case UI_INPUT:
					multiplexer.addProcessor(tempProcessor);
					multiplexer.addProcessor(backProcessor);
					Gdx.input.setInputProcessor(multiplexer);
					tempProcessor = null;
					nextProcessorAccounted = true;
					nextProcessor = NextProcessor.NULL;
					break;
				case MULTI_INPUT:
					multiplexer.addProcessor(tempProcessor);
					multiplexer.addProcessor(inputHandler);
					multiplexer.addProcessor(backProcessor);
					Gdx.input.setInputProcessor(multiplexer);
					tempProcessor = null;
					nextProcessorAccounted = true;
					nextProcessor = NextProcessor.NULL;
					break;
				case NO_INPUT:
					Gdx.input.setInputProcessor(null);
					tempProcessor = null;
					nextProcessor = NextProcessor.NULL;
					nextProcessorAccounted = true;
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void resize(int width, int height) {
		// Screen metrics are recalculated before the renderer, UI and input scaling use them.
		game.calculateScreenLogic("LevelGameScreen");
		renderer.resize(width, height);
		uiHandler.resize(width, height);
		inputHandler.refactorScalars();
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
		renderer.dispose();
		uiHandler.dispose();
	}

	@Override
	public void onKeyDown(int keycode) {
		
	}

}
