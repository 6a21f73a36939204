/*
 * Models one planet that either sits at a fixed point or circles an orbit centre, can blink, and
 * picks its sprite by colour and size. update(delta, ...) runs the blink pattern and recomputes x,
 * y from an angle in degrees. The bounds circle follows the planet for touch tests. A blink swaps
 * type between the original type and NULL, and setType refreshes currentRegion, which is null for
 * NULL and EMPTY. setPlanetAction chooses the pattern from a digit character, and '0' or no call
 * means no blinking.
 */
package com.dravefen.orbitals.gameobjects;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.dravefen.orbitals.helpers.AssetHandler;
import com.dravefen.orbitals.tools.TweenSeries;
import com.dravefen.orbitals.tools.TweenStableObject;

public class Planet
{
    public float x;
    public float y;
    public float radius;
    /**
     * The planet's own angle on its orbit, in degrees. The angle offset passed to update is added
     * to it.
     */
    private float locationInOrbit;
    /**
     * The angle from the last orbital update, in degrees, before any wrapping into 0–360.
     */
    private float actualLocation;
    /**
     * Kept in step with x and y by both update methods, so planetTouched tests the current
     * position.
     */
    private Circle bounds;
    public enum PlanetType
    {
        BLUE, RED, GREEN, YELLOW, ORANGE, PINK, NULL, EMPTY
    }
    private PlanetType type;
    private PlanetType originalType;
    private TextureRegion currentRegion;
    private TextureRegion originalRegion;
    /**
     * '0' means no blink. Any other value makes update advance actionTween each frame.
     */
    private char currentPlanetAction = '0';
    private char originalPlanetAction = '0';
    /**
     * 1 while the original type is shown, 0 while the planet is switched to NULL. It lets update
     * call setType only on a transition, not every frame.
     */
    private int actionState = 1;
    /**
     * The series repeats, so a blink pattern loops for as long as the action stays set.
     */
    private TweenSeries actionTween = new TweenSeries(TweenSeries.SequenceType.REPEAT);
    /**
     * Written only when the diameter is below 24. Other sizes leave the previous text in place.
     */
    String trMessage = "";

    /**
     * Leaves type, originalType and bounds null, so the update methods and getPlanetTextureRegion
     * cannot be used until those are set.
     */
    public Planet() {}

    public Planet(float x, float y, float radius, PlanetType type)
    {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.type = type;
        originalType = this.type;
        this.bounds = new Circle(this.x, this.y, this.radius);
        currentRegion = getPlanetTextureRegion();
        originalRegion = getPlanetTextureRegion();
    }

    /**
     * x and y stay 0 here, so bounds sits at the origin until the first orbital update places the
     * planet.
     */
    public Planet(float locationInOrbit, float radius, PlanetType type)
    {
        this.locationInOrbit = locationInOrbit;
        this.radius = radius;
        this.type = type;
        originalType = this.type;
        this.bounds = new Circle(x, y, this.radius);
        currentRegion = getPlanetTextureRegion();
        originalRegion = getPlanetTextureRegion();
    }

    public void update(float delta, float orbitCenterX, float orbitCenterY, float locationAngleOffset, float radiusOffset)
    {
        if(currentPlanetAction != '0')
        {
            actionTween.update(delta);
            // Above 0.5 the original type is shown, and at or below it the planet switches to NULL
            // and has no texture. Each pattern's segments use only the values 0 and 1, so the
            // planet is either fully shown or fully hidden.
            if(actionTween.getAlpha() > 0.5)
            {
                if(actionState == 0)
                {
                    actionState = 1;
                    setType(originalType);
                }
            }
            else
            {
                if(actionState == 1)
                {
                    actionState = 0;
                    setType(Planet.PlanetType.NULL);
                }
            }
        }

        // For example, locationInOrbit 30 with offset 60 gives 90 degrees.
        actualLocation = locationInOrbit+locationAngleOffset;
        //calculates new coordinates for the planet
        x = (float)(orbitCenterX+radiusOffset*Math.cos(Math.toRadians(actualLocation)));
        // With centre (100, 100), radiusOffset 50 and 90 degrees, x is about 100 and y is 150.
        // radiusOffset is the orbit radius, not the planet's own radius.
        y = (float)(orbitCenterY+radiusOffset*Math.sin(Math.toRadians(actualLocation)));
        bounds.x = x;
        bounds.y = y;
    }

    /**
     * Places the planet directly, without running the blink pattern or touching actualLocation.
     */
    public void update(Vector2 borderCoordinates)
    {
        x = borderCoordinates.x;
        y = borderCoordinates.y;
        bounds.x = borderCoordinates.x;
        bounds.y = borderCoordinates.y;
    }

    /**
     * Replaces the blink pattern from the start, and the planet shows its original type again if
     * a blink had hidden it. With setAsOriginal, the action is also kept for later lookup through
     * getOriginalPlanetAction.
     */
    public void setPlanetAction(char action, boolean setAsOriginal)
    {
        if(setAsOriginal)
        {
            originalPlanetAction = action;
        }
        // The original type must be restored before the tween is reset. Otherwise a planet caught
        // mid-blink could stay NULL, for example under action '0', where update no longer runs the
        // blink.
        if(actionState == 0)
        {
            setType(originalType);
        }
        actionState = 1;
        actionTween.reset();
        // The first arguments of each case sum to 2 for '1' to '4', 1 for '5' and 3 for '6' to
        // '9'. '1' and '3' are inverses of each other, as are '2' and '4'. In '6' to '9' the
        // single 0.75 segment of value 1 moves one quarter further through the 3-unit cycle each
        // time.
        switch(action)
        {
            case '0':
                currentPlanetAction = '0';
                break;
            case '1':
                currentPlanetAction = '1';
                actionTween.add(new TweenStableObject(1,1));
                actionTween.add(new TweenStableObject(1,0));
                break;
            case '2':
                currentPlanetAction = '2';
                actionTween.add(new TweenStableObject(0.5f, 1));
                actionTween.add(new TweenStableObject(1,0));
                actionTween.add(new TweenStableObject(0.5f, 1));
                break;
            case '3':
                currentPlanetAction = '3';
                actionTween.add(new TweenStableObject(1,0));
                actionTween.add(new TweenStableObject(1,1));
                break;
            case '4':
                currentPlanetAction = '4';
                actionTween.add(new TweenStableObject(0.5f, 0));
                actionTween.add(new TweenStableObject(1,1));
                actionTween.add(new TweenStableObject(0.5f, 0));
                break;
            case '5':
                currentPlanetAction = '5';
                actionTween.add(new TweenStableObject(0.5f, 1));
                actionTween.add(new TweenStableObject(0.5f, 0));
                break;
            case '6':
                currentPlanetAction = '6';
                actionTween.add(new TweenStableObject(0.75f, 1));
                actionTween.add(new TweenStableObject(2.25f,0));
                break;
            case '7':
                currentPlanetAction = '7';
                actionTween.add(new TweenStableObject(0.75f, 0));
                actionTween.add(new TweenStableObject(0.75f, 1));
                actionTween.add(new TweenStableObject(1.5f, 0));
                break;
            case '8':
                currentPlanetAction = '8';
                actionTween.add(new TweenStableObject(1.5f, 0));
                actionTween.add(new TweenStableObject(0.75f, 1));
                actionTween.add(new TweenStableObject(0.75f, 0));
                break;
            case '9':
                currentPlanetAction = '9';
                actionTween.add(new TweenStableObject(2.25f,0));
                actionTween.add(new TweenStableObject(0.75f, 1));
                break;
            // An unrecognised character leaves currentPlanetAction as it was, although the series
            // has already been reset and originalPlanetAction may already hold that character.
            default:
                break;
        }
    }

    public char getOriginalPlanetAction()
    {
        return originalPlanetAction;
    }

    public float getActualLocation()
    {
        return actualLocation;
    }

    public PlanetType getType()
    {
        return type;
    }

    public PlanetType getOriginalType()
    {
        return originalType;
    }

    /**
     * This switches only the shown type and region. originalType and originalRegion stay as they
     * were, so the blink can return to them.
     */
    public void setType(PlanetType type)
    {
        this.type = type;
        currentRegion = getPlanetTextureRegion();
    }

    /**
     * Picks the sprite from the current type, not originalType, and a new lookup runs on every
     * call.
     */
    public TextureRegion getPlanetTextureRegion()
    {
        float diameter = radius*2;
        // This empty region is returned only when no size band matches, which happens only for a
        // NaN diameter, because the bands below cover every other value.
        TextureRegion textureRegion = new TextureRegion();
        // The bands are below 24, [24,32), [32,40), [40,48), [48,64), [64,96), [96,128) and 128 or
        // more. For example, radius 20 gives diameter 40 and the 40-sized sprite, while radius
        // 11.9 gives 23.8 and the 16-sized one.
        if(diameter < 24)
        {
            // A null type makes this switch throw NullPointerException. The same holds for every
            // band below.
            switch(type)
            {
                case PINK:
                    textureRegion = AssetHandler.pink16;
                    trMessage = "pink16";
                    break;
                case ORANGE:
                    textureRegion = AssetHandler.orange16;
                    trMessage = "orange16";
                    break;
                case GREEN:
                    textureRegion = AssetHandler.green16;
                    trMessage = "green16";
                    break;
                case YELLOW:
                    textureRegion = AssetHandler.yellow16;
                    trMessage = "yellow16";
                    break;
                case BLUE:
                    textureRegion = AssetHandler.blue16;
                    trMessage = "blue16";
                    break;
                case RED:
                    textureRegion = AssetHandler.red16;
                    trMessage = "red16";
                    break;
                // NULL and EMPTY have no sprite in any band, so callers of the region getters must
                // allow for null.
                case NULL:
                    textureRegion = null;
                    trMessage = "null";
                    break;
                case EMPTY:
                    textureRegion = null;
                    trMessage = "null";
                    break;
            }
        }
        else if(diameter >= 24 && diameter < 32)
        {
            switch(type)
            {
                case PINK:
                    textureRegion = AssetHandler.pink24;
                    break;
                case ORANGE:
                    textureRegion = AssetHandler.orange24;
                    break;
                case GREEN:
                    textureRegion = AssetHandler.green24;
                    break;
                case YELLOW:
                    textureRegion = AssetHandler.yellow24;
                    break;
                case BLUE:
                    textureRegion = AssetHandler.blue24;
                    break;
                case RED:
                    textureRegion = AssetHandler.red24;
                    break;
                case NULL:
                    textureRegion = null;
                    break;
                case EMPTY:
                    textureRegion = null;
                    break;
            }
        }
        else if(diameter >= 32 && diameter < 40)
        {
            switch(type)
            {
                case PINK:
                    textureRegion = AssetHandler.pink32;
                    break;
                case ORANGE:
                    textureRegion = AssetHandler.orange32;
                    break;
                case GREEN:
                    textureRegion = AssetHandler.green32;
                    break;
                case YELLOW:
                    textureRegion = AssetHandler.yellow32;
                    break;
                case BLUE:
                    textureRegion = AssetHandler.blue32;
                    break;
                case RED:
                    textureRegion = AssetHandler.red32;
                    break;
                case NULL:
                    textureRegion = null;
                    break;
                case EMPTY:
                    textureRegion = null;
                    break;
            }
        }
        else if(diameter >= 40 && diameter < 48)
        {
            switch(type)
            {
                case PINK:
                    textureRegion = AssetHandler.pink40;
                    break;
                case ORANGE:
                    textureRegion = AssetHandler.orange40;
                    break;
                case GREEN:
                    textureRegion = AssetHandler.green40;
                    break;
                case YELLOW:
                    textureRegion = AssetHandler.yellow40;
                    break;
                case BLUE:
                    textureRegion = AssetHandler.blue40;
                    break;
                case RED:
                    textureRegion = AssetHandler.red40;
                    break;
                case NULL:
                    textureRegion = null;
                    break;
                case EMPTY:
                    textureRegion = null;
                    break;
            }
        }
        else if(diameter >= 48 && diameter < 64)
        {
            switch(type)
            {
                case PINK:
                    textureRegion = AssetHandler.pink48;
                    break;
                case ORANGE:
                    textureRegion = AssetHandler.orange48;
                    break;
                case GREEN:
                    textureRegion = AssetHandler.green48;
                    break;
                case YELLOW:
                    textureRegion = AssetHandler.yellow48;
                    break;
                case BLUE:
                    textureRegion = AssetHandler.blue48;
                    break;
                case RED:
                    textureRegion = AssetHandler.red48;
                    break;
                case NULL:
                    textureRegion = null;
                    break;
                case EMPTY:
                    textureRegion = null;
                    break;
            }
        }
        else if(diameter >= 64 && diameter < 96)
        {
            switch(type)
            {
                case PINK:
                    textureRegion = AssetHandler.pink64;
                    break;
                case ORANGE:
                    textureRegion = AssetHandler.orange64;
                    break;
                case GREEN:
                    textureRegion = AssetHandler.green64;
                    break;
                case YELLOW:
                    textureRegion = AssetHandler.yellow64;
                    break;
                case BLUE:
                    textureRegion = AssetHandler.blue64;
                    break;
                case RED:
                    textureRegion = AssetHandler.red64;
                    break;
                case NULL:
                    textureRegion = null;
                    break;
                case EMPTY:
                    textureRegion = null;
                    break;
            }
        }
        else if(diameter >= 96 && diameter < 128)
        {
            switch(type)
            {
                case PINK:
                    textureRegion = AssetHandler.pink96;
                    break;
                case ORANGE:
                    textureRegion = AssetHandler.orange96;
                    break;
                case GREEN:
                    textureRegion = AssetHandler.green96;
                    break;
                case YELLOW:
                    textureRegion = AssetHandler.yellow96;
                    break;
                case BLUE:
                    textureRegion = AssetHandler.blue96;
                    break;
                case RED:
                    textureRegion = AssetHandler.red96;
                    break;
                case NULL:
                    textureRegion = null;
                    break;
                case EMPTY:
                    textureRegion = null;
                    break;
            }
        }
        else if(diameter >= 128)
        {
            switch(type)
            {
                case PINK:
                    textureRegion = AssetHandler.pink128;
                    break;
                case ORANGE:
                    textureRegion = AssetHandler.orange128;
                    break;
                case GREEN:
                    textureRegion = AssetHandler.green128;
                    break;
                case YELLOW:
                    textureRegion = AssetHandler.yellow128;
                    break;
                case BLUE:
                    textureRegion = AssetHandler.blue128;
                    break;
                case RED:
                    textureRegion = AssetHandler.red128;
                    break;
                case NULL:
                    textureRegion = null;
                    break;
                case EMPTY:
                    textureRegion = null;
                    break;
            }
        }

        return textureRegion;
    }

    /**
     * Both regions are recomputed from the current type, which this method leaves unchanged.
     * originalRegion therefore matches the new originalType only if setType was given the same
     * type.
     */
    public void setOriginalType(PlanetType originalType)
    {
        this.originalType = originalType;
        currentRegion = getPlanetTextureRegion();
        originalRegion = getPlanetTextureRegion();
    }

    /**
     * Uses libGDX Circle.contains, which counts points at or within radius of the centre.
     */
    public boolean planetTouched(float eventX, float eventY)
    {
        if(bounds.contains(eventX,eventY))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns a new vector each time, so changing it does not move the planet.
     */
    public Vector2 getCenterVector()
    {
        return new Vector2(x,y);
    }

    /**
     * Returns null while a blink has switched the planet to NULL, or when the type is NULL or
     * EMPTY.
     */
    public TextureRegion getCurrentTextureRegion()
    {
        return currentRegion;
    }

    public TextureRegion getOriginalRegion()
    {
        return originalRegion;
    }
}
