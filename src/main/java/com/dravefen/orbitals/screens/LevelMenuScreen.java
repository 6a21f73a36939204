/*
 * Builds and runs the level-select screen: a scrollable grid of 96 level buttons, with deluxe
 * levels (red) above free levels (blue), under a fixed footer holding the back button, the
 * free/deluxe jump buttons and a title. The constructor reads beaten levels from CredManager in
 * setLevels, builds the grid row by row through addButton, then scrolls to a stored or computed
 * position. Each render frame tracks scrolling into the static fields, draws the section bars,
 * both stages, any open dialog and the fade overlays. Clicks only set transitionOut; once the
 * fade-out completes, render swaps to the screen that code selects.
 */
package com.dravefen.orbitals.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.helpers.AssetHandler;
import com.dravefen.orbitals.helpers.CredManager;
import com.dravefen.orbitals.helpers.ExceptionHandler;
import com.dravefen.orbitals.helpers.LevelList;
import com.dravefen.orbitals.helpers.SoundHandler;
import com.dravefen.orbitals.screens.credentials.LogInScreen;
import com.dravefen.orbitals.screens.credentials.SignUpScreen;
import com.dravefen.orbitals.tools.TweenObject;
import com.dravefen.orbitals.ui.actors.DialogBox;
import com.dravefen.orbitals.ui.actors.MenuButton;
import com.dravefen.orbitals.ui.actors.MenuButton.MenuButtonType;
import com.dravefen.orbitals.ui.actors.OrbitalsTextButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelMenuScreen implements Screen{

    // Static flags to watch for scrolling
	public static boolean usingLastLevelBeat;
	public static int lastLevelBeat;
	/**
	 * Set by render as soon as the pane's scroll differs from scrollY; while true, later instances
	 * keep the stored scrollY instead of computing a new target.
	 */
	public static boolean isScrolled;
	/**
	 * Static, so the scroll offset outlives this screen and is restored by the next instance at
	 * construction.
	 */
	public static float scrollY;
	/**
	 * Delta of the latest render call, exposed through getDeltaRef.
	 */
	private float deltaRef;
	
	// Holders of level names and level files
	private ArrayList<FileHandle> levelFileHandleArray;
	/**
	 * Index i here matches level file i, levButtons[i] and levelBeatMap key i.
	 */
	private ArrayList < String > levelNames; 
	
	// Level counts
	private final int TOTAL_LEVELS = 96;
	private final int FREE_LEVELS = 48;
	/**
	 * Zero-based index of the highest level with recorded points; -1 means none, and endless mode
	 * forces it back to -1.
	 */
	private int highestLevBeat = -1;
	
	// Stages for levels and heads up display
	private Stage levelStage;
	/**
	 * Built on levelStage's viewport, so both stages share one viewport and camera.
	 */
	private Stage guiStage;
	
	/**
	 * Order is back-key listener, then level grid, then footer; it is reinstalled when the dialog
	 * reports a decision.
	 */
	private InputMultiplexer multiplexer;
	private ShapeRenderer shapeRenderer = new ShapeRenderer();
	private OrthographicCamera cam;
	private OrbGame game;
	
	// HashMap of level ids and points earned
	private HashMap  levelBeatMap = new HashMap();
	
	// Level buttons and scroll pane
	private MenuButton levButtons[];
	private ScrollPane scrollPane;
	/**
	 * Equals the pane's maximum scroll, which shows the bottom of the table where level 1 sits;
	 * every scroll target subtracts a cell's actorY (measured up from the table bottom) from it.
	 */
	private float topScrollY;

    // Y values of the free and deluxe levels labels
    private float deluxeLabelY, freeLabelY;
	
	// Free/deluxe jump buttons and their selection markers
    private OrbitalsTextButton freeButton;
    private OrbitalsTextButton deluxeButton;
    private Image selectBallFree;
    private Image selectBallDeluxe;
	
	// Dialog state values
	private DialogBox dialogBox = new DialogBox();
	/**
	 * True while the deluxe dialog is open; render draws it only then.
	 */
	private boolean dialogState = false;
	 
	// State Flags
	private TweenObject transIn = new TweenObject(0.05f, Interpolation.fade, false);
	private TweenObject transOut = new TweenObject(0.15f, Interpolation.fade, true);
	/**
	 * 0 means stay; -1 to -4 pick a menu screen and a positive value is the level number to start,
	 * read by render once transOut finishes.
	 */
	private int transitionOut = 0;
	
	/**
	 * Builds the level menu.
	 * @param game Reference to the game.
	 */
    public LevelMenuScreen(OrbGame game) {
        this.game = game;

		levelStage = new Stage(new ScreenViewport());
		// updateViewport reads both stages, so it can only run after this line.
		guiStage = new Stage(levelStage.getViewport());
		updateViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
        cam = (OrthographicCamera) levelStage.getCamera();
		
		// Camera is y-down at the game's logical size; the shape renderer's projection comes from
		// it.
		cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
		 
		// Initialize back key input.
	 	Gdx.input.setCatchBackKey(true);

		 // Returns false so the key still reaches the stages after starting the transition.
		 InputAdapter backKeyListener = new InputAdapter(){
		  	public boolean keyDown(int keycode) {
		   		if(keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
			    	try{
				     	goToSplash();
				    } catch (Exception ex){ExceptionHandler.logCaughtException(ex, "Back button");}  
			   	}
			   	return false;
		  	}
		};
		multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(backKeyListener);
        multiplexer.addProcessor(levelStage);
	    multiplexer.addProcessor(guiStage);
	    
		Gdx.input.setInputProcessor(multiplexer);
		shapeRenderer.setProjectionMatrix(cam.combined);
		
		if(!SoundHandler.isTitleTrackPlaying()) {
			SoundHandler.startTitleTrack();
		}
		
		// Must run before levButtons is sized and before addButton reads highestLevBeat and
		// levelBeatMap.
		setLevels();
		
		if(LevelList.playingEndless){
			highestLevBeat = -1;
		}
		
		// addButton writes up to index TOTAL_LEVELS - 1, so the level list must hold at least that
		// many names.
		levButtons = new MenuButton[levelFileHandleArray.size()];
		
		Table t = new Table();
		t.setFillParent(true);
		t.bottom();
		t.padBottom(14.4f);
		t.left();
		
		// Deluxe levels, top row first
		for(int i=TOTAL_LEVELS / 4; i>TOTAL_LEVELS / 8; i--){
			for(int j=4; j>0; j--){
				addButton(t, (i*4)-j+1, false);

			}
				
			t.row();
		}
		
		LabelStyle labelStyle1 = new LabelStyle();
		labelStyle1.font = AssetHandler.ubuntu54;

		// This label is cell 48.
		t.add(new Label("  deluxe levels", labelStyle1)).width(144).padTop(24f).height(68);
		t.row();
		
		// Free levels, top row first
		for(int i=TOTAL_LEVELS / 8; i>0; i--){
			for(int j=4; j>0; j--){
				addButton(t, (i*4)-j+1, true);
			}	
			t.row();
		}

		// Cell 97, the last cell in the table.
		t.add(new Label("  free levels", labelStyle1)).width(144).padTop(24f).height(68);
		scrollPane = new ScrollPane(t);
		scrollPane.setSize(OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT - 180);
		scrollPane.setPosition(0, 180f);
		levelStage.addActor(scrollPane);

		// Layout first so the pane knows its maximum scroll before scrolling to percent 1;
		// updateVisualScroll jumps there without animating.
		scrollPane.layout();
		scrollPane.setScrollPercentY(1);
		scrollPane.updateVisualScroll();

		topScrollY = scrollPane.getScrollY();
		
		if(LevelList.playingEndless) {
			usingLastLevelBeat = false;
		}

		// Example: highestLevBeat 10 gives 95 - 10 = 85, then +4 below gives 89, the cell of level
		// 5, one row under the row of level 11 (cells 85-88). Endless mode gives 96 + 4 = 100,
		// clamped to 97.
		int highestLevBeatIndex = (TOTAL_LEVELS - (usingLastLevelBeat == false ? highestLevBeat : lastLevelBeat) - 1);
		// Beaten deluxe levels shift the index back by one.
		if((usingLastLevelBeat == false && highestLevBeat >= FREE_LEVELS) ||
				usingLastLevelBeat == true && lastLevelBeat >= FREE_LEVELS) {
			
			highestLevBeatIndex = highestLevBeatIndex - 1;
		}
		
		// Relative placement of last level beaten
		highestLevBeatIndex = highestLevBeatIndex + 4;
		// 97 is the free label; 48 is the deluxe label cell, so it is moved onto the first free
		// button cell (level 45).
		if(highestLevBeatIndex > 97) { highestLevBeatIndex = 97;}
		if(highestLevBeatIndex == 48) { highestLevBeatIndex = highestLevBeatIndex + 1; }

        deluxeLabelY = t.getCells().get(48).getActorY();
		freeLabelY = t.getCells().get(97).getActorY();

		// Scroll to highest beat level position
		if(isScrolled == false && highestLevBeat >= 3) {

            // Negative indices fall back to the last cell instead of failing in get.
            if(highestLevBeatIndex < 0){
                ExceptionHandler.logMessage("Error in LevelMenuScreen:205, highestLevBeatIndex at " + highestLevBeatIndex);
                highestLevBeatIndex = t.getCells().size - 1;
            }

            try{
                // Adding 14.4 matches the table's bottom padding.
                scrollY = topScrollY - t.getCells().get(highestLevBeatIndex).getActorY() + 14.4f;
            } catch(Exception ex) {ExceptionHandler.logCaughtException(ex, "LevelMenuScreen");}

		} else if(isScrolled == false){
			scrollY = topScrollY - freeLabelY + 5;
		}

		scrollPane.setScrollY(scrollY);
		scrollPane.updateVisualScroll();
		
		// Level Menu footer
		final Button backButton = new Button(new TextureRegionDrawable(AssetHandler.backButtonUp),
				new TextureRegionDrawable(AssetHandler.backButtonDown));
		
		backButton.setSize(100f, 100f);
		backButton.setPosition(25, 20f);
		// Same path as the hardware back key.
		backButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				try{
					goToSplash();
				} catch (Exception ex){ ExceptionHandler.logCaughtException(ex, "LevelMenu Back button");}
			}
		});
		
		guiStage.addActor(backButton);
		
		LabelStyle footerStyle = new LabelStyle();
		footerStyle.font = AssetHandler.circAbfont72;

		Label footerText;
		float labelX;
		if(LevelList.playingEndless){
			footerText = new Label("endless", footerStyle);
			// Centred when the jump buttons are hidden; the label sits right of the back button
			// otherwise.
			labelX = OrbGame.LOGICAL_WIDTH / 2f - footerText.getWidth() / 2.3f;
		} else {
			footerText = new Label("levels", footerStyle);
			labelX = backButton.getX() + backButton.getWidth() + 25f;
		}
		
		footerText.setPosition(labelX, 30f);
		guiStage.addActor(footerText);
		
		// Verified endless players get the title lowered 25 units with a yellow "league mode" line
		// centred above it.
		if(CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED && LevelList.playingEndless) {
			footerText.setPosition(footerText.getX(), footerText.getY() - 25f);
			
			LabelStyle leagueStyle = new LabelStyle();
			leagueStyle.font = AssetHandler.ubuntu48;
			leagueStyle.fontColor = Color.YELLOW;
			
			Label leagueText = new Label("league mode", leagueStyle);
			leagueText.setPosition(footerText.getX() + footerText.getWidth() / 2 - leagueText.getWidth() / 2, 
					footerText.getY() + footerText.getHeight() - 20f);
			
			guiStage.addActor(leagueText);
		}
		
		TextButtonStyle textButtonStyle = new TextButtonStyle(new TextureRegionDrawable(AssetHandler.blankButton),
				new TextureRegionDrawable(AssetHandler.blankButton),
				new TextureRegionDrawable(AssetHandler.blankButton), AssetHandler.circAbFont32);
		
		textButtonStyle.downFontColor = Color.YELLOW;
		textButtonStyle.fontColor = Color.WHITE;
		
		freeButton = new OrbitalsTextButton("free", textButtonStyle, 0);
		// Fills the width to the right of the title, less the 30-unit gap on the left and 20 on
		// the right.
		float freeButtonWidth = OrbGame.LOGICAL_WIDTH - (footerText.getX() + footerText.getWidth()) - 50f;
		freeButton.setSize(freeButtonWidth, 70f);
		freeButton.setPosition(footerText.getX() + footerText.getWidth() + 30f, 15f);
		
		freeButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				scrollPane.setScrollY(topScrollY - freeLabelY + 5);
				scrollPane.updateVisualScroll();
			}
		});
		
		deluxeButton = new OrbitalsTextButton("deluxe", textButtonStyle, 0);
		deluxeButton.setSize(freeButtonWidth, 70f);
		// Stacked above the free button with a 10-unit gap.
		deluxeButton.setPosition(freeButton.getX(), freeButton.getY() + freeButton.getHeight() + 10f);
		deluxeButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				scrollPane.setScrollY(topScrollY - deluxeLabelY + 5);
				scrollPane.updateVisualScroll();

                // Scrolls first, then offers deluxe to users who lack it.
                if(!CredManager.isUserDeluxe()){
                    initDeluxeDialog();
                }
			}
		});		
		
		selectBallFree = new Image(AssetHandler.yellow32);
		selectBallFree.setSize(32f,32f);
		// Both balls use the free button's x so they line up; render shows only one at a time.
		selectBallFree.setPosition(freeButton.getX() - selectBallFree.getWidth() / 3,
                freeButton.getY() - selectBallFree.getHeight() / 6);
		selectBallFree.setVisible(false);
		
		selectBallDeluxe = new Image(AssetHandler.yellow32);
		selectBallDeluxe.setSize(32f,32f);
		selectBallDeluxe.setPosition(freeButton.getX() - selectBallFree.getWidth() / 3,
                deluxeButton.getY() - selectBallFree.getHeight() / 6);
		selectBallDeluxe.setVisible(false);
		
		// Jump buttons and balls are only added to the stage outside endless mode.
		if(!LevelList.playingEndless){
			guiStage.addActor(freeButton);
			guiStage.addActor(deluxeButton);
			guiStage.addActor(selectBallFree);
			guiStage.addActor(selectBallDeluxe);
		}
		
		// The reply is picked up in render through isLevPointsArrayFlag, only for verified endless
		// players.
		CredManager.requestLevelPoints();
	}

	/**
	 * Add a level button to the table shown in the scroll pane.
	 * @param t The table to contain the cell values.
	 * @param lev Reference value for the level number.
	 * @param isFree flag for whether the level is free or not.
	 */
	public void addButton(Table t, final int lev, final boolean isFree){
		// Blue for free levels, red for deluxe; the green texture is the pressed image in every
		// playable case.
		TextureRegionDrawable buttonImage;

        if(isFree){
			buttonImage = new TextureRegionDrawable(AssetHandler.blue96);
		} else {
			buttonImage = new TextureRegionDrawable(AssetHandler.red96);
		}

		// With more than four levels beaten, two levels past the current one also open. Example:
		// highestLevBeat 5 makes level 7 current and levels 8 and 9 playable, level 10 locked;
		// highestLevBeat 2 opens only levels 1-3 plus current level 4.
		int userCheck = highestLevBeat < 4 ? 1 : 4;
		
		// Current level
		if(lev - 1 == highestLevBeat + 1 && (isFree || CredManager.isUserDeluxe())) {
			if(LevelList.playingEndless) {
				levButtons[lev - 1] = new MenuButton(buttonImage, new TextureRegionDrawable(AssetHandler.green96),
						MenuButtonType.DEFAULT, lev);
			} else {
				levButtons[lev - 1] = new MenuButton(buttonImage, new TextureRegionDrawable(AssetHandler.green96),
						MenuButtonType.ACTIVE, lev);
			}
			
			levButtons[lev - 1].addListener(new ClickListener(){
					public void clicked(InputEvent event, float x, float y) {
						try{
							SoundHandler.stopTitleTrack();
							SoundHandler.playStartLev();
							// A positive level number starts the fade-out that render turns into a
							// LevelGameScreen.
							transitionOut = lev;
						} catch (Exception ex){ ExceptionHandler.logCaughtException(ex, "LevMenu"); }
					}
			});
			t.add(levButtons[lev - 1]).width(144).height(144).padTop(28.8f).padLeft(28.8f);
		// Beat levels
		} else if(lev - 1 < highestLevBeat + userCheck && (isFree || CredManager.isUserDeluxe())) {	
			if(levelBeatMap.containsKey(lev - 1) && !LevelList.playingEndless) {
				float pScore = (Float) levelBeatMap.get(lev - 1);
				// Points of 0.99 or more give three stars, above 0.69 two, anything lower one; no
				// entry, or endless mode, gives a plain button.
				if(pScore >= 0.99f) {
					levButtons[lev - 1] = new MenuButton(buttonImage, new TextureRegionDrawable(AssetHandler.green96),
							MenuButtonType.STAR3, lev);
				} else if(pScore < 0.99 && pScore > 0.69f) {
					levButtons[lev - 1] = new MenuButton(buttonImage, new TextureRegionDrawable(AssetHandler.green96),
							MenuButtonType.STAR2, lev);
				} else {
					levButtons[lev - 1] = new MenuButton(buttonImage, new TextureRegionDrawable(AssetHandler.green96),
							MenuButtonType.STAR1, lev);
				}
			} else {
				levButtons[lev - 1] = new MenuButton(buttonImage, new TextureRegionDrawable(AssetHandler.green96),
						MenuButtonType.DEFAULT, lev);
			}
			
			levButtons[lev - 1].addListener(new ClickListener(){
				public void clicked(InputEvent event, float x, float y) {
					try{
						SoundHandler.stopTitleTrack();
						SoundHandler.playStartLev();
						transitionOut = lev;
					} catch (Exception ex){ ExceptionHandler.logCaughtException(ex, "LevMenu"); }
				}
			});
			
			t.add(levButtons[lev - 1]).width(144).height(144).padTop(28.8f).padLeft(28.8f);
		} else if(!CredManager.isUserDeluxe()) {
			levButtons[lev - 1] = new MenuButton(buttonImage, buttonImage, MenuButtonType.LOCKED, lev);
			levButtons[lev - 1].addListener(new ClickListener(){
				public void clicked(InputEvent event, float x, float y) {
					// Checked at click time: locked free levels buzz, locked deluxe levels open
					// the deluxe dialog.
					if(isFree || CredManager.isUserDeluxe()){
						SoundHandler.playBadTouch();
					} else {
						initDeluxeDialog();
					}
				}
			});

			t.add(levButtons[lev - 1]).width(144).height(144).padTop(28.8f).padLeft(28.8f);
		} else {
			levButtons[lev - 1] = new MenuButton(buttonImage, new TextureRegionDrawable(AssetHandler.green96),
                    MenuButtonType.DEFAULT, lev);

			levButtons[lev - 1].addListener(new ClickListener(){
				public void clicked(InputEvent event, float x, float y) {

					SoundHandler.stopTitleTrack();
					SoundHandler.playStartLev();
					transitionOut = lev; 
				}
			});
			t.add(levButtons[lev - 1]).width(144).height(144).padTop(28.8f).padLeft(28.8f);
		}
	}
	
	/**
	 * Set the level file array and synchronize the highest beat level number with the available
	 * levels to play.
	 */
	private void setLevels() {
		levelFileHandleArray = new ArrayList<FileHandle>();

        // Fetch name list
        levelNames = LevelList.levelNames;
		
		// Turn file names into level file handles
		for(int i = 0; i < levelNames.size(); i++) {
			// Handle order follows levelNames, so LevelGameScreen gets levels by the same index.
			levelFileHandleArray.add(new FileHandle("levels/" + levelNames.get(i) + ".lvl"));
		}

		for(int i=0;i<levelNames.size();i++) {
			// A negative result counts as not beaten.
			float levPoints = CredManager.isLevelBeat(levelNames.get(i));
			
			if(levPoints >= 0) {
				levelBeatMap.put(i, levPoints);
				// Takes the last beaten index, not the end of an unbroken run: with only level 5
				// beaten, highestLevBeat is 4.
				highestLevBeat = i;
			}
		}
	}


    /**
     * Parse the loaded JSON Object with level points updated.
     * @param levPointsJSONArray Array of JSONObjects refreshed with the newest levels beat.
     */
    private void updateLevelPoints(JSONArray levPointsJSONArray) {
		// Called every frame while CredManager's flag is set, so each call redraws the same
		// entries.
		for(int i=0;i<levPointsJSONArray.length();i++){
			try {
				JSONObject curLev = levPointsJSONArray.getJSONObject(i);
				String levelName = curLev.getString("levelName");

                // Set level index
				int levIndex = -1;
				// Linear search from the entry's levelName to its button index; names not in the
				// list leave levIndex at -1 and are skipped.
				for(int j=0;j<levelNames.size();j++){
					if(levelNames.get(j).equals(levelName)){
						levIndex = j;
						break;
					}
				}
				
				// Update point displays
				if(levIndex > -1) {
					// A bad entry throws JSONException, which is printed before the loop moves on
					// to the next entry.
					levButtons[levIndex].updatePointsDisplay(curLev.getInt("points"), curLev.getInt("zaps"), true);	
				}
				
			} catch (JSONException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Update the best score display from user preferences.
	 */
	private void updateBestScoreDisplay() {
        // Local best zaps keyed by level name, read each frame for unverified endless players.
        Preferences highScorePref = CredManager.getHighestZapPrefs();
		
		for(int i=0;i < levelNames.size();i++){

			if(highScorePref.contains(levelNames.get(i))){
				highScorePref.getInteger(levelNames.get(i));
				// Zero points with the stored zap count; false marks this as a local value rather
				// than a server one.
				levButtons[i].updatePointsDisplay(0, highScorePref.getInteger(levelNames.get(i)), false);
			}
		}
	}
	
	/**
	 * Initialize the deluxe version start dialog.
	 */
	private void initDeluxeDialog(){
		dialogBox.startDeluxeDialog();
		// render draws the dialog while this is true and reinstalls the multiplexer once a
		// decision is made.
		dialogState = true;
	}
	
	@Override
	public void render(float delta) {

		// Any change from the stored value is treated as a user scroll and is remembered for later
		// instances.
		if(scrollPane.getScrollY() != scrollY){
			scrollY = scrollPane.getScrollY();
			isScrolled = true;
		}
		
		// Deluxe ball shows from the top down to 493 units past the deluxe jump target (topScrollY
		// - deluxeLabelY + 5); the free ball shows below that.
		if(scrollY <= topScrollY - deluxeLabelY + 498){
			selectBallDeluxe.setVisible(true);
			selectBallFree.setVisible(false);
		} else {
			selectBallDeluxe.setVisible(false);
			selectBallFree.setVisible(true);
		}

		deltaRef = delta;
		
		levelStage.act();
		
		Gdx.gl.glClearColor(0.101960786f, 0.101960786f, 0.101960786f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if(scrollPane != null){
			// Maps table Y into stage Y: at maximum scroll the offset is 0, so a bar sits at the
			// pane's y of 180 plus the label's Y.
			float y = (scrollPane.getY() + (scrollPane.getMaxY() <= 0 ? 0
					: scrollPane.getScrollY() - scrollPane.getMaxY()));

			shapeRenderer.begin(ShapeType.Filled);
			
			shapeRenderer.setColor(0.3647059f, 0.3647059f, 0.3647059f, 1f);
			// Bars are drawn before levelStage so the labels appear over them.
			shapeRenderer.rect(0f, y + deluxeLabelY - 5f, OrbGame.LOGICAL_WIDTH, 75f);
			shapeRenderer.rect(0f, y + freeLabelY - 5f, OrbGame.LOGICAL_WIDTH, 75f);

            shapeRenderer.end();
		}
		
		levelStage.draw();
	
		shapeRenderer.begin(ShapeType.Filled);		
		shapeRenderer.setColor(0.23529412f, 0.23529412f, 0.23529412f, 1f);
		// Drawn after the grid so buttons scrolled under the footer are hidden, and before
		// guiStage so the footer controls stay on top.
		shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, 180f);
		shapeRenderer.end();
		
		if(CredManager.isLevPointsArrayFlag() && LevelList.playingEndless
				&& CredManager.getVerifiedState() == CredManager.VerifiedState.VERIFIED){
			updateLevelPoints(CredManager.getLevPointsJSONArray());
		}
		
		if(LevelList.playingEndless &&
                CredManager.getVerifiedState() != CredManager.VerifiedState.VERIFIED) {
			updateBestScoreDisplay();
		}
		
		guiStage.act();
		guiStage.draw();

		if(dialogState) {
			dialogBox.render(delta);
			if(dialogBox.decisionMadeFlag()) {
				// The decision itself is not used here; reading it after the flag is set lets the
				// dialog be dismissed.
				dialogBox.getDecision();
			   
				Gdx.input.setInputProcessor(multiplexer);
				dialogState = false;
			}
		}
		
		// Fade-in runs until its tween reaches its limit; blending must be on for the overlay
		// alpha to show.
		if(!transIn.isLimitReached()) {
			transIn.update(delta);
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			shapeRenderer.begin(ShapeType.Filled);  
			shapeRenderer.setColor(0, 0, 0 , transIn.getAlpha());
			shapeRenderer.rect(0,0,OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT); 
			shapeRenderer.end();
		}
			
		// Fade-out starts on any non-zero transitionOut and switches screens only once its tween
		// reaches the limit.
		if(transitionOut != 0) {
			transOut.update(delta);
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			shapeRenderer.begin(ShapeType.Filled); 
			shapeRenderer.setColor(0, 0, 0 , transOut.getAlpha());
			shapeRenderer.rect(0,0,OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
			shapeRenderer.end();
				
			if(transOut.isLimitReached()){
				if(transitionOut == -1){
					game.setScreen(new SplashScreen(game));
				} else if(transitionOut == -2){
					game.setScreen(new LogInScreen(game));	
				} else if(transitionOut == -3){
					game.setScreen(new SignUpScreen(game));
				} else if(transitionOut == -4){
					game.setScreen(new EndlessSplashScreen(game));
				} else {
					// adCheck runs on the game only before a level starts, not before menu
					// screens.
					game.adCheck();
					game.setScreen(new LevelGameScreen(transitionOut, game, levelFileHandleArray, false));
				}	
			}
		}
	}

    /**
     * Helper method used to transition back to SplashMenu.
     */
	public void goToSplash() {
        SoundHandler.playSplashTrans();
        // Endless players return to the endless splash (-4), others to the main splash (-1).
        if(LevelList.playingEndless){
			transitionOut = -4;
		} else {
			transitionOut = -1;
		}	
	}

    /**
     * @return The level names array list.
     */
	public ArrayList<String> getLevelNames(){
		return levelNames;
	}

    /**
     * @return The level file handles array list.
     */
	public ArrayList<FileHandle> getLevelFileHandleArray() {
		return levelFileHandleArray;
	}

    /**
     * @return The delta reference value.
     */
	public float getDeltaRef() {
		return deltaRef;
	}
	
	@Override
	public void resize(int w, int h) {

        // Game-wide screen metrics are recalculated before the viewport reads OrbGame's render
        // constants.
        game.calculateScreenLogic("LevMenuScreen");
		updateViewport(w,h);
	    
		// Updating the viewport re-centres the shared camera, so the logical y-down projection is
		// set again and copied to the shape renderer.
		cam.setToOrtho(true,OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);	
		shapeRenderer.setProjectionMatrix(cam.combined);
	}
	
	/**
	 * Update both viewports, capping the width at the render width and centering
	 * horizontally when the screen is wider.
	 */
	private void updateViewport(int w, int h) {
		Viewport viewport =  levelStage.getViewport();
		Viewport guiViewport = guiStage.getViewport();

        // Width is capped at the render width; height drops TOP_OFFSET. If the render width were
        // 1080 and w 1200, the margin below would be (1200 - 1080) / 2 = 60 pixels on each side.
        int renderW = w;
        if(OrbGame.ACTUAL_RENDER_WIDTH < w) {
            renderW = (int) OrbGame.ACTUAL_RENDER_WIDTH;
        }

		viewport.update(renderW, h - (int) OrbGame.TOP_OFFSET, true);
		guiViewport.update(renderW, h - (int) OrbGame.TOP_OFFSET, true);

		if(OrbGame.ACTUAL_RENDER_WIDTH < w) {
			int sideMargin = (int) (w - OrbGame.ACTUAL_RENDER_WIDTH) / 2;
			viewport.setScreenX(sideMargin);
			viewport.apply();
			guiViewport.setScreenX(sideMargin);
			guiViewport.apply();
		}
	}
	
	@Override
	public void show() {}


	@Override
	public void hide() {
		// Released next frame, so nothing left of this frame's render() draws with it.
		Gdx.app.postRunnable(this::dispose);
	}


	@Override
	public void pause() {}


	@Override
	public void resume() {}


	@Override
	public void dispose() {
		// Releases the stages, shape renderer and dialog; hide posts this to run on a later frame.
		levelStage.dispose();
		guiStage.dispose();
		shapeRenderer.dispose();
		dialogBox.dispose();
	}

}
