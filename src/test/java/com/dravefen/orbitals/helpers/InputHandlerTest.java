/*
 * Checks that a touch on a window made wider after start-up reaches the game screen in game
 * coordinates inside the letterboxed strip. Gdx.graphics is swapped for a proxy whose reported
 * size the test can change, then OrbGame's screen logic is recomputed before and after the resize.
 * The anonymous GameScreen records what onTouch receives, and the finally block puts back the
 * graphics object and OrbGame's static sizes saved at the start.
 */
package com.dravefen.orbitals.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.dravefen.orbitals.GdxTestSupport;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.screens.GameScreen;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;

public class InputHandlerTest {

    @BeforeClass
    public static void boot() {
        GdxTestSupport.boot();
    }

    @Test
    public void aTouchAfterAResizeMapsOntoTheGameInItsNewPlace() {
        Graphics headless = Gdx.graphics;
        float renderWidth = OrbGame.ACTUAL_RENDER_WIDTH;
        int logicalHeight = OrbGame.LOGICAL_HEIGHT;
        int[] size = {540, 960};
        // The proxy answers getWidth and getHeight from the size array, so writing to that array
        // resizes the window as the game sees it; every other call goes to the headless graphics.
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class[]{Graphics.class}, (proxy, method, args) -> {
            if (method.getName().equals("getWidth")) return size[0];
            if (method.getName().equals("getHeight")) return size[1];
            return method.invoke(headless, args);
        });
        try {
            OrbGame game = new OrbGame(null);
            game.calculateScreenLogic("InputHandlerTest");
            float[] touched = new float[2];
            GameScreen screen = new GameScreen() {
                public void onTouch(float x, float y) { touched[0] = x; touched[1] = y; }
                public void onDrag(float x, float y) {}
                public void onRelease(float x, float y) {}
                public void onKeyDown(int keyCode) {}
            };
            // the window turns wider: the game keeps its aspect in a 540 px wide strip in the middle
            size[0] = 1280;
            game.calculateScreenLogic("InputHandlerTest");
            // The handler's scalars are recomputed only after calculateScreenLogic has seen the
            // 1280 px width, so they match the new window and not the 540 px one.
            screen.getInputHandler().refactorScalars();
            // The strip starts at (1280 − 540) / 2 = 370, so this touch is 135 px into it and 240
            // px down; the asserts expect both scaled by 4/3 (135 → 180, 240 → 320), with the
            // strip's offset taken off before scaling.
            screen.getInputHandler().touchDown(370 + 135, 240, 0, 0);
            assertEquals(180, touched[0], 0.5f);
            assertEquals(320, touched[1], 0.5f);
        } finally {
            Gdx.graphics = headless;
            OrbGame.ACTUAL_RENDER_WIDTH = renderWidth;
            OrbGame.LOGICAL_HEIGHT = logicalHeight;
        }
    }
}
