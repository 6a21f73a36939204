/*
 * Shows levels that arrive from a socket helper and swaps each one in on the render thread.
 * onNewLevel stores the incoming level and raises a flag, and the next render call builds a fresh
 * LevelHandler and LevelRenderer, loads the level into them and marks it loaded. Until that first
 * swap, touch, release and drag input and updates are ignored. The speed factor scales only the
 * simulation, and each new level resets it to 1.
 */
package com.dravefen.orbitals.test.screens;

import com.dravefen.orbitals.gameworld.LevelHandler;
import com.dravefen.orbitals.gameworld.LevelHandler.GameState;
import com.dravefen.orbitals.gameworld.LevelRenderer;
import com.dravefen.orbitals.screens.GameScreen;
import com.dravefen.orbitals.test.TestOrbGame;
import com.dravefen.orbitals.test.helpers.SocketHandler;

public class AndroidTestGameScreen extends GameScreen{

	private LevelHandler newLevel;
	private SocketHandler socketHandler;
	private boolean changeLevel=false;
	private boolean levelLoaded = false;
	
	
	
	private float sloMoFactor;
	private TestOrbGame game;

	public AndroidTestGameScreen(TestOrbGame game) {
		super();
		socketHandler = new SocketHandler(this);
		sloMoFactor = 1.0f;
		this.game = game;
	}
	
	/**
	 * Only records the level and raises the flag; render does the rebuild on its next call.
	 */
	public void onNewLevel(LevelHandler newLevel){
		this.newLevel = newLevel;
		changeLevel = true;
		sloMoFactor = 1;
	}
	
	public void setSpeedFactor(float sloMo){
		this.sloMoFactor = sloMo;
	}
	

	public void pollNodeLevel(){
		socketHandler.getSocket().emit("pollLevel");
	}

	@Override
	public void onTouch(float x, float y) {

		if (levelLoaded){
			if((level.getCurrentState() == GameState.RUNNING || level.getCurrentState() == GameState.READY )){
				level.onTouch(x, y);
			}else if(level.getCurrentState() == GameState.GAMEOVER || level.getCurrentState() == GameState.LEVELBEAT){
				level.resetLevel();
				level.setCurrentState(GameState.READY);
			}
			
		}
	}

	@Override
	public void onRelease(float x, float y) {
		if (levelLoaded){
			if(level.getCurrentState() == GameState.RUNNING){
				level.onRelease(x, y);
			}
		} 
	}

	@Override
	public void onDrag(float x, float y) {
		if(levelLoaded){
			level.onDrag(x, y);
		}
	}

	@Override
	public void onKeyDown(int keyCode) {
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void render(float delta) {
		if (levelLoaded){
			// With a factor of 0.5 and a delta of 0.016, the level advances by 0.008 while the
			// renderer still gets 0.016.
			level.update(sloMoFactor*delta);
			renderer.update(delta);
		}
		// the new level is swapped in on the render thread
		if(changeLevel){
			// A new handler and renderer are built for each level, so nothing carries over from
			// the previous one.
			level = new LevelHandler();
			renderer = new LevelRenderer(level);
			level.loadGameWorldAndroidTest(newLevel);
			changeLevel = false;
			levelLoaded = true;
		}
		
	}

	@Override
	public void resize(int width, int height) {
		inputHandler.refactorScalars();
	}

	@Override
	public void pause() {
		super.pause();

	}

	@Override
	public void resume() {
		super.resume();

	}

	@Override
	public void hide() {
		super.hide();

	}

	@Override
	public void dispose() {
		super.dispose();

	}

}
