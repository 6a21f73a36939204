/*
 * A level-select button that can draw a number, star and check badges, a points or best-zaps
 * strip, and, for the ACTIVE type, a pulsing yellow highlight. The constructor fixes the type and
 * number and builds a repeating two-step tween. act runs that tween to grow and shrink an ACTIVE
 * button about its centre, and draw lays the extras over the Button's own drawing.
 * updatePointsDisplay can be called at any time to change which strip draw shows.
 */
package com.dravefen.orbitals.ui.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.helpers.AssetHandler;
import com.dravefen.orbitals.screens.LevelMenuScreen;
import com.dravefen.orbitals.tools.TweenObject;
import com.dravefen.orbitals.tools.TweenSeries;

public class MenuButton extends Button {

    public enum MenuButtonType {
        DEFAULT,
        LOCKED,
        ACTIVE,
        STAR1,
        STAR2,
        STAR3
    }

    /**
     * Set once in the constructor; act and draw branch on it every frame.
     */
    private MenuButtonType type;

    private Label.LabelStyle labelStyle;
    private Label numberLabel;

    private int displayNumber = 0;

    private LevelMenuScreen lms;
    /**
     * Runs two 0.6-second circleIn steps, built with true and then false, and repeats them; its
     * alpha drives both the size pulse and the highlight's opacity.
     */
    private TweenSeries activeFlashTween = new TweenSeries(TweenSeries.SequenceType.REPEAT);

    /**
     * The position captured on the first act; the ACTIVE pulse offsets the button from it.
     */
    private float baseX;
    private float baseY;
    private boolean baseCoSet = false;

    private BitmapFont font = AssetHandler.circAbfont40;
    private BitmapFont pointsFont = AssetHandler.ubuntu34;

    /**
     * At most one of these is true, because updatePointsDisplay sets one and clears the other.
     */
    private boolean leaguePointsFlag = false;
    private boolean bestZapsFlag = false;

    private int leaguePoints;
    private int leagueZaps;

    private ShapeRenderer shapeRenderer;
    private OrthographicCamera cam;

    /**
     * A number of -2 draws "-", -1 draws "+", and any other value draws the number.
     */
    public MenuButton(TextureRegionDrawable up, TextureRegionDrawable down, MenuButtonType buttonType, int number) {
        super(up, down);

        type = buttonType;
        displayNumber = number;

        cam = new OrthographicCamera();
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);

        labelStyle = new Label.LabelStyle();
        labelStyle.font = AssetHandler.circAbfont40;
        // Used only to measure text width for centring; its width comes from number's digits, also for
        // -1 and -2.
        numberLabel = new Label(Integer.toString(number), labelStyle);

        activeFlashTween.add(new TweenObject(0.6f, Interpolation.circleIn, true));
        activeFlashTween.add(new TweenObject(0.6f, Interpolation.circleIn, false));

        // LOCKED is the only type that changes anything here: it greys the button and adds a
        // padlock cell to the button's table, 60 by 78 with 8 padding on top.
        switch (type) {

               case DEFAULT:
                   break;
               case LOCKED:
                   setColor(0.5f, 0.5f, 0.5f, 1);
                   Image lockIcon = new Image(AssetHandler.padLock);
                   add(lockIcon).padTop(8).size(60, 78);
                   break;
               case ACTIVE:
                   break;
               case STAR1:
                   break;
               case STAR2:
                   break;
               case STAR3:
                   break;
        }
    }

    public void updatePointsDisplay(int points, int zaps, boolean endlessLeague) {

        // The endless league keeps both points and zaps. Otherwise only zaps are stored, in
        // leagueZaps, and leaguePoints keeps its old value.
        if (endlessLeague) {
            leaguePoints = points;
            leagueZaps = zaps;
            leaguePointsFlag = true;
            bestZapsFlag = false;
        } else {
            leagueZaps = zaps;
            bestZapsFlag = true;
            leaguePointsFlag = false;
        }


    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The button must be positioned before its first act, because ACTIVE buttons reposition
        // from this captured base every frame.
        if (!baseCoSet) {
            baseX = getX();
            baseY = getY();
            baseCoSet = true;
        }

        if (type == MenuButtonType.ACTIVE && !isPressed()) {
            activeFlashTween.update(delta);
            // The sizes assume a 144-unit base: alpha 1 gives 162 by 162 moved 9 left and 9 up, so
            // the centre stays put. While the button is pressed, the pulse stops at its last size.
            setSize(144 + activeFlashTween.getAlpha() * 18, 144 + activeFlashTween.getAlpha() * 18);
            setPosition((baseX - activeFlashTween.getAlpha() * 9),baseY - activeFlashTween.getAlpha() * 9);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha){
        super.draw(batch, parentAlpha);

        // LOCKED is the only type that shows no number.
        if (type == MenuButtonType.STAR1 || type == MenuButtonType.STAR2 || type == MenuButtonType.STAR3 || type == MenuButtonType.ACTIVE || type == MenuButtonType.DEFAULT) {
            if (displayNumber == -2){
                // x subtracts 0.45 of the width of the label built from the constructor's number,
                // so -1 and -2 use the width of those digits. y is 10 units less than the vertical
                // centre.
                font.draw(batch," -", getX()+getWidth()/2 - numberLabel.getWidth()*0.45f, getY()+getHeight()/2 - 10);
            } else if (displayNumber == -1){
                font.draw(batch, "+", getX() + getWidth() / 2 - numberLabel.getWidth() * 0.45f, getY() + getHeight() / 2 - 10);
            }else {
                font.draw(batch, Integer.toString(displayNumber), getX() + getWidth() / 2 - numberLabel.getWidth() * 0.45f, getY() + getHeight() / 2 - 10);
            }
        }

        if (type == MenuButtonType.STAR3) {
            // The star x offsets step by 34, and the middle star sits 8 units further along y than
            // the outer ones.
            batch.draw(AssetHandler.starIcon, getX() + 18, getY() + getHeight() - 42, 40, 40);
            batch.draw(AssetHandler.starIcon, getX() + 52, getY() + getHeight() - 34, 40, 40);
            batch.draw(AssetHandler.starIcon, getX() + 86, getY() + getHeight() - 42, 40, 40);
        } else if (type == MenuButtonType.STAR2) {
            batch.draw(AssetHandler.starIcon, getX() + 18, getY() + getHeight() - 42, 40, 40);
            batch.draw(AssetHandler.starIcon, getX() + 52, getY() + getHeight() - 34, 40, 40);
        } else if (type == MenuButtonType.STAR1) {
            batch.draw(AssetHandler.starIcon, getX() + 18, getY() + getHeight() - 42, 40, 40);
        }

        if (type == MenuButtonType.STAR1 || type == MenuButtonType.STAR2 || type == MenuButtonType.STAR3) {
            // Draws a yellow-tinted check mark at the button's corner for any star type.
            batch.setColor(Color.YELLOW);
            batch.draw(AssetHandler.checkIcon, getX(), getY(), 75, 68);
        }

        // The highlight's opacity follows the pulse tween, so it brightens as the button grows.
        if (type == MenuButtonType.ACTIVE && !isPressed()) {
            batch.setColor(1,1,1,activeFlashTween.getAlpha());
            batch.draw(AssetHandler.yellow96, getX(), getY(), getWidth(), getHeight());
        }

        // Draws grey strips at the button's y and at y+108, each 36 high, so on a 144-unit button
        // the upper one ends exactly at 144. Points go in the first strip and zaps in the second,
        // 5 units in.
        if (leaguePointsFlag && type != MenuButtonType.ACTIVE && type != MenuButtonType.LOCKED) {
            batch.setColor(100 / 255f, 100 / 255f, 100 / 255f, 1);
            batch.draw(AssetHandler.rectangle, getX() + 5, getY(), 134, 36);
            batch.draw(AssetHandler.rectangle, getX() + 5, getY() + 108, 134, 36);
            pointsFont.setColor(Color.YELLOW);
            pointsFont.draw(batch, "pts: " + leaguePoints, getX() + 11, getY() + 5);
            pointsFont.draw(batch, "zaps: " + leagueZaps, getX() + 11, getY() + 108 + 5);
        } else if (bestZapsFlag && type != MenuButtonType.ACTIVE && type != MenuButtonType.LOCKED) {
            batch.setColor(100 / 255f, 100 / 255f, 100 / 255f, 1);
            batch.draw(AssetHandler.rectangle, getX() + 5, getY() + 108, 134, 36);
            pointsFont.setColor(Color.YELLOW);
            pointsFont.draw(batch, "best: " + leagueZaps, getX() + 11, getY() + 108 + 7);
        }
    }
}
