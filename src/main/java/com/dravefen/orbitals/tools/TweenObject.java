/*
 * Tracks time along a fixed-length tween and turns it into an alpha by applying an Interpolation
 * to a progress value in 0..1, counting up from 0 or down from the lifetime. update() advances
 * until the limit is reached, then holds. It returns how far the delta overshot the end, so a
 * caller can carry that time into the next tween. reset() rearms the tween at the start for its
 * current direction.
 */
package com.dravefen.orbitals.tools;

import com.badlogic.gdx.math.Interpolation;

public class TweenObject {

    protected float lifetime;
    protected float elapsed;
    protected float progress;

    // direction of travel along the interpolation
    // if false, elapsed counts down from lifetime so the tween runs backwards
    protected boolean isRising;
    private Interpolation tweenType;
    protected float alpha;
    protected boolean isReset;
    protected boolean limitReached;

    public TweenObject(float lifetime, Interpolation interpolationType, boolean isRising){
        this.lifetime = lifetime;
        this.tweenType = interpolationType;
        this.isRising = isRising;
        if (this.isRising) elapsed = 0;
        else elapsed = this.lifetime;
        alpha = 0;
        isReset = true;
    }

    /**
     * Example: lifetime 1, rising, elapsed 0.9, delta 0.3 gives elapsed 1.2, progress clamped to
     * 1, and 0.2 returned as overflow. After the limit is hit, further calls return 0 and leave
     * alpha unchanged until reset().
     */
    public float update(float delta){
        isReset = false;
        float overflow = 0;
        if (!isLimitReached()) {
           if(isRising) {
               elapsed += delta;
               if(elapsed>=lifetime) {
                   overflow = elapsed-lifetime;
                   progress = 1.0f;
                   limitReached = true;
               }
               else{
                    progress = elapsed / lifetime;
               }
           }

            else{
               elapsed -= delta;
                if(elapsed <= 0){
                    progress = 0;
                    limitReached = true;
                    overflow = -elapsed;
                }
               else{
                   progress = elapsed/lifetime;
               }

            }

            alpha = tweenType.apply(progress);
        }

        return overflow;
    }

    public float getAlpha(){
        return alpha;
    }

    public boolean isLimitReached(){
        return limitReached;
    }

    public boolean isReset(){
        return isReset;
    }

    public void reset(){
        isReset = true;
        limitReached = false;
        if (isRising) elapsed = 0;
        else elapsed = lifetime;
    }

    public void reverse(){
        if (isRising){
          isRising = false;
          elapsed = lifetime;
      }
        else{
            isRising = true;
            elapsed = 0;
        }
    }

}
