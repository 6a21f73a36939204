package com.dravefen.orbitals.test;

import com.badlogic.gdx.Game;

// SKELETON for compiling only; the real class replaces it.
public class TestOrbGame extends Game {
    public void create() { throw new UnsupportedOperationException(); }
    public void calculateScreenLogic() { throw new UnsupportedOperationException(); }
}
