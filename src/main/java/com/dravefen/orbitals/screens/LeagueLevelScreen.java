/*
 * Shows a season's league level records as a list that can be scrolled. A fixed stage holds the
 * back button, the title, an optional season label and the column captions, and a second stage
 * holds a scrolling table of records. The constructor builds the fixed parts and asks CredManager
 * for records, and render polls CredManager every frame. When records arrive, setTable sorts them
 * and rebuilds the table, and it stores each row's Y so render can paint gray row backgrounds that
 * follow the scroll. Back (key or button) or a row's play button sets transitionOut, which fades
 * to black and then switches screens.
 */
package com.dravefen.orbitals.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.helpers.AssetHandler;
import com.dravefen.orbitals.helpers.CredManager;
import com.dravefen.orbitals.helpers.ExceptionHandler;
import com.dravefen.orbitals.helpers.SoundHandler;
import com.dravefen.orbitals.tools.TweenObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueLevelScreen implements Screen {
    /**
     * Set by the constructor; the season label is added only when it is above zero, so the initial
     * -1 hides it.
     */
    public static int seasonNum = -1;
    private OrbGame game;
    private Stage stage, scrollStage;
    private OrthographicCamera cam;
    private ScrollPane scrollPane;
    private ShapeRenderer shapeRenderer = new ShapeRenderer();

    private TweenObject transIn = new TweenObject(0.05f, Interpolation.fade, false);
    private TweenObject transOut = new TweenObject(0.15f, Interpolation.fade, true);
    /**
     * 0 keeps this screen; -1 leaves for the league splash screen; a positive value is the 1-based
     * level number to start.
     */
    private int transitionOut = 0;
    private LevelMenuScreen lms;

    /**
     * Actor Y of the play-button cell of each row, in table order; setTable fills it and render
     * uses it to place row backgrounds.
     */
    private ArrayList<Float> tableElementStartingYs;

    private JSONArray levsArray;
    /**
     * Set once a record array has been taken from CredManager, so the next frame rebuilds the
     * table again from levsArray.
     */
    private boolean levsReceivedFlag;

    public LeagueLevelScreen(OrbGame game, int s) {
        lms = new LevelMenuScreen(this.game);
        this.tableElementStartingYs = new ArrayList<Float>();

        this.levsArray = null;
        this.levsReceivedFlag = false;

        this.game = game;
        seasonNum = s;

        ScreenViewport vp = new ScreenViewport();

        this.stage = new Stage(vp);
        // Both stages share one viewport object, so updateViewport on the main stage's viewport
        // also resizes the scroll stage.
        this.scrollStage = new Stage(stage.getViewport());
        this.cam = (OrthographicCamera) stage.getCamera();

        updateViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Comes after the viewport update, which recenters the camera; true gives y-down
        // coordinates from the top-left, which every position on this screen assumes.
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);

        // The Android back key is caught, so it reaches keyDown below instead of being handled by
        // the system.
        Gdx.input.setCatchBackKey(true);
        InputAdapter ia = new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                switch (keycode) {
                    // BACK falls through to F1, so either key starts the fade back to the splash
                    // screen.
                    case Input.Keys.BACK:
                    case Input.Keys.F1:
                        try {
                            Gdx.app.log("Orb:LLS", "Back button pressed.");
                            SoundHandler.playSplashTrans();
                            transitionOut = -1;
                        } catch (Exception e) {
                            ExceptionHandler.logCaughtException(e, "Back button");
                        }
                }
                // Returning false passes every key on to the two stages as well.
                return false;
            }
        };

        // The key adapter comes first, then the fixed stage, then the scrolling stage.
        InputMultiplexer im = new InputMultiplexer();
        im.addProcessor(ia);
        im.addProcessor(stage);
        im.addProcessor(scrollStage);

        Gdx.input.setInputProcessor(im);

        shapeRenderer.setProjectionMatrix(cam.combined);//So ShapeRenderer knows what coordinate system to draw with.

        Button.ButtonStyle backButtonStyle = new Button.ButtonStyle();
        backButtonStyle.up = new TextureRegionDrawable(AssetHandler.backButtonUp);
        backButtonStyle.down = new TextureRegionDrawable(AssetHandler.backButtonDown);

        Button backButton = new Button(backButtonStyle);
        backButton.setSize(100, 100);
        backButton.setPosition(25, 20);

        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {
                    SoundHandler.playSplashTrans();
                    transitionOut = -1;
                } catch (Exception e) {
                    ExceptionHandler.logCaughtException(e, "LLS:Back button");
                }
            }
        });

        stage.addActor(backButton);

        final Label.LabelStyle headerStyle = new Label.LabelStyle();
        headerStyle.font = AssetHandler.circAbFont56;

        final Label header = new Label("levels", headerStyle);
        header.setPosition((OrbGame.LOGICAL_WIDTH / 2f) - (header.getWidth() / 2f), 25);

        stage.addActor(header);

        final Label.LabelStyle seasonNumStyle = new Label.LabelStyle();
        seasonNumStyle.font = AssetHandler.ubuntu48;
        seasonNumStyle.fontColor = Color.YELLOW;

        final Label seasonNum = new Label("season " + LeagueLevelScreen.seasonNum, seasonNumStyle);
        // With y-down coordinates, the season label starts 12 units above the header's bottom
        // edge, so the two overlap slightly.
        seasonNum.setPosition((OrbGame.LOGICAL_WIDTH / 2f) - (seasonNum.getWidth() / 2f), header.getY() + header.getHeight() - 12f);
        if (LeagueLevelScreen.seasonNum > 0)
            stage.addActor(seasonNum);

        final Label.LabelStyle levNamesStyle = new Label.LabelStyle();
        levNamesStyle.font = AssetHandler.ubuntu34;

        // The spacing lines the captions up roughly with the table column widths set in setTable.
        final Label levNames = new Label("#      level                          zaps       pts          play", levNamesStyle);
        levNames.setColor(Color.YELLOW);
        levNames.setPosition(20, 195);

        stage.addActor(levNames);

        // The reply is not read here; render polls CredManager each frame and builds the table
        // when records are flagged.
        CredManager.requestLevelRecords();
    }

    /**
     * Replaces the scroll stage's content with a table of records, sorted by points and then by
     * best, with the highest at the bottom and scrolled into view.
     */
    private void setTable(JSONArray levelRecords) {
        // Clearing first means a rebuild replaces the old scroll pane instead of stacking a second
        // one.
        scrollStage.clear();

        final Label.LabelStyle levNamesFontStyle = new Label.LabelStyle();

        final Table table = new Table();
        // Fills the pane and aligns bottom-left, so a short list sits at the bottom next to where
        // the view opens.
        table.setFillParent(true);
        table.bottom();
        table.padBottom(14.4f);
        table.left();

        final ArrayList<String> view = new ArrayList<String>();
        for (int i = 0; i < lms.getLevelNames().size(); i++) {
            view.add(lms.getLevelNames().get(i));
        }

        //Sort through the records from high to lowest
        final ArrayList<JSONObject> sorted = new ArrayList<JSONObject>();
        for (int i = 0; i < levelRecords.length(); i++) {
            try {
                JSONObject levEl = levelRecords.getJSONObject(i);
                // Read first, so a record lacking either field is skipped before it is placed.
                int points = levEl.getInt("points"), best = levEl.getInt("best");
                // Insertion sort: holder becomes the first position ranked below the new record,
                // and -1 appends it. For points [50, 30] and a new 40, holder is 1, giving [50,
                // 40, 30]. A record with equal points and best goes after its equals, keeping
                // arrival order.
                int holder = -1;
                for (int k = 0; k < sorted.size(); k++) {
                    //If the new element's pts are greater than the old one's, or they are the same and its best is greater, put it before the old one.
                    if (points > sorted.get(k).getInt("points")
                            || (points == sorted.get(k).getInt("points")
                            && best > sorted.get(k).getInt("best"))) {
                        holder = k;
                        break;
                    }
                }

                if (holder >= 0)
                    sorted.add(holder, levEl);
                else
                    sorted.add(levEl);
            } catch (JSONException e) {
                // A record that can't be read adds no row; the loop continues with the next one.
                e.printStackTrace();
            }
        }

        //Add the rows from lowest to highest, so the highest ends up at the bottom
        for (int i=sorted.size()-1; i >= 0; i--) {
            try {
                JSONObject levEl = sorted.get(i);

                levNamesFontStyle.font = AssetHandler.ubuntu34;

                //Find the 1-based level number from the level name, -1 if not found.
                int index = -1;
                // Matched by exact name against the local level list; the number is the position
                // in that list plus one.
                for (int k=0; k < view.size(); k++) {
                    if (view.get(k).equals(levEl.getString("level"))) {
                        index = k+1;
                        break;
                    }
                }

                // Each row has five cells: number, name, best, points and play. Their widths are
                // 85+280+125+135+52 = 677, which fits the 700-wide pane.
                table.add(new Label(" " + index + ".", levNamesFontStyle)).padTop(10).padBottom(10).width(85);
                table.add(new Label(levEl.getString("level"), levNamesFontStyle)).padTop(10).padBottom(10).width(280).left();
                table.add(new Label("" + levEl.getInt("best"), levNamesFontStyle)).padTop(10).padBottom(10).width(125);
                table.add(new Label("" + levEl.getInt("points"), levNamesFontStyle)).padTop(10).padBottom(10).width(135);

                Button.ButtonStyle playButtonStyle = new Button.ButtonStyle();
                playButtonStyle.up = new TextureRegionDrawable(AssetHandler.smallPlayButtonUp);
                playButtonStyle.down = new TextureRegionDrawable(AssetHandler.smallPlayButtonDown);

                Button playButton = new Button(playButtonStyle);

                // Copied into a final local so the listener keeps this row's level number.
                final int ln = index;
                playButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // A level not found in the local list (-1) starts nothing
                        if (ln < 1) return;
                        try{
                            SoundHandler.stopTitleTrack();
                            SoundHandler.playStartLev();
                            transitionOut = ln;
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                table.add(playButton).width(52).height(52).padTop(15).padBottom(15);

                table.row();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        scrollPane = new ScrollPane(table);
        // The pane starts at y 237, just under the caption bar drawn in render (190 + 47).
        scrollPane.setSize(700, OrbGame.LOGICAL_HEIGHT - 237);
        scrollPane.setPosition(10, 237);
        // Laid out first so the maximum scroll and the cell positions are known. Percent 1 is the
        // bottom, and updateVisualScroll jumps there without the smooth scroll.
        scrollPane.layout();
        scrollPane.setScrollPercentY(1);
        scrollPane.updateVisualScroll();

        //Every row has five cells; remember the Y of each row
        tableElementStartingYs.clear();
        // Indices 4, 9, 14 and so on are the play buttons, giving one entry per row.
        for (int i=0; i < table.getCells().size; i++)
            if ((i + 1) % 5 == 0)
                tableElementStartingYs.add(table.getCells().get(i).getActorY());

        scrollStage.addActor(scrollPane);
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        stage.act();

        Gdx.gl.glClearColor(0.101960786f, 0.101960786f, 0.101960786f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        //Draw the table gray
        if (scrollPane != null) {
            // pos is 0 at full scroll. With maxY 300, scrollY 300 gives 0 and scrollY 0 gives
            // -300, moving the backgrounds with the rows.
            float pos = scrollPane.getScrollY() - scrollPane.getMaxY();
            // A maxY of zero or less means the content fits and never scrolls, so no offset.
            if (scrollPane.getMaxY() <= 0) pos = 0;

            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0.23529412f, 0.23529412f, 0.23529412f, 1);
            for (int i = 0; i < tableElementStartingYs.size(); i++) {
                // Each rectangle starts 10 above its row's button Y, measured from the pane's top
                // at 237, and is 70 tall to span the row.
                shapeRenderer.rect(10, (237) + pos + tableElementStartingYs.get(i) - 10, OrbGame.LOGICAL_WIDTH - 20, 70);
            }
            shapeRenderer.end();
        }

        //Background color for top section
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0.23529412f, 0.23529412f, 0.23529412f, 1);
        shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, 180);
        shapeRenderer.end();

        //Gray bar below the top section
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0.3647059f, 0.3647059f, 0.3647059f, 1);
        shapeRenderer.rect(10, 190, OrbGame.LOGICAL_WIDTH - 20, 47);
        shapeRenderer.end();

        stage.draw();

        // The flag comes from the previous frame, so each array that arrives builds the table
        // twice on two frames in a row.
        if (levsReceivedFlag) {
            Gdx.app.log("Orb:LeagueLevelScreen", "Resetting table");
            setTable(levsArray);
            levsReceivedFlag = false;
        }
        if (CredManager.isLevRecordsArrayFlag()) {
            Gdx.app.log("Orb:LeagueLevelScreen", "GettingLevRecords from CredMan");
            levsArray = CredManager.getLevRecordsJSONArray();
            setTable(levsArray);
            levsReceivedFlag = true;
        }

        scrollStage.act();
        scrollStage.draw();

        // The black overlay uses transIn's alpha and stops once its limit is reached.
        if (!transIn.isLimitReached()) {
            transIn.update(delta);

            // Blending is needed for the overlay's alpha to show the screen underneath.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

            shapeRenderer.setColor(0, 0, 0, transIn.getAlpha());
            shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);

            shapeRenderer.end();
        }

        // The fade-out runs each frame once transitionOut is set, and the screen switches when
        // transOut reaches its limit.
        if (transitionOut != 0) {
            transOut.update(delta);

            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

            shapeRenderer.setColor(0, 0, 0, transOut.getAlpha());
            shapeRenderer.rect(0, 0, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);

            shapeRenderer.end();

            if (transOut.isLimitReached()) {
                if (transitionOut == -1) {
                    game.setScreen(new LeagueSplashScreen(this.game));
                } else {
                    // Starts the chosen level with lms's level file handles.
                    game.setScreen(new LevelGameScreen(transitionOut, game, lms.getLevelFileHandleArray(), true));
                }
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        // Runs first; updateViewport then reads OrbGame's render width and top offset.
        game.calculateScreenLogic("LeagueLevScreen");

        updateViewport(width, height);

        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);
    }

    private void updateViewport(int width, int height) {
        Viewport v = stage.getViewport();

        // A window wider than the render width gets a centered viewport. Width 1200 with a render
        // width of 1000 gives screenX 100.
        if (OrbGame.ACTUAL_RENDER_WIDTH < width) {
            v.update((int) OrbGame.ACTUAL_RENDER_WIDTH, height - (int) OrbGame.TOP_OFFSET, true);
            v.setScreenX((int) (width - OrbGame.ACTUAL_RENDER_WIDTH) / 2);

            //Apply the viewport again after moving it.
            v.apply();
        } else {
            // Otherwise it takes the full width, less the top offset in height.
            v.update(width, height - (int) OrbGame.TOP_OFFSET, true);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Released next frame, so nothing left of this frame's render() draws with it.
        Gdx.app.postRunnable(this::dispose);
    }

    @Override
    public void dispose() {
        // Reached through hide's posted runnable.
        stage.dispose();
        scrollStage.dispose();
        shapeRenderer.dispose();
        // lms is this screen's own, never shown; its file handles live on in the level screen.
        lms.dispose();
    }
}
