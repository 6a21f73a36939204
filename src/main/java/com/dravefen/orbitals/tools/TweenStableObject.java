/*
 * Holds a fixed alpha for its lifetime without any interpolation, so it can sit in a TweenSeries
 * as a hold. update() only counts time and returns the overshoot once the lifetime has passed.
 */
package com.dravefen.orbitals.tools;

public class TweenStableObject extends TweenObject{

    public TweenStableObject(float lifetime, float alpha) {
        super(lifetime, null, true);
        this.alpha = alpha;
        isReset = true;
    }

    @Override
    public float update(float delta) {
        isReset = false;
        if (!isLimitReached()) {
            elapsed += delta;
            if(elapsed>=lifetime) {
                float overflow = elapsed-lifetime;
                limitReached = true;
                return overflow;
            }
        }
        return 0;
    }
}
