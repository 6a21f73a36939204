package com.dravefen.orbitals.test.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.dravefen.orbitals.gameobjects.LinkLine;
import com.dravefen.orbitals.gameobjects.Planet;
import com.dravefen.orbitals.gameworld.LevelHandler;
import com.dravefen.orbitals.gameworld.LevelHandler.GameMode;
import com.dravefen.orbitals.gameworld.LevelHandler.GameState;
import com.dravefen.orbitals.helpers.LevelList;
import com.dravefen.orbitals.screens.GameScreen;
import com.dravefen.orbitals.test.TestOrbGame;
import com.dravefen.orbitals.test.helpers.LevelSaver;
import com.dravefen.orbitals.test.helpers.SocketHandler;
import com.dravefen.orbitals.test.ui.EditUIhandler;
import com.dravefen.orbitals.test.ui.TestUIhandler;

import java.util.ArrayList;

/**
 * Desktop test screen driven by keys. In edit mode the keys pick planet types and pan; outside it
 * they change level, sun stage and speed, sending level and speed changes through socketHandler.
 */
public class TestGameScreen extends GameScreen{

	private final boolean MENU_ORDER = true;
	
	private TestOrbGame game;
	
	private FileHandle[] levelFiles; // level files in the internal levels directory
	private String[] levelFilesStringArray;
	private FileHandle fileHandle;
	
	
	
	SocketHandler socketHandler = new SocketHandler(this);
	// sloMoFactor is how fast or slow the game test screen runs, 1 being default speed and lower/higher values scalling that accordingly
	private float sloMoFactor = 1;
	
	private int currentLevelFile = 0;
	
	boolean editMode = false;
	
	private EditUIhandler editUIhandler;
	private TestUIhandler testUIhandler;
	
	public TestGameScreen(TestOrbGame game){
		super();
		this.game = game;
		
		levelFiles = Gdx.files.internal("levels/").list();
		
		ArrayList<String> levelNames = LevelList.levelNames;
		levelFilesStringArray= new String[levelNames.size()];
		for(int i=0;i<levelNames.size();i++){
			levelFilesStringArray[i] = levelNames.get(i)+".lvl";
		}
		
		// Starts on the first name in LevelList, so that list must not be empty. File names are
		// the level names plus ".lvl".
		fileHandle = new FileHandle("levels/"+levelFilesStringArray[currentLevelFile]); // try starting the game with the first level in the menu list
		level.loadGameWorld(fileHandle, LevelHandler.GameMode.LEVELMODE); 
		
		editUIhandler = new EditUIhandler(this);
		testUIhandler = new TestUIhandler(this);
	}
		
	
	@Override
	public void onKeyDown(int keyCode) {
		
		switch(keyCode){
		case Input.Keys.A:
			if(editMode){
				editUIhandler.addModeOn();
			}	
			break;
		case Input.Keys.D:
			if(editMode){
				editUIhandler.deleteModeOn();
			}	
			break;
		case Input.Keys.RIGHT:
			if(editMode){
				level.xPanRight();
			}		
			break;
		case Input.Keys.LEFT:
			if(editMode){
				level.xPanLeft();
			}
			break;
		case Input.Keys.UP:
			if(!editMode){
				// increase the sun's stage
				if(level.getColorStage() < level.getSunStages().size()-1 ){
					// start by nulling all the planets of this current sun/max color value so it the whole board switches to the next set
					for(int i=0; i<level.getNumberOfOrbitals(); i++){
						// Runs only while a later stage exists. Planets of the current sun colour
						// are nulled before the stage moves on.
						level.getOrbital(i).nullPlanetsOfType(level.getSun().getType());
					}
					
					level.setColorStage(level.getColorStage()+1); // increase the colorStage by 1
					level.clearAnchorOrbitalTouched(); // clear the anchor orbital from last something or another
					level.getSun().setType(level.getSunStages().get(level.getColorStage())); // change the sun by setting the type accordingly
					level.resetLinkLines(); // update the link lines
					level.resetXoffset();
					
					if(level.getCurrentState() == GameState.GAMEOVER){
						level.setCurrentState(GameState.READY);
					}
				}
				
			}else{
				level.yPanUp();
			}
			
			break;
		case Input.Keys.DOWN:
			if(!editMode){
				// decrease the sun's stage
				if(level.getColorStage() > 0 ){
					// Going down cannot just un-null planets. Every planet gets its original type
					// back, then each stage below the new one is nulled again. Example: from stage
					// 2 to 1, all planets are restored, then planets of stage 0's type are nulled.
					level.setColorStage(level.getColorStage()-1); // decrease the colorStage by 1
					
					level.getSun().setType(level.getSunStages().get(level.getColorStage())); // change the sun by setting the type accordingly
					
					// cycle through every orbital and planet and replace the played planets with their original type to maintain game level design
					for(int oIndex = 0; oIndex<level.getNumberOfOrbitals(); oIndex++){
						for(int pIndex = 0; pIndex<level.getOrbital(oIndex).getNumberOfPlanets(); pIndex++){
							level.getOrbital(oIndex).getPlanet(pIndex).setType(level.getOrbital(oIndex).getPlanet(pIndex).getOriginalType());
						}
					}
					
					// null the planets of every earlier sun stage again
					for(int i=0; i<level.getColorStage(); i++){
						for(int j=0; j<level.getNumberOfOrbitals(); j++){
							level.getOrbital(j).nullPlanetsOfType(level.getSunStages().get(i));
						}
					}
					
					level.clearAnchorOrbitalTouched(); // clear the anchor orbital from last something or another
					level.getSun().setType(level.getSunStages().get(level.getColorStage())); // change the sun by setting the type accordingly
					level.resetLinkLines(); // update the link lines
					level.resetXoffset();
					
					if(level.getCurrentState() == GameState.GAMEOVER){
						level.setCurrentState(GameState.READY);
					}
				}
				
			}else{
				level.yPanDown();
			}
			break;
		case Input.Keys.N:
			if(editMode){
				editUIhandler.setSelectedPlanetType(Planet.PlanetType.NULL);
			}
			break; 
		case Input.Keys.B:
			if(editMode){
				editUIhandler.setSelectedPlanetType(Planet.PlanetType.BLUE);
			}
			break;
		case Input.Keys.E:
			if(editMode){
				editUIhandler.setSelectedPlanetType(Planet.PlanetType.EMPTY);
			}
			break; 
		case Input.Keys.MINUS:
			// Steps back one file, wrapping from the first to the last; speed returns to 1.
			sloMoFactor = 1;
			if(!editMode){
				currentLevelFile --;
				if(currentLevelFile<0){
					currentLevelFile = levelFilesStringArray.length-1;	
				}			
				fileHandle = new FileHandle("levels/"+levelFilesStringArray[currentLevelFile]);
				reloadLevel();
				socketHandler.transmitLevel(level);
			}
			break;
		case Input.Keys.EQUALS:
		case Input.Keys.PLUS:
			if(!editMode){
				sloMoFactor = 1;
				currentLevelFile ++;
				// Wraps past the last file back to the first.
				if(currentLevelFile>=levelFilesStringArray.length){
					currentLevelFile = 0;
				}			
				fileHandle = new FileHandle("levels/"+levelFilesStringArray[currentLevelFile]);
				reloadLevel();
				socketHandler.transmitLevel(level);
			}
			break; 
		case Input.Keys.G:
			if(editMode){
				editUIhandler.setSelectedPlanetType(Planet.PlanetType.GREEN);
			}
			break; 
		case Input.Keys.L:
			reloadLevel();
			socketHandler.transmitLevel(level);
			break;
		case Input.Keys.PAGE_UP:
			if(!editMode){
				// Each press moves the speed by 0.1 and sends the new value through socketHandler.
				sloMoFactor +=0.1f;
				socketHandler.transmitSpeedFactor(sloMoFactor);
			}
			break;
		case Input.Keys.PAGE_DOWN:
			if(!editMode){
				sloMoFactor -=0.1f;
				socketHandler.transmitSpeedFactor(sloMoFactor);
			}
			break;
		case Input.Keys.R:
			if(!editMode){
				level.resetLevel();
				level.setCurrentState(GameState.READY);
				socketHandler.transmitLevel(level);
			}else{
				editUIhandler.setSelectedPlanetType(Planet.PlanetType.RED);
			}
			break; 
		case Input.Keys.S:
			if(editMode){
				// Saved under the name of the file currently loaded.
				LevelSaver.saveFile(level, fileHandle.name());
			}
			break; 
		case Input.Keys.V:
			testUIhandler.toggleVisible();
			break; 
		case Input.Keys.SPACE:
			if(!editMode){
				if(level.getCurrentState() == GameState.RUNNING){
					level.setCurrentState(GameState.READY);
				}else{
					// The list also holds the sun's own link line (see entering edit mode), so
					// size minus one counts linked orbitals. Example: with 3 orbitals and 4 link
					// lines the level is not started.
					if(level.getLinkLineArrayList().size()-1<level.getNumberOfOrbitals()){// if not all orbitals have already been collected
						level.setCurrentState(GameState.RUNNING);
					}	
				}
			}else{
				level.resetXoffset();
			}
			break;
		case Input.Keys.P:
			if(editMode){
				editUIhandler.setSelectedPlanetType(Planet.PlanetType.PINK);
			}
			break;
		case Input.Keys.O:
			if(editMode){
				editUIhandler.setSelectedPlanetType(Planet.PlanetType.ORANGE);
			}
			break;
		case Input.Keys.Y:
			if(editMode){
				editUIhandler.setSelectedPlanetType(Planet.PlanetType.YELLOW);
			}
			break;
		case Input.Keys.INSERT: // toggles edit mode
			if(!editMode){
				// Enter edit mode //
				level.setCurrentState(GameState.READY);
				for(int i=0; i<level.getOrbitalArrayList().size(); i++){
					level.getOrbitalArrayList().get(i).resetPlanets();
				}
				level.setColorStage(0);
				level.getSun().setType(level.getSunStages().get(level.getColorStage())); // change the sun by setting the type accordingly
				level.getLinkLineArrayList().clear();
				level.getLinkLineArrayList().add(new LinkLine(level.getSun().getType(),level.getSun()));
				level.resetXoffset();
				
				
				editMode = true;
			}else{
				
				// Exit edit mode
				editMode = false;
				// Leaving edit mode resets the level and sends it through socketHandler.
				level.resetLevel();
				level.setCurrentState(GameState.READY);
				socketHandler.transmitLevel(level);
			}
			
			break;
		default:
			break;
		}
		
	}

	
	@Override
	public void onTouch(float x, float y) {
		if(!editMode){
			if((level.getCurrentState() == GameState.RUNNING || level.getCurrentState() == GameState.READY )){
				level.onTouch(x, y);
			}
		}else{
			
			editUIhandler.onTouch(x, y);
			
		}
	}

	@Override
	public void onRelease(float x, float y) {

		// Unlike touch, release and drag are not gated by edit mode.
		if(level.getCurrentState() == GameState.RUNNING){
			level.onRelease(x, y);
		}
		
		
	}

	@Override
	public void onDrag(float x, float y) {
		
		level.onDrag(x, y);
	}

	
	
	public void reloadLevel(){
		level.loadGameWorld(fileHandle, GameMode.LEVELMODE);
		level.setCurrentState(GameState.READY);
	}
	
	@Override
	public void render(float delta) {

		// Game time is scaled by sloMoFactor; the renderer runs at real time.
		level.update(delta*sloMoFactor);
		renderer.update(delta);
		if(!editMode){
			testUIhandler.update();
		}else{
			editUIhandler.update();
		}
		
	}
	
	public LevelHandler getLevel(){
		return level;
	}
	
	public float getSloMoFactor(){
		return sloMoFactor;
	}
	
	public String getLevelNumber(){
		// File name plus its 1-based position, e.g. index 0 shows "( 1 )".
		return levelFilesStringArray[currentLevelFile] +" ( "+(currentLevelFile+1)+" )";
	}
	
	

	
	@Override
	public void resize(int width, int height) {

		game.calculateScreenLogic();	
		renderer.resize(width, height);
		inputHandler.refactorScalars();
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {
		editUIhandler.dispose();
		testUIhandler.dispose();

	}

}
