package com.dravefen.orbitals.helpers;

import com.dravefen.orbitals.screens.RatedGameScreen;
import com.dravefen.orbitals.screens.RatedSplashScreen;

// SKELETON for compiling only; the real class replaces it.
public class RatedSocketHandler {
    public static class RatedUser { public String userName; public int rating, gameCount, stageCount; }
    public static class RatedLevel { public String gameFile, levelID; public int rating, stagesPlayed; }
    public RatedUser ratedUser;
    public RatedLevel ratedLevel;
    public RatedSocketHandler(RatedSplashScreen rss) { throw new UnsupportedOperationException(); }
    public RatedUser getRatedUser() { throw new UnsupportedOperationException(); }
    public RatedLevel getRatedLevel() { throw new UnsupportedOperationException(); }
    public void getLevel() { throw new UnsupportedOperationException(); }
    public void stageWin() { throw new UnsupportedOperationException(); }
    public void stageLoss() { throw new UnsupportedOperationException(); }
    public boolean isConnected() { throw new UnsupportedOperationException(); }
    public void setInGame(boolean b) { throw new UnsupportedOperationException(); }
    public void setRgs(RatedGameScreen rgs) { throw new UnsupportedOperationException(); }
    public void disconnect() { throw new UnsupportedOperationException(); }
}
