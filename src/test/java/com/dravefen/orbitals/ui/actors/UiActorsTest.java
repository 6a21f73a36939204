package com.dravefen.orbitals.ui.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dravefen.orbitals.GdxTestSupport;
import com.dravefen.orbitals.helpers.AssetHandler;
import com.dravefen.orbitals.ui.actors.ToastMessage.ToastState;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import static org.junit.Assert.*;

/**
 * Dialogs, toasts and level buttons as their screens use them, drawn frame by frame on the
 * headless GL.
 */
public class UiActorsTest {

    @BeforeClass
    public static void boot() {
        GdxTestSupport.boot();
    }

    private static void frames(DialogBox dialog, int count) {
        for (int i = 0; i < count; i++)
            dialog.render(0.05f);
    }

    private static Button yesButton(DialogBox dialog) throws Exception {
        Field field = DialogBox.class.getDeclaredField("yesButton");
        field.setAccessible(true);
        return (Button) field.get(dialog);
    }

    /** Settings opens a "Waiting..." message on a box that has shown no question yet. */
    @Test
    public void messageDialogFirstDrawsAndCloses() {
        DialogBox dialog = new DialogBox();
        dialog.startMessageDialog(" Waiting...", "Waiting for server\nto return user data");
        frames(dialog, 5);
        assertEquals(DialogBox.DialogState.RUNNING, dialog.getDialogState());
        dialog.endMessageDialog();
        frames(dialog, 5);
        assertEquals(DialogBox.DialogState.READY, dialog.getDialogState());
    }

    /** A question after the tutorial question sits in the same panel as on a fresh box. */
    @Test
    public void defaultDialogAfterAnotherTypeKeepsItsPanel() throws Exception {
        DialogBox fresh = new DialogBox();
        fresh.startDefaultDialog("Are you sure?", "Reset progress");

        DialogBox reused = new DialogBox();
        reused.startTutorialDialog();
        frames(reused, 5);
        reused.startDefaultDialog("Are you sure?", "Reset progress");

        assertEquals(yesButton(fresh).getY(), yesButton(reused).getY(), 0.001f);
        assertEquals(yesButton(fresh).getX(), yesButton(reused).getX(), 0.001f);
    }

    /**
     * The tutorial updates its toast every frame from the start, and the level screen starts one
     * with an auto-stop: a toast not started, or stopped by hand, stays hidden.
     */
    @Test
    public void idleToastStaysHidden() {
        ToastMessage unstarted = new ToastMessage();
        unstarted.update(0.05f);
        assertEquals(ToastState.READY, unstarted.getToastState());

        ToastMessage stopped = new ToastMessage(AssetHandler.ubuntu48, 10f, 2f);
        stopped.setMessage("Reached slow-down limit");
        stopped.start(0.3f, true);
        stopped.update(0.5f);
        stopped.stop(0.3f);
        stopped.update(0.5f);
        assertEquals(ToastState.READY, stopped.getToastState());
        // past the 2 s the auto-stop would have waited
        stopped.update(2f);
        assertEquals(ToastState.READY, stopped.getToastState());
    }

    /** The level menu builds a button per level; a button compiles no shader of its own. */
    @Test
    public void levelButtonCreatesNoShader() {
        GL20 gl = Gdx.gl20;
        int[] programs = {0};
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL30.class}, (proxy, method, args) -> {
            if (method.getName().equals("glCreateProgram"))
                programs[0]++;
            return method.invoke(gl, args);
        });
        try {
            new MenuButton(new TextureRegionDrawable(AssetHandler.green96), new TextureRegionDrawable(AssetHandler.green96),
                    MenuButton.MenuButtonType.ACTIVE, 1);
        } finally {
            Gdx.gl = Gdx.gl20 = gl;
        }
        assertEquals(0, programs[0]);
    }
}
