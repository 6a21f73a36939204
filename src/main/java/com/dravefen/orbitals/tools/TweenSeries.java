/*
 * Plays a list of TweenObjects one after another, feeding each one's leftover time into the next,
 * so a large delta can cross several tweens in one call. What happens past the last tween follows
 * the sequence type, with SERPENTINE flipping tween directions as it walks back down. At least one
 * tween must be added before update() or getAlpha(), since both index the list at currentIndex.
 */
package com.dravefen.orbitals.tools;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;

public class TweenSeries {

    private ArrayList<TweenObject> tweenObjects;
    private int currentIndex;
    private float alpha;
    public enum SequenceType {SINGLE, REPEAT, SERPENTINE};
    private SequenceType sequenceType;
    boolean limitReached;
    boolean indexRising;

    // SINGLE: go through list once; REPEAT: go through list indefinitely; SERPENTINE: go through list and back again

    public TweenSeries(SequenceType sequenceType){
        currentIndex = 0;
        alpha = 0;
        limitReached = false;
        indexRising = true;
        tweenObjects = new ArrayList<TweenObject>();
        this.sequenceType = sequenceType;
    }

    public void add(TweenObject tweenObject){
        tweenObjects.add(tweenObject);
    }

    /**
     * Loops while time remains. A finished tween is reset before the index moves, so it is rearmed
     * when the series returns to it. An unfinished tween has used the whole delta, so the loop
     * ends. Example with REPEAT and rising tweens of 0.5 and 0.2, starting on tween 0 with 0.6 to
     * spend: tween 0 returns 0.1, is reset, and the index moves to 1; tween 1 takes the 0.1 and
     * the loop stops on index 1.
     */
    public float update(float delta) {

        if (!isLimitReached()) {
            while (delta > 0) {
                delta = tweenObjects.get(currentIndex).update(delta);
                if (tweenObjects.get(currentIndex).isLimitReached()) {
                    tweenObjects.get(currentIndex).reset();
                    if (indexRising) {
                        currentIndex++;
                        if (currentIndex >= tweenObjects.size()) {
                            switch (sequenceType) {
                                case SINGLE: {
                                    limitReached = true;
                                    currentIndex--;
                                    return delta;
                                }
                                case SERPENTINE:
                                    currentIndex--; // need to stay anchored at the last TweenObject to reverse it
                                    tweenObjects.get(currentIndex).reverse();
                                    Gdx.app.log("Orb:TweenSeries", "reversing tween " + currentIndex);
                                    indexRising = false;
                                    break;
                                case REPEAT:
                                    currentIndex = 0;
                                    break;
                            }
                        }
                    } else { // index falling (serpentine operation)
                        // On the way down, the finished tween is flipped and rearmed. The next
                        // lower tween is also flipped and rearmed before it plays, so it runs
                        // opposite to its previous direction. Below index 0 the series turns
                        // around and climbs again.
                        tweenObjects.get(currentIndex).reverse();
                        tweenObjects.get(currentIndex).reset();
                        currentIndex--;
                        if (currentIndex < 0) {
                            currentIndex = 0;
                            indexRising = true;
                            Gdx.app.log("Orb:TweenSeries.update()", "currentIndex: " + currentIndex);
                        } else {
                            tweenObjects.get(currentIndex).reverse();
                            tweenObjects.get(currentIndex).reset();
                            Gdx.app.log("Orb:TweenSeries.update()", "currentIndex: " + currentIndex);
                        }
                    }
                } else {
                    delta = 0;
                }
            }
        }
        return 0;
    }

    public int getCurrentIndex(){
        return currentIndex;
    }

    /**
     * The alpha comes from the current tween, so at the end of a SINGLE series it is the last
     * tween's final value; the tween's reset() does not clear alpha.
     */
    public float getAlpha(){
        return tweenObjects.get(currentIndex).getAlpha();
    }

    public boolean isLimitReached(){
        return limitReached;
    }

    /**
     * Rewinds every tween and the index for SINGLE and REPEAT series; a SERPENTINE series is left
     * as it is.
     */
    public void reset(){
        if (sequenceType != SequenceType.SERPENTINE){
            for (int i = 0; i < tweenObjects.size(); i++){
                tweenObjects.get(i).reset();
            }
            currentIndex = 0;
            alpha = 0;
            limitReached = false;
        }
    }
}
