/*
 * Shows the signed-in user's league season records as a scrollable list under a fixed header, and
 * leads back to the league splash screen. The constructor builds the fixed stage (back button,
 * title, user name, column headers), routes input through a multiplexer and asks CredManager for
 * the records. Each frame, render checks CredManager's flag and, while it is set, rebuilds the
 * list through setTable. setTable records one Y per row, and render uses those Ys with the scroll
 * offset to paint row backgrounds under the scroll stage. Either back path sets transitionOut to
 * -1, which starts the fade-out and then the screen switch.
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
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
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
import org.json.JSONObject;

public class LeagueRecordScreen implements Screen {

    private OrbGame game;
    private Stage stage;
    /**
     * Holds only the scroll pane. It is drawn after the row backgrounds and the fixed stage, so
     * the rows sit on top of both.
     */
    private Stage scrollStage;
    private OrthographicCamera cam;

    private ShapeRenderer shapeRenderer = new ShapeRenderer();

    /**
     * Its alpha is drawn as a black overlay over the whole screen until isLimitReached reports
     * true.
     */
    private TweenObject transIn = new TweenObject( 0.05f, Interpolation.fade, false);

    private TweenObject transOut = new TweenObject( 0.15f, Interpolation.fade, true);
    /**
     * 0 means no fade-out. The back key or back button sets it to -1, and render then advances
     * transOut and changes screen once its limit is reached.
     */
    private int transitionOut = 0;

    /**
     * One entry per row, taken from the actor Y of each row's third cell, relative to the table.
     * It is cleared and refilled on every setTable call.
     */
    private ArrayList<Float> tableElementStartingYs = new ArrayList<Float>();
    /**
     * Stays null until setTable first runs, and render skips the row backgrounds until then.
     */
    private ScrollPane scrollPane;

    private int bufferRows = 0;


    public LeagueRecordScreen(OrbGame game){
        this.game = game;
        Viewport viewport = new ScreenViewport();
        stage = new Stage(viewport);
        // Sharing the fixed stage's viewport means updateViewport resizes both stages at once.
        scrollStage = new Stage(stage.getViewport());
        cam = (OrthographicCamera) stage.getCamera();

        updateViewport( Gdx.graphics.getWidth(), Gdx.graphics.getHeight() );
        // Called after the viewport update to set a y-down camera at the logical size. The
        // rectangles in render are placed in these y-down coordinates.
        cam.setToOrtho( true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT );

        // Keeps the Android back key from reaching the system, so keyDown receives it.
        Gdx.input.setCatchBackKey( true );

        InputAdapter backKeyProcessor = new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {

                if( keycode == Input.Keys.F1 || keycode == Input.Keys.BACK ){

                    try{

                        Gdx.app.log( "Orb:LLS", "Back button pressed." );

                        SoundHandler.playSplashTrans();
                        transitionOut = -1;

                    } catch ( Exception e){
                        ExceptionHandler.logCaughtException( e, "Back button" );
                    }
                }

                // Returning false lets every key, including these, go on to stage and scrollStage.
                return false;
            }
        };

        //set the input processor
        InputMultiplexer inputMultiplexer = new InputMultiplexer();
        // Added first, so the back key is seen before either stage.
        inputMultiplexer.addProcessor(backKeyProcessor);
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(scrollStage);
        Gdx.input.setInputProcessor(inputMultiplexer);

        shapeRenderer.setProjectionMatrix( cam.combined );

        //Back button
        Button backButton = new Button(new TextureRegionDrawable(AssetHandler.backButtonUp),
                new TextureRegionDrawable(AssetHandler.backButtonDown));
        backButton.setSize(100,100);
        backButton.setPosition(25, 20);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                try{

                    SoundHandler.playSplashTrans();
                    transitionOut = -1;

                } catch (Exception e){
                    ExceptionHandler.logCaughtException( e, "LLS:Back button" );
                }
            }
        });
        stage.addActor(backButton);

        //"records" label
        Label.LabelStyle normalLabel = new Label.LabelStyle();
        normalLabel.font = AssetHandler.circAbFont56;

        Label labelRecords = new Label("records", normalLabel);
        // Centres the title horizontally: x = LOGICAL_WIDTH/2 - width/2.
        labelRecords.setPosition( OrbGame.LOGICAL_WIDTH / 2.0f - labelRecords.getWidth() / 2.0f, 25 );

        stage.addActor( labelRecords );

        //player's name
        Label.LabelStyle bigLabel = new Label.LabelStyle();
        bigLabel.font = AssetHandler.ubuntu48;
        bigLabel.fontColor = Color.YELLOW;

        Label labelName = new Label( CredManager.getUserName(), bigLabel );
        // Centred the same way; its Y is the title's Y plus the title's height, less 12.
        labelName.setPosition( OrbGame.LOGICAL_WIDTH / 2.0f - labelName.getWidth() / 2.0f,
                labelRecords.getY() + labelRecords.getHeight() - 12 );

        stage.addActor( labelName );

        //headers row
        Label.LabelStyle smallLabel = new Label.LabelStyle();
        smallLabel.font = AssetHandler.ubuntu34;

        Label headerRow = new Label(" season #       position/opponents        points", smallLabel );
        headerRow.setColor( Color.YELLOW );
        headerRow.setPosition( 20, 195 );

        stage.addActor( headerRow );

        // The reply arrives later. render picks it up through isSeasonsRecordsArrayFlag.
        CredManager.requestSeasonRecords();
    }

    //builds the scrollable table of season records, newest season first
    private void setTable( JSONArray seasonRecordsArray ){

        // Removes the previous pane so that repeated calls do not stack one list on another.
        scrollStage.clear();

        //style for the row labels
        Label.LabelStyle rowStyle = new Label.LabelStyle();
        rowStyle.font = AssetHandler.ubuntu34;


        Table table = new Table();
        table.setFillParent(true);
        table.bottom();
        table.padBottom( 14.4f );
        table.left();

        // Walks from the last index to the first, so the last array element becomes the top row.
        for( int i = seasonRecordsArray.length() - 1; i >= 0; --i ) {

            // Any exception while reading an entry is printed, and the loop moves on to the next
            // entry.
            try {

                JSONObject seasonRecordObject = seasonRecordsArray.getJSONObject( i );

                    Label seasonNum = new Label(" season " + seasonRecordObject.getInt("season"), rowStyle);
                    table.add(seasonNum).padTop(10).padBottom(10).width(250);

                    //number placement suffixes
                    final int position = seasonRecordObject.getInt( "position" );

                    String suffix = "th";

                    // Positions ending in 11, 12 or 13 after the hundreds keep "th". For example,
                    // 12 gives 12th and 112 gives 112th, while 21 gives 21st and 3 gives 3rd.
                    if( position % 100 < 11 || position % 100 > 13 ){

                        if( position % 10 == 1 ){
                            suffix = "st";
                        } else if( position % 10 == 2 ){
                            suffix = "nd";
                        } else if( position % 10 == 3 ){
                            suffix = "rd";
                        }
                    }

                    // Renders, for example, position 2 of 40 players as "2nd / 40".
                    Label seasonRank = new Label(position + suffix +
                                " / " + seasonRecordObject.getInt("players"),
                                rowStyle);
                    table.add(seasonRank).padTop(10).padBottom(10).width(280);

                    Label seasonPoints = new Label("       " + seasonRecordObject.getInt("points"), rowStyle);
                    table.add(seasonPoints).padTop(10).padBottom(10).width(170);

                    table.row();

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        scrollPane = new ScrollPane(table);
        // Fills the space from y 237 to the bottom, directly below the header bar, which spans 190
        // to 237.
        scrollPane.setSize( 700, OrbGame.LOGICAL_HEIGHT - 237 );
        scrollPane.setPosition( 10, 237 );
        // Laying out first gives the pane its scroll range before it is set.
        scrollPane.layout();

        // Jumps straight to the maximum scroll position. updateVisualScroll skips the animated
        // approach.
        scrollPane.setScrollPercentY(1);
        scrollPane.updateVisualScroll();

        //keep track of where the rows start
        tableElementStartingYs.clear();
        // Each row adds three cells, so indices 2, 5, 8 and so on give one Y per row.
        for( int i = 0; i < table.getCells().size; ++i ){
            if( (i+1) % 3 == 0 ){
                tableElementStartingYs.add( table.getCells().get(i).getActorY() );
            }
        }

        scrollStage.addActor(scrollPane);
    }


    @Override
    public void render( float delta ){

        stage.act();

        //clearing screen
        Gdx.gl.glClearColor(26f/255f, 26f/255f, 26f/255f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


        //drawing the row backgrounds, after setTable() sets the table
        if( scrollPane != null ){

            // Shifts the backgrounds with the content. At full scroll the offset is 0, and with
            // scrollY 100 below maxY the offset is -100.
            float scrollOffset = scrollPane.getScrollY() - scrollPane.getMaxY();

            // When the content fits in the pane there is no scroll range, so the backgrounds stay
            // still.
            if( scrollPane.getMaxY() <= 0 ){
                scrollOffset = 0;
            }

            shapeRenderer.begin( ShapeRenderer.ShapeType.Filled );
            shapeRenderer.setColor( 60f/255f, 60f/255f, 60f/255f, 1 );

            for( int i = 0; i < tableElementStartingYs.size(); ++i ){
                // Each band starts 6 above the row's Y and is 48 high, spanning the pane width
                // less 10 on each side.
                shapeRenderer.rect( 10, 237 + scrollOffset +
                        tableElementStartingYs.get( i ) - 6, OrbGame.LOGICAL_WIDTH - 20, 48 );
            }

            shapeRenderer.end();
        }

        //drawing the top bar background
        shapeRenderer.begin( ShapeRenderer.ShapeType.Filled );
        shapeRenderer.setColor( 60f/255f, 60f/255f, 60f/255f, 1 );
        shapeRenderer.rect( 0,0,OrbGame.LOGICAL_WIDTH,180 );
        shapeRenderer.end();

        //drawing the column headers/background
        shapeRenderer.begin( ShapeRenderer.ShapeType.Filled );
        shapeRenderer.setColor( 93f/255f, 93f/255f, 93f/255f, 1 );
        shapeRenderer.rect( 10,190,OrbGame.LOGICAL_WIDTH - 20,47);
        shapeRenderer.end();


        stage.draw();


        // The list is rebuilt on every frame in which this flag reads true.
        if( CredManager.isSeasonsRecordsArrayFlag() ){

            setTable( CredManager.getSeasonRecordsJSONArray() );
            setTable( CredManager.getSeasonRecordsJSONArray() );
        }

        // Acted and drawn after the fixed stage, so the pane renders above it.
        scrollStage.act();
        scrollStage.draw();

        //transitioning stuff
        if( !transIn.isLimitReached() ){

            transIn.update( delta );

            Gdx.gl.glEnable( GL20.GL_BLEND );
            Gdx.gl.glBlendFunc( GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA );

            shapeRenderer.begin( ShapeRenderer.ShapeType.Filled );

            shapeRenderer.setColor( 0,0,0, transIn.getAlpha() );
            shapeRenderer.rect( 0,0,OrbGame.LOGICAL_WIDTH,OrbGame.LOGICAL_HEIGHT );

            shapeRenderer.end();
        }


        if( transitionOut != 0 ){

            transOut.update( delta );

            // enables transparency
            Gdx.gl.glEnable( GL20.GL_BLEND );
            Gdx.gl.glBlendFunc( GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA );

            shapeRenderer.begin( ShapeRenderer.ShapeType.Filled );

            shapeRenderer.setColor( 0,0,0, transOut.getAlpha() );
            shapeRenderer.rect( 0,0,OrbGame.LOGICAL_WIDTH,OrbGame.LOGICAL_HEIGHT );

            shapeRenderer.end();

            // Only -1 leads to the splash screen. Any other non-zero value fades without
            // switching.
            if( transOut.isLimitReached() && transitionOut == -1 ){

                game.setScreen( new LeagueSplashScreen( game ) );
            }
        }
    }

    @Override
    public void resize(int width, int height) {

        // Runs before updateViewport, which reads OrbGame's ACTUAL_RENDER_WIDTH and TOP_OFFSET.
        game.calculateScreenLogic( "LeagueRecordScreen" );

        updateViewport( width, height );
        cam.setToOrtho( true, OrbGame.LOGICAL_WIDTH,OrbGame.LOGICAL_HEIGHT );
    }

    /**
     * Caps the viewport width at ACTUAL_RENDER_WIDTH and takes TOP_OFFSET off the height. A wider
     * window centres the viewport: width 1200 with a render width of 1000 gives a viewport 1000
     * wide at screen x 100.
     */
    private void updateViewport(int width, int height){

        Viewport tempViewport = stage.getViewport();
        tempViewport.update(
                OrbGame.ACTUAL_RENDER_WIDTH < width ?
                        (int) OrbGame.ACTUAL_RENDER_WIDTH :
                        width,
                height - (int) OrbGame.TOP_OFFSET,
                true);

        if( OrbGame.ACTUAL_RENDER_WIDTH < width ){

            tempViewport.setScreenX( ( (int) ( width - OrbGame.ACTUAL_RENDER_WIDTH ) / 2 ) );
            // Applied again so the new screen X takes effect in GL.
            tempViewport.apply();
        }
    }

    @Override
    public void show() {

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
        Gdx.app.postRunnable( this::dispose );
    }

    @Override
    public void dispose() {
        // Both stages and the shape renderer are created by this screen and released here.
        stage.dispose();
        scrollStage.dispose();
        shapeRenderer.dispose();
    }

}
