/*
 * Draws one level each frame from the state of a LevelHandler, and also moves the camera and runs
 * the short effects that belong to drawing. update(delta) does it all in a fixed order. It moves
 * the camera to follow the player and clamps it to the level's bounds, then clears the screen. It
 * draws particles, orbital rings, planet textures, the sun, planet-pop animations that end in
 * particle bursts, link lines, markers and highlights. It finishes with the target box and the
 * loss flash. It reads one-shot flags from the level (offset jump, previous sun stage, next colour
 * stage) and resets each one after using it. Touch feedback uses a second, fixed camera;
 * everything else uses the moving one.
 */
package com.dravefen.orbitals.gameworld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.gameobjects.Orbital;
import com.dravefen.orbitals.gameobjects.ParticleSystem;
import com.dravefen.orbitals.gameobjects.Planet;
import com.dravefen.orbitals.helpers.AssetHandler;
import com.dravefen.orbitals.tools.TweenObject;
import com.dravefen.orbitals.tools.TweenSeries;
import com.dravefen.orbitals.tools.TweenStableObject;

import java.util.ArrayList;
import java.util.Iterator;

public class LevelRenderer {

    /**
     * Width in pixels of the orbital ring outlines, before scaling by the asset graphics scalar.
     */
    private final float ORB_LINE_PX = 2;
    /**
     * Thickness used for link lines, the active line, the touch line and the target box corner
     * bars; the box fill is also inset by half of it.
     */
    private final float LINK_LINE_PX = 4;

    /**
     * Computed once at construction and applied with glLineWidth each frame before the rings are
     * drawn.
     */
    private float lineWidth = ORB_LINE_PX * AssetHandler.graphicsScalar;

    /**
     * Drives the camera glide after an offset jump. Its alpha weights the camera between its saved
     * start position and the player-following target.
     */
    private TweenObject offsetJumpTween = new TweenObject(0.4f, Interpolation.fade, false);
    private boolean inOffsetTransition = false;
    /**
     * Camera position captured when an offset jump starts; the glide interpolates away from it.
     */
    private Vector2 oldPosition = new Vector2();

    /**
     * Latch raised when the level reports a previous sun stage; it is consumed in the same frame
     * to start one pop animation.
     */
    private boolean inPlanetPopSetup = false;
    /**
     * Pop animations in progress; each one is removed after its tween finishes and its particle
     * bursts are spawned.
     */
    private ArrayList<PlanetPopSystem> planetPopSystems = new ArrayList<PlanetPopSystem>();
    /**
     * Static, so it is shared by every renderer; it is true while the last update had pop
     * animations running, and the constructor clears it.
     */
    public static boolean inPlanetPopSystems = false;

    /**
     * Particle bursts drawn every frame until they report decay; the list is emptied whenever the
     * level is READY.
     */
    private ArrayList<ParticleSystem> particleSystemArrayList = new ArrayList<ParticleSystem>();

    /**
     * Repeating pulse for the most recently linked planet: two 0.4 s circleIn steps, 0.8 s per
     * cycle.
     */
    private TweenSeries linkPlanetFlashTweens = new TweenSeries(TweenSeries.SequenceType.REPEAT);
    /**
     * Repeating highlight for a new colour stage: a 0.7 s stable step, then two 0.25 s steps, 1.2
     * s per cycle.
     */
    private TweenSeries nextColorDisplayFlash = new TweenSeries(TweenSeries.SequenceType.REPEAT);
    /**
     * Repeating pulse around the player on game over: 0.55 s stable, 0.25 s, then 0.35 s, 1.15 s
     * per cycle.
     */
    private TweenSeries lossFlashTweens = new TweenSeries(TweenSeries.SequenceType.REPEAT);

    /**
     * Keeps the colour-stage flash running across frames after the level's one-shot flag has been
     * reset.
     */
    private boolean inNextColorDisplay = false;

    /**
     * Fades in the highlight on touched anchor planets; it advances only while an anchor is
     * touched and is reset once the touch ends.
     */
    private TweenObject anchorOrbTouchedTween = new TweenObject(0.5f, Interpolation.fade, false);

    /**
     * Starts true; setTargetBoxDisplayed turns the target box drawing on or off.
     */
    private boolean targetBoxDisplayed = true;

    private LevelHandler level;

    protected SpriteBatch batcher;

    private ShapeRenderer shapeRenderer;
    private OrthographicCamera cam;
    private ScreenViewport viewport;
    /**
     * Centre of the logical viewport; the vertical camera follow adds the player's offset from the
     * sun to its y.
     */
    private Vector2 defaultCamCenter;

    /**
     * Second camera that is never moved after construction, so the target box and touch circles
     * stay fixed on screen while the world camera scrolls.
     */
    private OrthographicCamera targetCam;
    private ScreenViewport targetViewport;
    private ShapeRenderer targetRenderer;

    public LevelRenderer(LevelHandler l) {
        // The static flag outlives instances, so each new renderer starts from false.
        inPlanetPopSystems = false;
        this.level = l;

        batcher = new SpriteBatch();
        shapeRenderer = new ShapeRenderer();

        // Camera for the logical game world
        cam = new OrthographicCamera(OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);

        viewport = new ScreenViewport(cam);
        // The viewport height is shortened by TOP_OFFSET, leaving a strip at the top of the screen
        // outside the game area.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight() - (int)OrbGame.TOP_OFFSET, true);

        // setToOrtho with y-down makes y grow downward. The camera is then re-centred explicitly,
        // so the later code depends on this order.
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
        defaultCamCenter = new Vector2(cam.viewportWidth / 2, cam.viewportHeight / 2);
        cam.position.set(defaultCamCenter.x, defaultCamCenter.y, 0);
        cam.update();

        targetCam = new OrthographicCamera(OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
        targetViewport = new ScreenViewport(targetCam);

        // The width is the smaller of ACTUAL_RENDER_WIDTH and the screen width, so the fixed
        // overlay never goes past the screen edges.
        targetViewport.update((OrbGame.ACTUAL_RENDER_WIDTH < Gdx.graphics.getWidth() ? (int)OrbGame.ACTUAL_RENDER_WIDTH : Gdx.graphics.getWidth()), Gdx.graphics.getHeight() - (int)OrbGame.TOP_OFFSET, true);

        if(OrbGame.ACTUAL_RENDER_WIDTH < Gdx.graphics.getWidth()) {

            // Centres the narrower overlay horizontally. For example, a 1080 px screen and a 900
            // px render width give a screen x of 90.
            targetViewport.setScreenX((int)(Gdx.graphics.getWidth() - OrbGame.ACTUAL_RENDER_WIDTH) / 2);
            targetViewport.apply();

        }

        // Uses the same y-down projection and centre as the world camera, so both cameras start
        // out mapping coordinates the same way.
        targetCam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
        targetCam.position.set(defaultCamCenter.x, defaultCamCenter.y, 0);
        targetCam.update();

        targetRenderer = new ShapeRenderer();
        // The projection is set only once, because targetCam never moves.
        targetRenderer.setProjectionMatrix(targetCam.combined);

        linkPlanetFlashTweens.add(new TweenObject(0.4f, Interpolation.circleIn, true));
        linkPlanetFlashTweens.add(new TweenObject(0.4f, Interpolation.circleIn, false));

        nextColorDisplayFlash.add(new TweenStableObject(0.7f, 0));
        nextColorDisplayFlash.add(new TweenObject(0.25f, Interpolation.circleIn, true));
        nextColorDisplayFlash.add(new TweenObject(0.25f, Interpolation.circleIn, false));

        lossFlashTweens.add(new TweenStableObject(0.55f, 0));
        lossFlashTweens.add(new TweenObject(0.25f, Interpolation.circleIn, true));
        lossFlashTweens.add(new TweenObject(0.35f, Interpolation.circleIn, false));

        // Initial projection; update re-applies it every frame after moving the camera.
        batcher.setProjectionMatrix(cam.combined);
        shapeRenderer.setProjectionMatrix(cam.combined);

    }

    /**
     * Only swaps the level reference. Pop animations, particles and tweens carry over until update
     * sees the READY state.
     */
    public void newLevel(LevelHandler level) {

        this.level = level;

    }

    /**
     * Runs one frame of camera movement and drawing. The order of the draw passes sets the
     * layering, from particles at the back to the loss flash on top, so reordering the blocks
     * changes what covers what.
     */
    public void update(float delta) {

        // Leftover pops and particles from the previous attempt are discarded while the level
        // waits in READY.
        if(level.getCurrentState() == LevelHandler.GameState.READY && planetPopSystems.size() > 0) {

            planetPopSystems.clear();

        }

        if(level.getCurrentState() == LevelHandler.GameState.READY && particleSystemArrayList.size() > 0) {

            particleSystemArrayList.clear();

        }

        // The jump flag is consumed here: the start position is saved, the tween restarts and the
        // level flag is reset, so one jump starts exactly one glide.
        if(level.isOffsetJump()) {

            inOffsetTransition = true;
            oldPosition.set(cam.position.x, cam.position.y);
            offsetJumpTween.reset();
            level.resetOffsetJump();

        }

        if(inOffsetTransition) {

            offsetJumpTween.update(delta);

            float alpha = offsetJumpTween.getAlpha();

            // Alpha 1 puts the camera at the saved position and alpha 0 at the target. For
            // example, old x 100, target 300 and alpha 0.25 give 300 - 200 × 0.25 = 250.
            cam.position.x = level.getPlayerPosition().x - (level.getPlayerPosition().x - oldPosition.x) * alpha;
            // The vertical target is the centre y plus the player's offset from the sun. For
            // example, centre 240, player 500 and sun 400 give 340; it is blended with the old y
            // the same way as x.
            cam.position.y = defaultCamCenter.y + (level.getPlayerPosition().y - level.getSun().y) - (defaultCamCenter.y + (level.getPlayerPosition().y - level.getSun().y) - oldPosition.y ) * alpha;

            // When the tween ends, following goes back to direct tracking on the next frame, and
            // the tween is reset for the next jump.
            if(offsetJumpTween.isLimitReached()) {

                inOffsetTransition = false;
                offsetJumpTween.reset();

            }

        } else {

            // Direct following: x tracks the player exactly and y tracks the player's height
            // relative to the sun.
            cam.position.x = level.getPlayerPosition().x;
            cam.position.y = defaultCamCenter.y + (level.getPlayerPosition().y - level.getSun().y);

        }

        // check camera min and max in X direction
        if(cam.position.x > level.getMaxCameraX()) {

            cam.position.x = level.getMaxCameraX();

        } else if(cam.position.x < level.getMinCameraX()) {

            cam.position.x = level.getMinCameraX();

        }

        // check camera min and max in Y direction
        if(cam.position.y < level.getMinCameraY()) {

            cam.position.y = level.getMinCameraY();

        } else if(cam.position.y > level.getMaxCameraY()) {

            cam.position.y = level.getMaxCameraY();

        }

        // The camera must be updated after clamping and before its combined matrix is copied to
        // the batch and renderer; otherwise this frame would draw with last frame's view.
        cam.update();

        batcher.setProjectionMatrix(cam.combined);
        shapeRenderer.setProjectionMatrix(cam.combined);

        // The same grey is used to fill empty planet slots, so an empty slot blends into the
        // background.
        Gdx.gl.glClearColor(0.101960786f, 0.101960786f, 0.101960786f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Particles are drawn first, so rings, planets and the sun cover them. Decayed systems are
        // disposed and removed through the iterator while looping.
        if(particleSystemArrayList.size() > 0) {

            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            Iterator<ParticleSystem> particleSystemIterator = particleSystemArrayList.iterator();

            while(particleSystemIterator.hasNext()) {

                ParticleSystem particleSystem = particleSystemIterator.next();

                particleSystem.draw(delta, shapeRenderer);

                if(particleSystem.isSystemDecayed()) {

                    particleSystem.dispose();
                    particleSystemIterator.remove();

                }

            }

            shapeRenderer.end();

        }

        // Sets the width for the Line-type shapes drawn next, here the orbital rings.
        Gdx.gl.glLineWidth(lineWidth);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

        shapeRenderer.setColor(Color.WHITE);

        for(int i = 0; i < level.getNumberOfOrbitals(); i++) {

            shapeRenderer.circle(level.getOrbital(i).x, level.getOrbital(i).y, level.getOrbital(i).radius);

        }

        shapeRenderer.end();

        batcher.begin();
        batcher.enableBlending();

        //draw planets of each orbital
        for(int i = 0; i < level.getNumberOfOrbitals(); i++) {

            // Draw planets in orbital
            for(int p = 0; p < level.getOrbital(i).getNumberOfPlanets(); p++) {

                // Planet textures are drawn centred on the planet, with the rotation origin at its
                // centre. They are rotated by the planet's actual location plus 90 degrees. The
                // size of 2r + 0.5 slightly overdraws; r = 20 gives a 40.5 square starting at x -
                // 20.
                if(level.getOrbital(i).getPlanet(p).getCurrentTextureRegion() != null) {

                    batcher.draw(level.getOrbital(i).getPlanet(p).getCurrentTextureRegion(), level.getOrbital(i).getPlanet(p).x - level.getOrbital(i).getPlanet(p).radius, level.getOrbital(i).getPlanet(p).y - level.getOrbital(i).getPlanet(p).radius, level.getOrbital(i).getPlanet(p).radius, level.getOrbital(i).getPlanet(p).radius, level.getOrbital(i).getPlanet(p).radius * 2 + 0.5f, level.getOrbital(i).getPlanet(p).radius * 2 + 0.5f, 1, 1, level.getOrbital(i).getPlanet(p).getActualLocation() + 90f);

                } else {

                    // A planet with no current texture is drawn only when its type is EMPTY. It
                    // gets a background-grey square 1.5 px wider than its diameter; other types
                    // with no texture draw nothing.
                    if(level.getOrbital(i).getPlanet(p).getType() == Planet.PlanetType.EMPTY) {

                        //draw dark planet in it's place
                        batcher.setColor(0.101960786f, 0.101960786f, 0.101960786f, 1f);
                        batcher.draw(AssetHandler.white32, level.getOrbital(i).getPlanet(p).x - level.getOrbital(i).getPlanet(p).radius, level.getOrbital(i).getPlanet(p).y - level.getOrbital(i).getPlanet(p).radius, level.getOrbital(i).getPlanet(p).radius, level.getOrbital(i).getPlanet(p).radius, level.getOrbital(i).getPlanet(p).radius * 2 + 1.5f, level.getOrbital(i).getPlanet(p).radius * 2 + 1.5f, 1, 1, level.getOrbital(i).getPlanet(p).getActualLocation() + 90f);
                        // Restores white tint so later batch draws are not darkened.
                        batcher.setColor(1, 1, 1, 1f);

                    }

                }

            }

        }

        // The sun texture covers a square of side 4r centred on the sun. For example, r = 10 gives
        // a 40 px square from x - 20.
        batcher.draw(level.getSun().getCurrentTextureRegion(), level.getSun().x - level.getSun().radius * 2, level.getSun().y - level.getSun().radius * 2, level.getSun().radius * 4, level.getSun().radius * 4);

        if(level.getPreviousSunStage() != null) {

            inPlanetPopSetup = true;

        }

        if(inPlanetPopSetup) {

            // Starts a pop for the type of the previous sun stage, then clears that stage on the
            // level so the same change does not start a second pop.
            planetPopSystems.add(new PlanetPopSystem(level.getPreviousSunStage()));
            level.resetPreviousSunStage();
            inPlanetPopSetup = false;

        }

        // Pops are drawn after the sun, inside the same batch, so the enlarged planets sit over
        // the normal planet layer.
        if(planetPopSystems.size() > 0) {

            inPlanetPopSystems = true;
            Iterator<PlanetPopSystem> popSystemIterator = planetPopSystems.iterator();

            while(popSystemIterator.hasNext()) {

                PlanetPopSystem popSystem = popSystemIterator.next();
                popSystem.planetPopTween.update(delta);

                for(int i = 0; i < level.getNumberOfOrbitals(); i++) {

                    // Draw popping planets in orbital
                    for(int p = 0; p < level.getOrbital(i).getNumberOfPlanets(); p++) {

                        if(level.getOrbital(i).getPlanet(p).getOriginalType() == popSystem.systemPlanetType) {

                            // The radius grows to a quarter larger at full alpha. For example, r =
                            // 20 and alpha 0.5 give 20 × 1.125 = 22.5.
                            float popRadius = level.getOrbital(i).getPlanet(p).radius * ((popSystem.planetPopTween.getAlpha() * 1/4) + 1);
                            // Uses the planet's original texture, so a planet whose current type
                            // has changed still pops with the look it had.
                            batcher.draw(level.getOrbital(i).getPlanet(p).getOriginalRegion(), level.getOrbital(i).getPlanet(p).x - popRadius, level.getOrbital(i).getPlanet(p).y - popRadius, popRadius, popRadius, popRadius * 2, popRadius * 2, 1, 1, level.getOrbital(i).getPlanet(p).getActualLocation() + 90f);

                        }

                    }

                }

                // When a pop's tween finishes, one particle burst is spawned for each planet of
                // that original type, and then the pop is removed.
                if(popSystem.planetPopTween.isLimitReached()) {

                    for(int i = 0; i < level.getNumberOfOrbitals(); i++) {

                        // Spawn particles for each popped planet in orbital
                        for(int p = 0; p < level.getOrbital(i).getNumberOfPlanets(); p++) {

                            if(level.getOrbital(i).getPlanet(p).getOriginalType() == popSystem.systemPlanetType) {

                                Planet planetCurrent = level.getOrbital(i).getPlanet(p);
                                Color systemColour;

                                // Maps each original planet type to the particle colour; GREEN
                                // uses FOREST, and any other type gets white.
                                switch(planetCurrent.getOriginalType()) {
                                    case BLUE:
                                        systemColour = Color.BLUE;
                                        break;
                                    case RED:
                                        systemColour = Color.RED;
                                        break;
                                    case GREEN:
                                        systemColour = Color.FOREST;
                                        break;
                                    case YELLOW:
                                        systemColour = Color.YELLOW;
                                        break;
                                    case ORANGE:
                                        systemColour = Color.ORANGE;
                                        break;
                                    case PINK:
                                        systemColour = Color.PINK;
                                        break;
                                    default:
                                        systemColour = Color.WHITE;
                                        break;
                                }

                                Orbital systemOrbital = level.getOrbital(i);
                                // w is the orbital speed divided by the orbit radius. Rotating the
                                // planet's offset (x, y) from the orbit centre to (-y, x) and
                                // scaling by w gives a velocity along the orbit. For example, an
                                // offset of (30, 0) and w = 2 give (0, 60), which is then scaled
                                // by the level speed multiplier.
                                float w = systemOrbital.getCurrentVelocityPixels() / systemOrbital.radius;

                                float originalX = planetCurrent.x - systemOrbital.x;
                                float originalY = planetCurrent.y - systemOrbital.y;
                                float tx = -originalY * w;
                                float ty = originalX * w;

                                Vector2 targetVel = new Vector2(tx * level.getSpeedMultiplier(), ty * level.getSpeedMultiplier());

                                // Each burst starts at the planet's centre with the tangential
                                // velocity and the type colour.
                                particleSystemArrayList.add(new ParticleSystem(new Vector2(planetCurrent.x, planetCurrent.y), targetVel, 1.5f, planetCurrent.radius * 1.25f, 20, 2f, systemColour));

                            }

                        }

                    }

                    popSystemIterator.remove();
                }

            }

        } else {

            inPlanetPopSystems = false;

        }

        // The batch is ended before the shape passes below begin, since only one of them is drawn
        // at a time.
        batcher.end();

        renderLinkLines();

        // The level's one-shot flag is turned into the local latch and reset, so the flash
        // persists over many frames.
        if(level.isOntoNextColorStage()) {

            inNextColorDisplay = true;
            level.setOntoNextColorStage(false);

        }

        if(inNextColorDisplay) {

            renderNewColorStageFlash(delta);

        }

        renderActiveLine();

        renderLinkedPlanetCircles(delta);

        // Auto shape type lets the later set() call switch from Filled to Line without ending the
        // batch.
        shapeRenderer.setAutoShapeType(true);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(Color.LIGHT_GRAY);
        // The sun marker is a filled dot of half the sun's radius, plus a ring of radius 2r
        // matching the edge of the 4r-wide sun texture.
        shapeRenderer.circle(level.getSun().x, level.getSun().y, level.getSun().radius / 2);
        shapeRenderer.set(ShapeRenderer.ShapeType.Line);

        shapeRenderer.circle(level.getSun().x, level.getSun().y, level.getSun().radius * 2);

        shapeRenderer.end();

        if(level.isAnchorOrbitalTouched()) {

            // The fade advances only on frames where an anchor is touched, so the highlight
            // brightens over 0.5 s of continuous touch.
            anchorOrbTouchedTween.update(delta);

            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

            // The fill colour is rebuilt each frame with the current fade alpha as its opacity.
            shapeRenderer.setColor(new Color(1f, 1f, 1f, anchorOrbTouchedTween.getAlpha()));

            for(int i = 0; i < level.getAnchorOrbitalPlanetsTouched().size(); i++) {

                // The touched anchor planets belong to the orbital of the last linked planet, so
                // this needs getLinkLineIndex() of at least 1 whenever an anchor is touched.
                shapeRenderer.circle(level.getOrbital(level.getLinkLineIndex() - 1).getPlanet(level.getAnchorOrbitalPlanetsTouched().get(i)).x, level.getOrbital(level.getLinkLineIndex() - 1).getPlanet(level.getAnchorOrbitalPlanetsTouched().get(i)).y, level.getOrbital(level.getLinkLineIndex() - 1).getPlanet(level.getAnchorOrbitalPlanetsTouched().get(i)).radius);

            }

            shapeRenderer.end();

        } else if (!anchorOrbTouchedTween.isReset()) {

            // The isReset check makes the reset happen once after release, not every idle frame.
            anchorOrbTouchedTween.reset();

        }

        if(targetBoxDisplayed) {

            renderTargetBox();

        }

        // In GAMEOVER the loss pulse is drawn last, on top of everything else.
        if(level.getCurrentState() == LevelHandler.GameState.GAMEOVER){

            renderLossFlash(delta);

        }

    }

    /**
     * Drawn with the fixed target camera. When a line is being dragged, it draws two 30-unit touch
     * circles and the segment between their edges. It then draws a translucent box fill and eight
     * corner bars: horizontal bars 20% of the width and vertical bars 25% of the height. For
     * example, a 200 × 100 box gives 40-long and 25-tall bars, each LINK_LINE_PX thick.
     */
    private void renderTargetBox() {

        float x = level.getTargetBox().x;
        float y = level.getTargetBox().y;
        float width = level.getTargetBox().width;
        float height = level.getTargetBox().height;
        float hSegmentW = width * 0.2f;
        float vSegHeight = height * 0.25f;

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        targetRenderer.begin(ShapeRenderer.ShapeType.Filled);

        if(level.hasActiveLine()) {

            targetRenderer.setColor(0.7f, 0.7f, 0.7f, 0.2f);

            float touchCircleRadius = 30f;

            // The vector points from the current touch to the origin. Its length is the touch
            // distance used below.
            float normalY = level.getTouchLineOrigin().y - level.getTouchLineCurrent().y;
            float normalX = level.getTouchLineOrigin().x - level.getTouchLineCurrent().x;

            float distance = (float) Math.sqrt(Math.pow(level.getTouchLineOrigin().x - level.getTouchLineCurrent().x, 2) + (Math.pow(level.getTouchLineOrigin().y - level.getTouchLineCurrent().y, 2)));
            // For example, at distance 100 the line starts 0.3 of the way from the current point
            // and ends at 0.7, so it leaves the inside of both circles empty. If the points
            // coincide these ratios are not finite, but the distance test keeps them unused.
            float actualRatio = (distance - touchCircleRadius) / distance;

            float lineBoundsY = normalY * actualRatio;
            float lineBoundsX = normalX * actualRatio;

            float ratio = (touchCircleRadius / distance);
            float smallNormalY = normalY * ratio;
            float smallNormalX = normalX * ratio;

            targetRenderer.circle(level.getTouchLineOrigin().x, level.getTouchLineOrigin().y, touchCircleRadius);
            targetRenderer.circle(level.getTouchLineCurrent().x, level.getTouchLineCurrent().y, touchCircleRadius);

            // The segment is drawn only when the circles do not overlap, so its start always comes
            // before its end.
            if(distance > touchCircleRadius * 2) {

                targetRenderer.rectLine(level.getTouchLineCurrent().x + smallNormalX, level.getTouchLineCurrent().y + smallNormalY, level.getTouchLineCurrent().x + lineBoundsX, level.getTouchLineCurrent().y + lineBoundsY, LINK_LINE_PX);

            }

        }

        targetRenderer.setColor(0.7f, 0.7f, 0.7f, 0.2f);
        // The fill is inset by half a bar thickness on each side so it sits inside the corner
        // bars.
        targetRenderer.rect(x + (LINK_LINE_PX / 2), y + (LINK_LINE_PX / 2), width - LINK_LINE_PX, height - LINK_LINE_PX);

        targetRenderer.setColor(0.9f, 0.9f, 0.9f, 1f);

        targetRenderer.rect(x, y, hSegmentW, LINK_LINE_PX);
        targetRenderer.rect(x, y, LINK_LINE_PX, vSegHeight);

        targetRenderer.rect(x + width - hSegmentW, y, hSegmentW, LINK_LINE_PX);
        targetRenderer.rect(x + width - LINK_LINE_PX, y, LINK_LINE_PX, vSegHeight);

        targetRenderer.rect(x, y + height - LINK_LINE_PX, hSegmentW, LINK_LINE_PX);
        targetRenderer.rect(x, y + height - vSegHeight, LINK_LINE_PX, vSegHeight);

        targetRenderer.rect(x + width - hSegmentW, y + height - LINK_LINE_PX, hSegmentW, LINK_LINE_PX);
        targetRenderer.rect(x + width - LINK_LINE_PX, y + height - vSegHeight, LINK_LINE_PX, vSegHeight);

        targetRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

    }

    /**
     * Draws a thick grey segment from anchor to linked planet for each link below the active link
     * index; nothing is drawn while that index is 0.
     */
    private void renderLinkLines() {

        if(level.getActiveLinkIndex() > 0) {

            shapeRenderer.setAutoShapeType(true);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

            for (int i = 0; i < level.getActiveLinkIndex(); i++) {

                shapeRenderer.setColor(Color.LIGHT_GRAY);

                shapeRenderer.rectLine(level.getLinkLine(i).getAnchorPlanet().x, level.getLinkLine(i).getAnchorPlanet().y, level.getLinkLine(i).getLinkedPlanet().x, level.getLinkLine(i).getLinkedPlanet().y, LINK_LINE_PX);

             }

             shapeRenderer.end();

        }

    }

    /**
     * Drawn with the world camera, so the active line moves with the level, unlike the touch line
     * in the target box.
     */
    private void renderActiveLine() {

        if(level.hasActiveLine()) {

            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(Color.LIGHT_GRAY);
            shapeRenderer.rectLine(level.getActiveLineOrigin().x, level.getActiveLineOrigin().y, level.getActiveLineCurrent().x, level.getActiveLineCurrent().y, LINK_LINE_PX);
            shapeRenderer.end();

        }

    }

    /**
     * The repeating loss series sets both size and opacity. For example, alpha 0.5 gives radius 30
     * + 20 = 50 at opacity 0.45.
     */
    private void renderLossFlash(float delta) {

        lossFlashTweens.update(delta);

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0.8f, 0.8f, 0.8f, lossFlashTweens.getAlpha() * 0.9f);

        shapeRenderer.circle(level.getPlayerPosition().x, level.getPlayerPosition().y, 30 + lossFlashTweens.getAlpha() * 40);

        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

    }

    private void renderNewColorStageFlash(float delta) {

        // The flash ends, before it is drawn, in any state other than RUNNING or READY.
        if(level.getCurrentState() != LevelHandler.GameState.RUNNING && level.getCurrentState() != LevelHandler.GameState.READY) {

            inNextColorDisplay = false;
            return;

        }

        // The series keeps its position in the cycle between displays, since nothing here resets
        // it.
        nextColorDisplayFlash.update(delta);

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(1, 1, 1, nextColorDisplayFlash.getAlpha() * 0.8f);

        for(int i = 0; i < level.getNumberOfOrbitals(); i++) {

            for(int p = 0; p < level.getOrbital(i).getNumberOfPlanets(); p++) {

                // Highlights every planet whose current type equals the sun's current stage, at up
                // to 0.8 opacity.
                if(level.getOrbital(i).getPlanet(p).getType() == level.getCurrentSunStage()) {

                    shapeRenderer.circle(level.getOrbital(i).getPlanet(p).x, level.getOrbital(i).getPlanet(p).y, level.getOrbital(i).getPlanet(p).radius);

                }

            }

        }

        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

        // Starting a line ends the flash after the current frame has been drawn.
        if(level.hasActiveLine()) {

            inNextColorDisplay = false;

        }

    }

    /**
     * Marks each linked planet with a grey outline and a filled dot of half its radius. While
     * RUNNING, the most recent link's planet also gets a pulsing fill. Auto shape type lets the
     * pass switch from Line to Filled mid-batch.
     */
    private void renderLinkedPlanetCircles(float delta) {

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.setAutoShapeType(true);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

        shapeRenderer.setColor(Color.LIGHT_GRAY);

        for(int i = 0; i < level.getActiveLinkIndex(); i++) {

            shapeRenderer.circle(level.getLinkLine(i).getLinkedPlanet().x, level.getLinkLine(i).getLinkedPlanet().y, level.getLinkLine(i).getLinkedPlanet().radius);

        }



        shapeRenderer.set(ShapeRenderer.ShapeType.Filled);

        for(int i = 0; i < level.getActiveLinkIndex(); i++) {

            shapeRenderer.circle(level.getLinkLine(i).getLinkedPlanet().x, level.getLinkLine(i).getLinkedPlanet().y, level.getLinkLine(i).getLinkedPlanet().radius/2);

        }

        // The index is checked before index - 1 is used, so the pulse is skipped when no link
        // exists.
        if(level.getActiveLinkIndex() > 0 && level.getCurrentState() == LevelHandler.GameState.RUNNING) {

            linkPlanetFlashTweens.update(delta);
            shapeRenderer.setColor(new Color(0.65f, 0.65f, 0.65f, linkPlanetFlashTweens.getAlpha() * 0.7f));
            shapeRenderer.circle(level.getLinkLine(level.getActiveLinkIndex() - 1).getLinkedPlanet().x, level.getLinkLine(level.getActiveLinkIndex() - 1).getLinkedPlanet().y, level.getLinkLine(level.getActiveLinkIndex() - 1).getLinkedPlanet().radius);

        }

        shapeRenderer.end();

    }

    /**
     * Controls whether update draws the target box and touch circles.
     */
    public void setTargetBoxDisplayed(boolean displayed) {

        this.targetBoxDisplayed = displayed;

    }

    /**
     * Checks the list directly, unlike the static flag, which changes only during update.
     */
    public boolean isInPlanetPopSystem() {

        return (planetPopSystems.size() > 0);

    }

    /**
     * Shared batch; its projection is the world camera as set during the last update.
     */
    public SpriteBatch getBatcher() {

        return batcher;

    }

    /**
     * Shared world renderer; callers drawing with it inherit whatever shape type and colour this
     * class last left set.
     */
    public ShapeRenderer getShapeRenderer() {

        return shapeRenderer;

    }

    /**
     * Does nothing; both viewports keep the sizes computed in the constructor.
     */
    public void resize(int width, int height) {

    }

    /**
     * Releases the batch and both shape renderers. A UIHandlerLevelMode may hold the main shape
     * renderer as its pop renderer: hand it the next renderer's first.
     */
    public void dispose() {

        batcher.dispose();
        shapeRenderer.dispose();
        targetRenderer.dispose();

    }

    /**
     * Pairs a planet type with a 0.15 s fade tween; the pop grows planets of that original type
     * until the tween reaches its limit.
     */
    private class PlanetPopSystem {

        public TweenObject planetPopTween;
        public Planet.PlanetType systemPlanetType;

        public PlanetPopSystem(Planet.PlanetType systemPlanetType) {

            this.planetPopTween = new TweenObject(0.15f, Interpolation.fade, true);
            this.systemPlanetType = systemPlanetType;

        }

    }

}
