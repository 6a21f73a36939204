package com.dravefen.orbitals;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.dravefen.orbitals.helpers.AssetHandler;
import com.dravefen.orbitals.helpers.CredManager;
import com.dravefen.orbitals.helpers.LevelList;
import com.dravefen.orbitals.helpers.SoundHandler;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Starts one headless libGDX application for all tests, with a GL that accepts every call, so
 * textures, fonts, batches and stages can be created, then sets up what OrbGame.create() sets up
 * before its first screen. Preferences are kept in the build folder.
 */
public class GdxTestSupport {

    private static boolean booted = false;

    public static synchronized void boot() {
        if (booted)
            return;
        booted = true;
        // preferences go under the home folder: keep them in the build folder
        System.setProperty("user.home", new File("../target/test-home").getAbsolutePath());
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        new HeadlessApplication(new ApplicationAdapter() {}, config);
        GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL30.class}, (proxy, method, args) -> {
            // shaders compile and link
            if (method.getName().equals("glGetShaderiv") || method.getName().equals("glGetProgramiv")) {
                if ((Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS)
                    ((IntBuffer) args[2]).put(0, 1);
                return null;
            }
            Class<?> type = method.getReturnType();
            if (type == int.class) return 1;
            if (type == boolean.class) return false;
            if (type == float.class) return 0f;
            if (type == String.class) return "";
            return null;
        });
        Gdx.gl = Gdx.gl20 = gl;
        AssetHandler.load();
        LevelList.setLevels();
        SoundHandler.load();
        CredManager.load();
    }
}
