package com.dravefen.orbitals.screens.credentials;

import com.badlogic.gdx.ScreenAdapter;
import com.dravefen.orbitals.OrbGame;

// SKELETON for compiling only; the real class replaces it.
public class SignUpScreen extends ScreenAdapter {
    public SignUpScreen(OrbGame game) { throw new UnsupportedOperationException(); }
}
