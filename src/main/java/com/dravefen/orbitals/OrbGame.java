package com.dravefen.orbitals;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.dravefen.orbitals.helpers.AssetHandler;
import com.dravefen.orbitals.helpers.CredManager;
import com.dravefen.orbitals.helpers.ExceptionHandler;
import com.dravefen.orbitals.helpers.LevelList;
import com.dravefen.orbitals.helpers.SoundHandler;
import com.dravefen.orbitals.screens.SplashScreen;
import com.dravefen.orbitals.ui.SplashScreenBackground;

/**
 * The game. Screens are laid out in logical units, LOGICAL_WIDTH wide and LOGICAL_HEIGHT high;
 * the statics are recomputed from the window by calculateScreenLogic on every resize.
 */
public class OrbGame extends Game {

    public static final int LOGICAL_WIDTH = 720;
    /** The logical height never goes below this; wider windows are pillar-boxed instead. */
    private static final int MIN_LOGICAL_HEIGHT = 1280;
    public static int LOGICAL_HEIGHT = MIN_LOGICAL_HEIGHT;
    /** Width in pixels of the area the game renders to, centred in the window. */
    public static float ACTUAL_RENDER_WIDTH = LOGICAL_WIDTH;
    /** Pixels kept free at the top of the window. */
    public static float TOP_OFFSET = 0;

    public enum GameServer {
        LOCAL, REMOTE_ACTUAL
    }

    /** Every server client takes its URL from this. */
    public static final GameServer SERVER_USED = GameServer.LOCAL;

    /** The platform's ad service, handed in by the launcher. */
    public interface AdService {
        void showInterstitial();
    }

    public SplashScreenBackground splashBackground = null;
    private final AdService adService;

    public OrbGame(AdService adService) {
        this.adService = adService;
    }

    @Override
    public void create() {
        calculateScreenLogic("OrbGame");
        load();
        setScreen(new SplashScreen(this));
    }

    /** Sets up the assets, the level list, crash reports, sounds and the player's progress. */
    protected void load() {
        AssetHandler.load();
        LevelList.setLevels();
        ExceptionHandler.load();
        SoundHandler.load();
        CredManager.load();
    }

    /**
     * Fits the game's aspect (LOGICAL_WIDTH to at least MIN_LOGICAL_HEIGHT) into the window. A
     * taller window gets a taller logical height; a wider one keeps MIN_LOGICAL_HEIGHT and renders
     * into a centred ACTUAL_RENDER_WIDTH. A window with no area (minimised) changes nothing.
     */
    public void calculateScreenLogic(String screenName) {
        float width = Gdx.graphics.getWidth();
        float height = Gdx.graphics.getHeight() - TOP_OFFSET;
        if (width <= 0 || height <= 0)
            return;

        if (width / height > (float) LOGICAL_WIDTH / MIN_LOGICAL_HEIGHT) {
            ACTUAL_RENDER_WIDTH = height * LOGICAL_WIDTH / MIN_LOGICAL_HEIGHT;
            LOGICAL_HEIGHT = MIN_LOGICAL_HEIGHT;
        } else {
            ACTUAL_RENDER_WIDTH = width;
            LOGICAL_HEIGHT = (int) (height * LOGICAL_WIDTH / width);
        }
    }

    /** Called before each level start, replay and next: no ads for deluxe users. */
    public void adCheck() {
        if (!CredManager.isUserDeluxe())
            adService.showInterstitial();
    }

    @Override
    public void dispose() {
        super.dispose();
        AssetHandler.dispose();
        SoundHandler.dispose();
    }
}
