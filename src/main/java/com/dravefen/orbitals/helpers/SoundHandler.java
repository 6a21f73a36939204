package com.dravefen.orbitals.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

/**
 * Plays the sound effects at fxVol and the looping title track at musicVol, both 0 to 10 and kept
 * in Preferences across runs. load() must run before any other call.
 */
public class SoundHandler {

    public static int musicVol = 10;
    public static int fxVol = 10;
    public static boolean gamePlayed = false;

    private static Preferences prefs;
    private static Sound splashTrans, choice, badTouch, startLev, loss, link, colorStageBeat, levelBeat;
    private static Music titleTrack;
    private static boolean titleTrackPlaying = false;
    // ids of the playing instances that the callers fade
    private static long startLevId, lossId;

    public static void load() {
        prefs = Gdx.app.getPreferences("orbitals-sound");
        musicVol = prefs.getInteger("musicVol", 10);
        fxVol = prefs.getInteger("fxVol", 10);

        splashTrans = newSound("splashTrans");
        choice = newSound("choice");
        badTouch = newSound("badTouch");
        startLev = newSound("startLevel");
        loss = newSound("loss");
        link = newSound("link");
        colorStageBeat = newSound("colorStageBeat");
        levelBeat = newSound("levelBeat");

        titleTrack = Gdx.audio.newMusic(Gdx.files.internal("sounds/titleTrack.wav"));
        titleTrack.setLooping(true);
    }

    private static Sound newSound(String name) {
        return Gdx.audio.newSound(Gdx.files.internal("sounds/" + name + ".wav"));
    }

    /**
     * Returns the instance id from Sound.play. The volume is fxVol over 10, so fxVol 7 plays at
     * 0.7; pan 0 keeps the sound centred.
     */
    private static long play(Sound sound, String name, float pitch) {
        Gdx.app.log("SoundHandler", name);
        return sound.play(fxVol / 10f, pitch, 0);
    }

    public static void playSplashTrans() { play(splashTrans, "splashTrans", 1); }

    public static void playChoiceSound() { play(choice, "choice", 1); }

    public static void playBadTouch() { play(badTouch, "badTouch", 1); }

    /**
     * Only the id of the most recent start sound is kept, so a second call before a fade leaves
     * the first instance at full volume.
     */
    public static void playStartLev() { startLevId = play(startLev, "startLevel", 1); }

    /** Fades the start sound still playing; volume is 0 to 1 of fxVol. */
    public static void setStartLevVolume(float volume) {
        // A volume of 0.5 with fxVol 8 sets the instance to 0.4.
        startLev.setVolume(startLevId, volume * fxVol / 10f);
    }

    public static void playLossSound() { lossId = play(loss, "loss", 1); }

    public static void setLossSoundVolume(float volume) {
        loss.setVolume(lossId, volume * fxVol / 10f);
    }

    /** Each further link of a chain plays higher, up to an octave. */
    public static void playLinkSound(int linkIndex) {
        play(link, "link " + linkIndex, pitchFor(linkIndex));
    }

    public static void playColorStageBeat(int stage) {
        play(colorStageBeat, "colorStageBeat " + stage, pitchFor(stage));
    }

    /**
     * Clamps step to 0 to 10 and maps it to a pitch of 1 to 2. Step 3 gives 1.3, step 15 gives 2,
     * and any negative step gives 1.
     */
    private static float pitchFor(int step) {
        return 1 + Math.max(0, Math.min(step, 10)) / 10f;
    }

    public static void playLevelBeat() { play(levelBeat, "levelBeat", 1); }

    public static void startTitleTrack() {
        titleTrack.setVolume(musicVol / 10f);
        titleTrack.play();
        titleTrackPlaying = true;
    }

    public static void stopTitleTrack() {
        titleTrack.stop();
        titleTrackPlaying = false;
    }

    /** True from startTitleTrack to stopTitleTrack, whatever the volume or audio device. */
    public static boolean isTitleTrackPlaying() {
        return titleTrackPlaying;
    }

    public static void increaseMusicVol() { setMusicVol(musicVol + 1); }

    public static void decreaseMusicVolume() { setMusicVol(musicVol - 1); }

    private static void setMusicVol(int vol) {
        // A press past either end keeps the value at 0 or 10 but still writes it; flush() stores
        // it immediately rather than at exit.
        musicVol = Math.max(0, Math.min(vol, 10));
        titleTrack.setVolume(musicVol / 10f);
        prefs.putInteger("musicVol", musicVol).flush();
    }

    public static void increaseFXvol() { setFxVol(fxVol + 1); }

    public static void decreaseFXvol() { setFxVol(fxVol - 1); }

    private static void setFxVol(int vol) {
        // Unlike music, nothing already playing is changed here; the new level applies from the
        // next play or fade.
        fxVol = Math.max(0, Math.min(vol, 10));
        prefs.putInteger("fxVol", fxVol).flush();
    }

    public static void dispose() {
        for (Sound sound : new Sound[]{splashTrans, choice, badTouch, startLev, loss, link, colorStageBeat, levelBeat})
            sound.dispose();
        titleTrack.dispose();
    }
}
