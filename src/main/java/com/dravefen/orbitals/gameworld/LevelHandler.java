/*
 * Runs one level's game world. It loads the orbitals and the ordered sun colours, turns touches
 * into link lines that chain the sun to one planet per orbital, and advances the orbitals each
 * frame. Touch, drag and release build the active line, and linkLineRelease resolves it against
 * the orbitals. Meanwhile update moves the orbitals, checks earlier lines for crossing the sun,
 * and keeps the camera target. Clearing every orbital moves the sun to its next colour stage, and
 * the game mode decides what a loss or a cleared final stage does. A load method must run before
 * update or any input call.
 */
package com.dravefen.orbitals.gameworld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.gameobjects.LinkLine;
import com.dravefen.orbitals.gameobjects.Orbital;
import com.dravefen.orbitals.gameobjects.Planet;
import com.dravefen.orbitals.helpers.LevelLoader;
import com.dravefen.orbitals.helpers.SoundHandler;

import java.util.ArrayList;

/**
 * Keeps all per-level state in one mutable instance; its getters return the field objects
 * themselves, so callers see later changes and any change they make reaches this state.
 */
public class LevelHandler {

    /**
     * READY lasts until the first accepted touch makes it RUNNING. RUNNING becomes GAMEOVER on a
     * loss, or LEVELBEAT when the last stage is cleared outside league mode. READY_FADE is never
     * assigned in this class and can only arrive through setCurrentState.
     */
    public enum GameState {
        READY,
        READY_FADE,
        RUNNING,
        GAMEOVER,
        LEVELBEAT
    }

    /**
     * RATEDMODE spends one colour stage per loss and plays on until the stages run out, while the
     * other three modes end the game at the first loss. LEAGUEMODE restarts the level after its
     * final stage instead of entering LEVELBEAT.
     */
    public enum GameMode {
        LEVELMODE,
        RATEDMODE,
        LEAGUEMODE,
        TESTMODE
    }

    /**
     * Inset taken off every side of the target box; onTouch adds it back, so touches are accepted
     * over the unpadded area.
     */
    public static float TARGET_BOX_PADDING = 25;
    /**
     * Read once when the class is initialised, so the libGDX graphics backend must exist before
     * this class is first used.
     */
    public static int SCREEN_WIDTH = Gdx.graphics.getWidth();

    private LevelLoader levelLoader;

    private FileHandle levelFileHandle;

    private float maxCameraX;
    private float minCameraX;
    private float maxCameraY;
    private float minCameraY;

    /**
     * True from an accepted touch until its release; while set, update re-aims the last link line
     * at the drag offset.
     */
    private boolean hasActiveLine;
    /**
     * Index in orbitalArrayList of the next orbital a release is tested against; reaching the
     * orbital count means the stage is cleared.
     */
    private int linkLineIndex;

    private GameMode gameMode;

    private ArrayList<LinkLine> linkLineArrayList;
    /**
     * colorStage indexes this list; the sun and every new link line take the type at that index.
     */
    private ArrayList<Planet.PlanetType> sunStages = new ArrayList<Planet.PlanetType>();
    /**
     * The colour of the stage most recently cleared by a final link; it stays until
     * resetPreviousSunStage sets it back to null.
     */
    private Planet.PlanetType previousSunStage = null;
    private Vector2 playerPosition = new Vector2();
    /**
     * Raised whenever playerPosition jumps instead of following; the reader lowers it with
     * resetOffsetJump.
     */
    private boolean offsetJump = false;
    private boolean lastStageWon;
    /**
     * Starts true, so getStageResult returns 0 until some stage is won or lost.
     */
    private boolean stageResultReported = true;
    /**
     * While set, in rated mode, update counts stageDelayLeft down instead of moving the orbitals.
     */
    private boolean inStageDelay = false;
    private float stageDelayLeft = 0f;

    /**
     * Runs from 0 up to sunStages.size(); it equals the size once the last stage is won or lost.
     */
    private int colorStage;
    private Planet sun;
    private ArrayList<Orbital> orbitalArrayList = new ArrayList<Orbital>();
    /**
     * Set after a release whose anchor check recorded planets; cleared by the next accepted touch,
     * by a sun crossing or by clearAnchorOrbitalTouched.
     */
    private boolean anchorOrbitalTouched = false;
    private ArrayList<Integer> anchorOrbitalPlanetsTouched;

    /**
     * Unscaled seconds of play; league mode keeps it through resetLevel, so it spans every round.
     */
    private float totalDelta = 0f;
    /**
     * Scales the delta given to the orbitals and to the stage delay; league mode raises it by
     * leagueSpeedXinterval after each finished round.
     */
    private float speedMultiplier = 1f;
    /**
     * Raised when a new colour stage starts or once on entering READY; other code lowers it
     * through setOntoNextColorStage.
     */
    private boolean ontoNextColorStage = false;
    /**
     * Stops update from raising ontoNextColorStage again during the same READY period.
     */
    private boolean onToNextColorInReadyAccounted = false;

    private Rectangle targetBox;

    /**
     * The origin is where the touch began; the difference, current minus origin, becomes the end
     * of the active line.
     */
    private Vector2 touchLineOrigin = new Vector2();
    private Vector2 touchLineCurrent = new Vector2();
    private Vector2 touchLineDifference = new Vector2();

    /**
     * True only after an earlier line crossed the sun; update then stops moving playerPosition to
     * the newest linked planet.
     */
    private boolean sunLoss = false;
    private GameState currentState;

    private float playArea;
    private float targetArea;

    // League Mode Variables
    private boolean waitingForPopSystem = false;
    /**
     * Together with waitingForPopSystem, this makes update let one call pass before it reads
     * LevelRenderer.inPlanetPopSystems.
     */
    private boolean frameSkipped = false;
    /**
     * The value of totalDelta at the latest league stage clear.
     */
    private float leagueModeDelta = 0f;
    /**
     * Stages cleared in league mode across all rounds; only a load resets it.
     */
    private int zaps = 0;
    private float leagueSpeedXstart = 0f;
    /**
     * Added to speedMultiplier each time a league round's final stage is cleared;
     * leagueSpeedXstart is only stored and returned here.
     */
    private float leagueSpeedXinterval = 0f;

    // Level Mode Variables
    private boolean levelModeUIflag = true;

    // Level Factors
    private Vector2 levCenter = new Vector2();

    /**
     * Builds a fresh level from a file. The level needs at least one sun stage and one orbital,
     * because the sun takes stage 0 and the camera reads the last orbital. setTargetBox must come
     * before setMinMaxCamera, which reads targetBox.y.
     */
    public void loadGameWorld(FileHandle fh, GameMode gameMode) {

        setTargetPlayArea();

        currentState = GameState.READY;

        this.gameMode = gameMode;

        levelFileHandle = fh;

        // Load Level
        levelLoader = new LevelLoader(levelFileHandle.path(), playArea);

        // Load Sun Stages
        sunStages = levelLoader.loadSunStages();

        // Load Orbitals
        orbitalArrayList = levelLoader.loadOrbitals();

        levCenter = levelLoader.getLevelCenter();

        // Create player level from selected level //
        sun = new Planet(levCenter.x, levCenter.y, 10, sunStages.get(0));

        colorStage = 0;

        linkLineArrayList = new ArrayList<LinkLine>();
        // The first line starts at the sun; every later line starts at the planet the line before
        // it linked.
        linkLineArrayList.add(new LinkLine(sun.getType(), sun));

        anchorOrbitalPlanetsTouched = new ArrayList<Integer>();

        hasActiveLine = false;

        totalDelta = 0f;
        leagueModeDelta = 0f;
        zaps = 0;

        playerPosition.set(sun.x, sun.y);

        linkLineIndex = 0;

        sunLoss = false;

        setTargetBox();

        setMinMaxCamera();

        ontoNextColorStage = false;
        onToNextColorInReadyAccounted = false;
    }

    /**
     * Builds a test-mode level from another handler's orbitals and sun stages, sharing those same
     * list objects. It centres every orbital on levCenter, which is (360, 450) since playArea is
     * 1.25. Unlike loadGameWorld, it leaves leagueModeDelta and zaps untouched.
     */
    public void loadGameWorldAndroidTest(LevelHandler tempHandler) {

        setTargetPlayArea();

        gameMode = GameMode.TESTMODE;

        currentState = GameState.READY;

        levCenter.set(360, 360 * playArea);

        // Orbitals
        orbitalArrayList = tempHandler.orbitalArrayList;
        for(int i = 0; i < orbitalArrayList.size(); i++) {
            orbitalArrayList.get(i).setCenter(levCenter);
            orbitalArrayList.get(i).resetOrbital();
        }

        // Load Sun Stages
        sunStages = tempHandler.sunStages;

        // Create player level from selected level //
        sun = new Planet(levCenter.x, levCenter.y, 10, sunStages.get(0));

        colorStage = 0;

        linkLineArrayList = new ArrayList<LinkLine>();
        linkLineArrayList.add(new LinkLine(sun.getType(), sun));

        anchorOrbitalPlanetsTouched = new ArrayList<Integer>();

        Gdx.app.log("Height", Integer.toString(Gdx.graphics.getHeight()));
        Gdx.app.log("Width", Integer.toString(Gdx.graphics.getWidth()));

        hasActiveLine = false;

        totalDelta = 0f;

        playerPosition.set(sun.x, sun.y);

        linkLineIndex = 0;

        sunLoss = false;

        setTargetBox();

        setMinMaxCamera();

        ontoNextColorStage = false;
        onToNextColorInReadyAccounted = false;
    }

    /**
     * playArea is 1.25 in every branch. targetArea grows by 1/640 per logical pixel of height,
     * with an offset of 1, 0.94 or 0.88 depending on the height band. A height of 1280 gives 1.0,
     * 1440 gives 1.25, 1520 gives 1.315 and 1600 gives 1.38.
     */
    private void setTargetPlayArea() {

        if(OrbGame.LOGICAL_HEIGHT >= 1280 && OrbGame.LOGICAL_HEIGHT <= 1440) {
            playArea = 1.25f;
            targetArea = ((OrbGame.LOGICAL_HEIGHT - 1280f)/640f) + 1f;
        }
        else if(OrbGame.LOGICAL_HEIGHT > 1440 && OrbGame.LOGICAL_HEIGHT <= 1520) {
            playArea = 1.25f;
            targetArea = ((OrbGame.LOGICAL_HEIGHT - 1280f)/640f) + .94f;
        }
        else {
            playArea = 1.25f;
            targetArea = ((OrbGame.LOGICAL_HEIGHT - 1280f) / 640f) + .88f;
        }
    }

    /**
     * The box's edge sits at 360*(playArea+targetArea), it spans the rest of the logical height,
     * and it is then inset by the padding. For a height of 1280 the edge is y 810, giving a box
     * (25, 835, width-50, 420).
     */
    private void setTargetBox() {
        float y = 360 * playArea;
        y += 360 * targetArea;

        float width = OrbGame.LOGICAL_WIDTH;
        float height = OrbGame.LOGICAL_HEIGHT - y;

        targetBox = new Rectangle(0 + TARGET_BOX_PADDING, y + TARGET_BOX_PADDING, width - (TARGET_BOX_PADDING * 2), height - (TARGET_BOX_PADDING * 2));
    }

    public Rectangle getTargetBox() {
        return targetBox;
    }

    /**
     * The limits come from the outermost orbital's extent: its radius plus the radius of its
     * planet 0. Horizontally, an extent over 360 sets max to the extent and mirrors min around
     * half the logical width; otherwise both are 360. Vertically, minCameraY drops below half the
     * height by however far the extent passes y 0. maxCameraY rises by however far it passes
     * targetBox.y. With sun y 450, extent 500 and height 1280, min is 640-50=590 and max is
     * 640+115=755.
     */
    private void setMinMaxCamera() {
        if(orbitalArrayList.get(orbitalArrayList.size()-1).radius + orbitalArrayList.get(orbitalArrayList.size()-1).getPlanet(0).radius > 360) {
            maxCameraX = orbitalArrayList.get(orbitalArrayList.size() - 1).radius + orbitalArrayList.get(orbitalArrayList.size() - 1).getPlanet(0).radius;
            minCameraX = ((float)OrbGame.LOGICAL_WIDTH /2) - (maxCameraX - ((float)OrbGame.LOGICAL_WIDTH /2));
        }
        else {
            maxCameraX = 360;
            minCameraX = 360;
        }

        float playerTopEdge = sun.y - (orbitalArrayList.get(orbitalArrayList.size() - 1).radius + orbitalArrayList.get(orbitalArrayList.size() - 1).getPlanet(0).radius);
        float playerBottomEdge = sun.y + (orbitalArrayList.get(orbitalArrayList.size() - 1).radius + orbitalArrayList.get(orbitalArrayList.size() - 1).getPlanet(0).radius) - targetBox.y;

        if (playerTopEdge >= 0) {
            minCameraY = (float) OrbGame.LOGICAL_HEIGHT / 2;
        } else {
            minCameraY = playerTopEdge + ((float) OrbGame.LOGICAL_HEIGHT / 2);
        }

        if (playerBottomEdge <= 0) {
            maxCameraY = (float) OrbGame.LOGICAL_HEIGHT / 2;
        } else {
            maxCameraY = playerBottomEdge + ((float) OrbGame.LOGICAL_HEIGHT / 2);
        }
    }

    /**
     * Restarts the current level in place: the sun returns to the first stage at levCenter, a
     * single sun line is rebuilt and every orbital is reset. It leaves currentState, sunLoss and
     * the stage-result flags unchanged.
     */
    public void resetLevel() {

        Gdx.app.log("LevelHandler", "in resetLevel ");

        colorStage = 0;

        // Reset Player //
        sun = new Planet(levCenter.x, levCenter.y, 10, sunStages.get(0));

        linkLineArrayList = new ArrayList<LinkLine>();
        linkLineArrayList.add(new LinkLine(sun.getType(), sun));

        anchorOrbitalPlanetsTouched = new ArrayList<Integer>();

        // Reset Planets //
        for(int i = 0; i < orbitalArrayList.size(); i++) {
            orbitalArrayList.get(i).resetOrbital();
        }

        hasActiveLine = false;

        // League mode keeps totalDelta so its timer runs across restarted rounds.
        if (gameMode != GameMode.LEAGUEMODE) {
            totalDelta = 0f;
        }

        playerPosition.set(sun.x, sun.y);

        linkLineIndex = 0;

        ontoNextColorStage = false;
        onToNextColorInReadyAccounted = false;
    }

    /**
     * Only calls reverseOrbital on each orbital; no other state changes.
     */
    public void reverseLevel() {
        for(int i = 0; i < orbitalArrayList.size(); i++) {
            orbitalArrayList.get(i).reverseOrbital();
        }
    }

    /**
     * Per-frame step. In order, it finishes a pending league restart, then advances the orbitals
     * or the stage delay and checks for sun crossings. After that it raises the READY flag,
     * re-aims the active line and updates the camera target.
     */
    public void update (float delta) {

        // After league mode's final stage the line list is empty. This lets one call pass, then
        // waits for the renderer's pop systems to finish before resetLevel rebuilds the level.
        if (waitingForPopSystem) {
            if (frameSkipped) {
                if (!LevelRenderer.inPlanetPopSystems) {
                    resetLevel();
                    waitingForPopSystem = false;
                    frameSkipped = false;
                }
            } else {
                frameSkipped = true;
            }
        }

        // In level mode the orbitals keep moving after LEVELBEAT while levelModeUIflag is true,
        // but sun crossings are checked only while RUNNING.
        if (currentState == GameState.RUNNING || (gameMode == GameMode.LEVELMODE && currentState == GameState.LEVELBEAT && levelModeUIflag)) {

            // totalDelta takes real seconds before scaling, so a 0.5 stage delay at multiplier 2
            // ends after 0.25 real seconds.
            totalDelta += delta;
            delta *= speedMultiplier;

            if (!inStageDelay) {
                for (int i = 0; i < orbitalArrayList.size(); i++) {
                    orbitalArrayList.get(i).update(delta);
                }
            }
            else {
                stageDelayLeft -= delta;
                if (stageDelayLeft <= 0) {
                    stageDelayLeft = 0f;
                    inStageDelay = false;
                }
            }

            if(linkLineArrayList.size() > 2 && currentState == GameState.RUNNING) {

                if (gameMode == GameMode.LEVELMODE || gameMode == GameMode.TESTMODE || gameMode == GameMode.LEAGUEMODE) {
                    for(int i = 1; i < linkLineArrayList.size() - 1; i++) {
                        linkLineArrayList.get(i).updatePreviousLine();
                        if (linkLineArrayList.get(i).sunCollisionCheck(sun)) {
                            if (anchorOrbitalTouched) {
                                anchorOrbitalPlanetsTouched.clear();
                                anchorOrbitalTouched = false;
                            }

                            currentState = GameState.GAMEOVER;
                            sunLoss = true;
                            SoundHandler.playLossSound();
                            playerPosition.set(sun.x, sun.y);
                            offsetJump = true;
                            // The game is lost once, however many lines cross the sun.
                            break;
                        }
                    }
                }
                else if (gameMode == GameMode.RATEDMODE) {
                    // In rated mode a crossing costs the current colour. Its planets leave every
                    // orbital, the sun moves to the next stage, the chain restarts and the
                    // orbitals pause for 0.5 scaled seconds. With no stage left the game ends.
                    // Either way a loss is queued for getStageResult.
                    for(int i = 1; i < linkLineArrayList.size() - 1; i++) {
                        linkLineArrayList.get(i).updatePreviousLine();
                        if (linkLineArrayList.get(i).sunCollisionCheck(sun)) {
                            if (anchorOrbitalTouched) {
                                anchorOrbitalPlanetsTouched.clear();
                                anchorOrbitalTouched = false;
                            }
                                for (int j = 0; j < orbitalArrayList.size(); j++) {
                                    orbitalArrayList.get(j).nullPlanetsOfType(sunStages.get(colorStage));
                                }

                                playerPosition.set(sun.x, sun.y);
                                offsetJump = true;
                                SoundHandler.playLossSound();

                                colorStage++;

                                Gdx.app.log("ColorStage", Integer.toString(colorStage));

                                if (colorStage < sunStages.size()) {
                                    sun.setType(sunStages.get(colorStage));

                                    linkLineArrayList.clear();
                                    linkLineIndex = 0;
                                    linkLineArrayList.add(new LinkLine(sun.getType(), sun));

                                    lastStageWon = false;
                                    stageResultReported = false;

                                    hasActiveLine = false;

                                    inStageDelay = true;
                                    stageDelayLeft = 0.5f;
                                    break;
                                }
                                else {
                                    lastStageWon = false;
                                    stageResultReported = false;

                                    currentState = GameState.GAMEOVER;
                                    // No stage is left for another line to lose.
                                    break;
                                }
                        }
                    }
                }
            }
        }

        // Raises ontoNextColorStage once per READY period, so a reader's clearing sticks until
        // resetLevel or a load lowers both flags.
        if (currentState == GameState.READY && !ontoNextColorStage && !onToNextColorInReadyAccounted) {
            ontoNextColorStage = true;
            onToNextColorInReadyAccounted = true;
        }

        // The active line's origin is re-anchored on its planet, which moves with its orbital, and
        // its end is set from the drag offset.
        if(hasActiveLine) {
            linkLineArrayList.get(linkLineArrayList.size() - 1).setOriginToPlanet();
            linkLineArrayList.get(linkLineArrayList.size() - 1).setLineEnd(touchLineDifference);
        }

        // Follows the planet linked by the second-to-last line, the newest link; after a sun
        // crossing the target stays on the sun.
        if(linkLineArrayList.size() > 1 && !sunLoss) {
            playerPosition.set(linkLineArrayList.get(linkLineArrayList.size() - 2).getLinkedPlanet().x, linkLineArrayList.get(linkLineArrayList.size() - 2).getLinkedPlanet().y);
        }
    }

    /**
     * Accepts a touch only in READY or RUNNING with no league restart pending, which also keeps
     * touches off the empty line list between rounds. The hit area is the target box grown by the
     * padding on each side; for a height of 1280 that is y 810 to 1280.
     */
    public void onTouch(float x, float y) {

        if (!waitingForPopSystem && (currentState == GameState.RUNNING || currentState == GameState.READY)) {
            if (x >= targetBox.x - TARGET_BOX_PADDING && x <= targetBox.x + targetBox.width + TARGET_BOX_PADDING && y >= targetBox.y - TARGET_BOX_PADDING && y <= targetBox.y + targetBox.height + TARGET_BOX_PADDING) {
                if (anchorOrbitalTouched) {
                    anchorOrbitalPlanetsTouched.clear();
                    anchorOrbitalTouched = false;
                }
                if (currentState == GameState.READY) {
                    currentState = GameState.RUNNING;
                }

                touchLineOrigin.x = x;
                touchLineOrigin.y = y;

                touchLineCurrent.x = x;
                touchLineCurrent.y = y;

                linkLineArrayList.get(linkLineArrayList.size() - 1).onTouchActive();

                touchLineDifference.x = 0;
                touchLineDifference.y = 0;

                hasActiveLine = true;
            } else {
                SoundHandler.playBadTouch();
            }
        }
    }

    /**
     * Has no state check and only updates the drag offset, which update applies while a line is
     * active. A touch at (100, 900) dragged to (160, 850) gives an offset of (60, -50).
     */
    public void onDrag(float x, float y) {
        touchLineCurrent.x = x;
        touchLineCurrent.y = y;

        touchLineDifference.x = touchLineCurrent.x - touchLineOrigin.x;
        touchLineDifference.y = touchLineCurrent.y - touchLineOrigin.y;
    }

    /**
     * Acts only while RUNNING with an active line. Beyond the first line, the release is tested
     * against the next orbital only when the anchor check returns false. Any planets that check
     * recorded raise anchorOrbitalTouched and play the bad-touch sound.
     */
    public void onRelease(float x, float y) {

        if(currentState == GameState.RUNNING) {
            if (hasActiveLine) {
                hasActiveLine = false;

                if (linkLineArrayList.size() != 1) {
                    // linkLineIndex - 1 is the index of the orbital holding the last linked
                    // planet (a release can pass through gaps, so the line count can be lower).
                    // The anchor check only runs after at least one link exists.
                    if (!orbitalArrayList.get(linkLineIndex - 1).collisionCheckAnchor(linkLineArrayList.get(linkLineArrayList.size() - 1), anchorOrbitalPlanetsTouched, orbitalArrayList.get(orbitalArrayList.size() - 1).radius)) {
                        linkLineRelease(0);
                    }
                } else {
                    linkLineRelease(0);
                }

                if (anchorOrbitalPlanetsTouched.size() > 0) {
                    SoundHandler.playBadTouch();
                    anchorOrbitalTouched = true;
                }
            }
        }
    }

    /**
     * Tests the active line against orbital linkLineIndex+offset. Result 1 links a planet, 2 is a
     * miss that costs the game or a stage, and 3 passes through the orbital and retries with
     * offset+1; any other value changes nothing.
     */
    private void linkLineRelease( int offset) {

        Orbital orbital = orbitalArrayList.get(linkLineIndex + offset);
        int collision = orbital.collisionCheck(linkLineArrayList.get(linkLineArrayList.size() - 1), orbitalArrayList.get(orbitalArrayList.size() - 1).radius);
        if(collision == 1) {
            // The new active line starts at the planet just linked.
            linkLineArrayList.add(new LinkLine(sun.getType(), linkLineArrayList.get(linkLineArrayList.size() - 1).getLinkedPlanet()));

            // Skipped orbitals count: from index 2 with offset 1, the next orbital tested is 4.
            linkLineIndex += offset + 1;

            offsetJump = true;

            // Stage cleared: planets of the finished colour leave every orbital and colorStage
            // moves on.
            if(linkLineIndex >= orbitalArrayList.size()) {

                for(int i = 0; i < orbitalArrayList.size(); i++) {
                    orbitalArrayList.get(i).nullPlanetsOfType(sunStages.get(colorStage));
                }

                previousSunStage = sunStages.get(colorStage);
                colorStage++;

                if(colorStage < sunStages.size()) {
                    sun.setType(sunStages.get(colorStage));

                    linkLineArrayList.clear();
                    linkLineIndex = 0;
                    linkLineArrayList.add(new LinkLine(sun.getType(), sun));

                    if(gameMode == GameMode.LEAGUEMODE) {
                        zaps++;
                        leagueModeDelta = totalDelta;
                    }

                    ontoNextColorStage = true;

                    // Plays with linkLineIndex already reset to 0.
                    SoundHandler.playLinkSound(linkLineIndex);
                    SoundHandler.playColorStageBeat(colorStage);
                }
                else {

                    // Last stage cleared: league mode speeds up, empties the line list and sets
                    // waitingForPopSystem so that update later calls resetLevel; other modes enter
                    // LEVELBEAT.
                    if(gameMode == GameMode.LEAGUEMODE) {
                        zaps++;
                        leagueModeDelta = totalDelta;
                        speedMultiplier += leagueSpeedXinterval;

                        linkLineArrayList.clear();
                        linkLineIndex = 0;

                        SoundHandler.playLinkSound(linkLineIndex);
                        SoundHandler.playColorStageBeat(colorStage);

                        waitingForPopSystem = true;
                    }
                    else {
                        currentState = GameState.LEVELBEAT;

                        SoundHandler.playLinkSound(linkLineIndex);
                        SoundHandler.playColorStageBeat(colorStage);
                        SoundHandler.playLevelBeat();
                    }
                }

                // Any cleared stage counts as a win for getStageResult, and the camera target
                // jumps back to the sun.
                lastStageWon = true;
                stageResultReported = false;

                playerPosition.set(sun.x, sun.y);
                offsetJump = true;
            }
            else {
                SoundHandler.playLinkSound(linkLineIndex);
            }
        }
        else if (collision == 2) {
            // Appends a line from the last line's linked planet, then ends the game; sunLoss stays
            // false, so update keeps following the newest link.
            if (gameMode == GameMode.LEVELMODE || gameMode == GameMode.TESTMODE || gameMode == GameMode.LEAGUEMODE) {
                linkLineArrayList.add(new LinkLine(sun.getType(), linkLineArrayList.get(linkLineArrayList.size() - 1).getLinkedPlanet()));

                offsetJump = true;

                SoundHandler.playLossSound();
                currentState = GameState.GAMEOVER;
                sunLoss = false;
            }
            else if (gameMode == GameMode.RATEDMODE) {
                // A rated miss works like a sun crossing in update. stageDelayLeft is set even on
                // game over, but the pause starts only when play continues.
                for(int i = 0; i < orbitalArrayList.size(); i++) {
                    orbitalArrayList.get(i).nullPlanetsOfType(sunStages.get(colorStage));
                }

                playerPosition.set(sun.x, sun.y);
                offsetJump = true;
                SoundHandler.playLossSound();

                colorStage++;

                if(colorStage < sunStages.size()) {
                    sun.setType(sunStages.get(colorStage));

                    linkLineArrayList.clear();
                    linkLineIndex = 0;
                    linkLineArrayList.add(new LinkLine(sun.getType(), sun));
                }
                else {
                    currentState = GameState.GAMEOVER;
                }

                lastStageWon = false;
                stageResultReported = false;

                if (currentState != GameState.GAMEOVER) {
                    inStageDelay = true;
                }
                stageDelayLeft = 0.5f;
            }
        }
        else if (collision == 3) {
            linkLineRelease(offset + 1);
        }
    }

    /**
     * Reports each stage outcome once: 1 after a win and 2 after a loss, then 0 until the next
     * outcome. A newer outcome replaces one not yet read.
     */
    public int getStageResult() {
        if (!stageResultReported) {
            if (lastStageWon) {
                stageResultReported = true;
                return 1;
            }
            else if (!lastStageWon) {
                stageResultReported = true;
                return 2;
            }
        }
        return 0;
    }

    public float getSpeedMultiplier() {
        return speedMultiplier;
    }

    public void setSpeedMultiplier(float speedMultiplier) {
        this.speedMultiplier = speedMultiplier;
    }

    public float getLeagueSpeedXstart() {
        return leagueSpeedXstart;
    }

    public float getLeagueSpeedXinterval() {
        return leagueSpeedXinterval;
    }

    public FileHandle getLevelFileHandle() {
        return levelFileHandle;
    }

    public ArrayList<LinkLine> getLinkLineArrayList() {
        return linkLineArrayList;
    }

    public LinkLine getLinkLine(int i) {
        return linkLineArrayList.get(i);
    }

    public boolean hasActiveLine() {
        return hasActiveLine;
    }

    /**
     * Reads the last line, so the list must hold at least one line; it is empty between league
     * rounds.
     */
    public Vector2 getActiveLineOrigin() {
        return linkLineArrayList.get(linkLineArrayList.size() - 1).getLineOrigin();
    }

    public Vector2 getActiveLineCurrent() {
        return linkLineArrayList.get(linkLineArrayList.size() - 1).getLineEnd();
    }

    /**
     * The last line is the active one, so this is -1 when the list is empty.
     */
    public int getActiveLinkIndex() {
        return linkLineArrayList.size() - 1;
    }

    public int getLinkLineIndex() {return linkLineIndex;}

    public boolean isAnchorOrbitalTouched() {
        return anchorOrbitalTouched;
    }

    public ArrayList<Integer> getAnchorOrbitalPlanetsTouched() {
        return anchorOrbitalPlanetsTouched;
    }

    public Orbital getOrbital(int i) {
        return orbitalArrayList.get(i);
    }

    public int getNumberOfOrbitals() {
        return orbitalArrayList.size();
    }

    public Planet getSun() {
        return sun;
    }

    public ArrayList<Orbital> getOrbitalArrayList() {
        return orbitalArrayList;
    }

    public int getColorStage() {
        return colorStage;
    }

    public ArrayList<Planet.PlanetType> getSunStages() {
        return sunStages;
    }

    /**
     * Valid only while colorStage < sunStages.size(); past the final stage there is no entry at
     * that index.
     */
    public Planet.PlanetType getCurrentSunStage() {
        return sunStages.get(colorStage);
    }

    /**
     * Changes only the index; the sun's type stays as it is.
     */
    public void setColorStage(int stage) {
        colorStage = stage;
    }

    public Planet.PlanetType getPreviousSunStage() {
        return previousSunStage;
    }

    public void resetPreviousSunStage() {
        previousSunStage = null;
    }

    public float getTotalDelta() {
        return totalDelta;
    }

    public GameState getCurrentState() {
        return currentState;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gm) {
        gameMode = gm;
    }

    public float getLeagueModeDelta() {
        return leagueModeDelta;
    }

    public void setLeagueSpeedXstart(float f) {
        leagueSpeedXstart = f;
    }

    public void setLeagueSpeedXinterval(float f) {
        leagueSpeedXinterval = f;
    }

    public int getZaps() {return zaps;}

    public void setCurrentState(GameState gs) {
        currentState = gs;
    }

    public boolean isOffsetJump() {
        return offsetJump;
    }

    public void resetOffsetJump() {
        offsetJump = false;
    }

    /**
     * Does the same clearing as an accepted touch and a sun crossing.
     */
    public void clearAnchorOrbitalTouched() {
        anchorOrbitalPlanetsTouched.clear();
        anchorOrbitalTouched = false;
    }

    /**
     * The same vector that update and the pan methods write into.
     */
    public Vector2 getPlayerPosition() {
        return playerPosition;
    }

    public float getMaxCameraX() {
        return maxCameraX;
    }

    public float getMinCameraX() {
        return minCameraX;
    }

    public float getMaxCameraY() {
        return maxCameraY;
    }

    public float getMinCameraY() {
        return minCameraY;
    }

    public boolean isSunLoss() {
        return sunLoss;
    }

    /**
     * While true in level mode, update keeps moving the orbitals after LEVELBEAT.
     */
    public void setLevelModeUIflag(boolean b) {
        levelModeUIflag = b;
    }

    public Vector2 getTouchLineOrigin() {
        return touchLineOrigin;
    }

    public Vector2 getTouchLineCurrent() {
        return touchLineCurrent;
    }

    /**
     * Leaves hasActiveLine and colorStage unchanged.
     */
    public void resetLinkLines() {
        linkLineArrayList.clear();
        linkLineArrayList.add(new LinkLine(sun.getType(), sun));
        linkLineIndex = 0;
    }

    /**
     * Re-centres both x and y on the sun.
     */
    public void resetXoffset() {
        playerPosition.set(sun.x, sun.y);
    }

    /**
     * A pan moves the target by 300 units, but the next update overwrites it whenever more than
     * one line exists and sunLoss is false.
     */
    public void xPanLeft() {
        playerPosition.x -= 300;
    }

    public void xPanRight() {
        playerPosition.x += 300;
    }

    public void yPanUp() {playerPosition.y -= 300;}

    public void yPanDown() {playerPosition.y += 300;}

    public boolean isOntoNextColorStage() {
        return ontoNextColorStage;
    }

    public void setOntoNextColorStage(boolean ontoNextColorStage) {
        this.ontoNextColorStage = ontoNextColorStage;
    }
}
