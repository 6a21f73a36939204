/*
 * Holds a fixed table of levels as three static lists kept in step, so one index gives a level's
 * name, its starting speedX and its speedX step. setLevels appends every row in one pass. The
 * levelsLoaded flag turns later calls into no-ops, so the lists never gain duplicates. Code that
 * reads the lists by index must call setLevels first, since before that all three are empty.
 * playingEndless is a shared flag that this class only starts out false.
 */
package com.dravefen.orbitals.helpers;

import java.util.ArrayList;

public class LevelList {

    /**
     * Names in the order setLevels appends them; index i here pairs with index i of both speed
     * lists.
     */
    public static ArrayList<String> levelNames = new ArrayList<String>();
    /**
     * Starting values by level index: every row starts at 1 until solar-flare, then values fall in
     * steps to 0.4 near the end of the table.
     */
    public static ArrayList<Float> speedXstart = new ArrayList<Float>();
    /**
     * Step values by level index: 1 for the first two rows, falling to 0.2, which every row from
     * bullseye2 onward uses.
     */
    public static ArrayList<Float> speedXinterval = new ArrayList<Float>();

    public static boolean playingEndless = false;

    /**
     * Guards setLevels so the table is appended only once while this class stays loaded.
     */
    public static boolean levelsLoaded = false;

    /**
     * Appends each row as three add calls, one per list. Adding or removing a level means changing
     * all three together; otherwise every later index pairs a name with another level's values.
     */
    public static void setLevels(){
    if(!levelsLoaded) {
        //speedXstart = what each levels speedX starts as
        //speedXinterval = increase in speedX per increment

        levelNames.add("easy-reverse");
        // Index 0: levelNames.get(0) is easy-reverse, with start 1 and step 1.
        speedXstart.add(1f);
        speedXinterval.add(1f);

        levelNames.add("holes0");
        speedXstart.add(1f);
        speedXinterval.add(1f);

        // Index 2: pendulous1 pairs with speedXstart.get(2) = 1 and speedXinterval.get(2) = 0.8.
        // This is the first step below 1.
        levelNames.add("pendulous1");
        speedXstart.add(1f);
        speedXinterval.add(.8f);

        levelNames.add("king-tut1");
        speedXstart.add(1f);
        speedXinterval.add(.8f);

        levelNames.add("relativity0");
        speedXstart.add(1f);
        speedXinterval.add(.6f);


        levelNames.add("easy-blink");
        speedXstart.add(1f);
        speedXinterval.add(.5f);

        levelNames.add("big-balls1");
        speedXstart.add(1f);
        speedXinterval.add(.5f);

        levelNames.add("grifter1");
        speedXstart.add(1f);
        speedXinterval.add(.5f);

        levelNames.add("guillotine");
        speedXstart.add(1f);
        speedXinterval.add(.4f);

        levelNames.add("spotlight0");
        speedXstart.add(1f);
        speedXinterval.add(.4f);

        levelNames.add("bullseye1");
        speedXstart.add(1f);
        speedXinterval.add(.3f);

        levelNames.add("death-clock1");
        speedXstart.add(1f);
        speedXinterval.add(.3f);

        levelNames.add("archery1");
        speedXstart.add(1f);
        speedXinterval.add(.3f);

        levelNames.add("interplanetary");
        speedXstart.add(1f);
        speedXinterval.add(.3f);


        levelNames.add("shifty1");
        speedXstart.add(1f);
        speedXinterval.add(.3f);

        levelNames.add("nova0");
        speedXstart.add(1f);
        speedXinterval.add(.3f);

        levelNames.add("training-wheels");
        speedXstart.add(1f);
        speedXinterval.add(.2f);

        levelNames.add("king-blip0");
        speedXstart.add(1f);
        speedXinterval.add(.2f);

        levelNames.add("orbie-balls1");
        speedXstart.add(1f);
        speedXinterval.add(.2f);


        levelNames.add("reversie-fan0");
        speedXstart.add(1f);
        speedXinterval.add(.2f);

        // black-hole1 steps by 0.4, above the 0.2 of the rows around it, so steps do not only
        // decrease down the list.
        levelNames.add("black-hole1");
        speedXstart.add(1f);
        speedXinterval.add(.4f);

        levelNames.add("spinny-fan1");
        speedXstart.add(1f);
        speedXinterval.add(.2f);

        // five-alive's 0.3 is the last step above 0.2 in the table.
        levelNames.add("five-alive");
        speedXstart.add(1f);
        speedXinterval.add(.3f);

        levelNames.add("bullseye2");
        speedXstart.add(1f);
        speedXinterval.add(.2f);


        levelNames.add("big-balls2");
        speedXstart.add(1f);
        speedXinterval.add(.2f);


        // relativity is a different string from relativity0, so it is a separate row with its own
        // index and values.
        levelNames.add("relativity");
        speedXstart.add(1f);
        speedXinterval.add(.2f);


        levelNames.add("gaps0");
        speedXstart.add(1f);
        speedXinterval.add(.2f);


        levelNames.add("ghost-trail0");
        speedXstart.add(1f);
        speedXinterval.add(.2f);


        levelNames.add("axis1");
        speedXstart.add(1f);
        speedXinterval.add(.2f);


        levelNames.add("king-tut2");
        speedXstart.add(1f);
        speedXinterval.add(.2f);


        levelNames.add("basic-four");
        speedXstart.add(1f);
        speedXinterval.add(.2f);


        levelNames.add("xmas-lights0");
        speedXstart.add(1f);
        speedXinterval.add(.2f);


        levelNames.add("archery2");
        speedXstart.add(1f);
        speedXinterval.add(.2f);


        // solar-flare is the first row whose start is below 1.
        levelNames.add("solar-flare");
        speedXstart.add(0.8f);
        speedXinterval.add(.2f);


        levelNames.add("blippie-fan0");
        speedXstart.add(1f);
        speedXinterval.add(.2f);

        levelNames.add("grifter2");
        speedXstart.add(0.8f);
        speedXinterval.add(.2f);


        levelNames.add("king-blip1");
        speedXstart.add(0.8f);
        speedXinterval.add(.2f);


        levelNames.add("holes1");
        speedXstart.add(1f);
        speedXinterval.add(.2f);


        levelNames.add("zippy1");
        speedXstart.add(0.8f);
        speedXinterval.add(.2f);


        levelNames.add("reversie-fan1");
        speedXstart.add(0.8f);
        speedXinterval.add(.2f);


        levelNames.add("ghost-trail1");
        speedXstart.add(0.8f);
        speedXinterval.add(.2f);


        levelNames.add("shifty2");
        speedXstart.add(0.8f);
        speedXinterval.add(.2f);


        levelNames.add("windmill1");
        speedXstart.add(0.8f);
        speedXinterval.add(.2f);


        levelNames.add("blinky-four");
        speedXstart.add(0.8f);
        speedXinterval.add(.2f);


        levelNames.add("spinny-fan2");
        speedXstart.add(0.8f);
        speedXinterval.add(.2f);


        levelNames.add("roulette1");
        speedXstart.add(0.8f);
        speedXinterval.add(.2f);

        levelNames.add("black-hole2");
        speedXstart.add(0.8f);
        speedXinterval.add(.2f);

        levelNames.add("frenetic1");
        speedXstart.add(0.8f);
        speedXinterval.add(.2f);


        levelNames.add("xmas-lights1");
        speedXstart.add(0.8f);
        speedXinterval.add(.2f);


        levelNames.add("nova1");
        speedXstart.add(0.8f);
        speedXinterval.add(.2f);


        levelNames.add("king-tut3");
        speedXstart.add(0.8f);
        speedXinterval.add(.2f);

        // blippie-fan1 returns to a start of 1 after a run at 0.8, as spotlight1 does two rows
        // later, so starts do not only decrease either.
        levelNames.add("blippie-fan1");
        speedXstart.add(1f);
        speedXinterval.add(.2f);

        levelNames.add("the-original1");
        speedXstart.add(0.8f);
        speedXinterval.add(.2f);


        levelNames.add("spotlight1");
        speedXstart.add(1f);
        speedXinterval.add(.2f);


        levelNames.add("ghost-trail2");
        speedXstart.add(0.7f);
        speedXinterval.add(.2f);


        levelNames.add("axis2");
        speedXstart.add(0.7f);
        speedXinterval.add(.2f);


        levelNames.add("death-clock2");
        speedXstart.add(0.7f);
        speedXinterval.add(.2f);


        levelNames.add("gaps1");
        speedXstart.add(0.7f);
        speedXinterval.add(.2f);


        levelNames.add("grifter3");
        speedXstart.add(0.7f);
        speedXinterval.add(.2f);

        levelNames.add("reversie-blip0");
        speedXstart.add(0.7f);
        speedXinterval.add(.2f);


        levelNames.add("rando-switch1");
        speedXstart.add(0.7f);
        speedXinterval.add(.2f);


        levelNames.add("orbie-balls2");
        speedXstart.add(0.7f);
        speedXinterval.add(.2f);


        levelNames.add("blinky-gaps1");
        speedXstart.add(0.7f);
        speedXinterval.add(.2f);


        // rolling-sextant1 is the first row with a start of 0.6.
        levelNames.add("rolling-sextant1");
        speedXstart.add(0.6f);
        speedXinterval.add(.2f);


        levelNames.add("spinny-fan3");
        speedXstart.add(0.6f);
        speedXinterval.add(.2f);


        levelNames.add("shifty3");
        speedXstart.add(0.6f);
        speedXinterval.add(.2f);


        levelNames.add("windmill2");
        speedXstart.add(0.6f);
        speedXinterval.add(.2f);

        levelNames.add("nova-clock1");
        speedXstart.add(0.6f);
        speedXinterval.add(.2f);


        // blippie-fan2 starts at 0.7, above the 0.6 rows around it.
        levelNames.add("blippie-fan2");
        speedXstart.add(0.7f);
        speedXinterval.add(.2f);


        levelNames.add("death-clock3");
        speedXstart.add(0.6f);
        speedXinterval.add(.2f);


        levelNames.add("xmas-lights2");
        speedXstart.add(0.6f);
        speedXinterval.add(.2f);


        // reversie-fan2 starts at 0.5, below the 0.6 rows on either side.
        levelNames.add("reversie-fan2");
        speedXstart.add(0.5f);
        speedXinterval.add(.2f);


        levelNames.add("spotlight2");
        speedXstart.add(0.6f);
        speedXinterval.add(.2f);


        levelNames.add("zippy2");
        speedXstart.add(0.6f);
        speedXinterval.add(.2f);


        levelNames.add("holes2");
        speedXstart.add(0.6f);
        speedXinterval.add(.2f);


        levelNames.add("windmill3");
        speedXstart.add(0.6f);
        speedXinterval.add(.2f);


        levelNames.add("frenetic2");
        speedXstart.add(0.6f);
        speedXinterval.add(.2f);


        levelNames.add("blippy1");
        speedXstart.add(0.6f);
        speedXinterval.add(.2f);


        levelNames.add("the-original2");
        speedXstart.add(0.5f);
        speedXinterval.add(.2f);


        levelNames.add("orbie-balls3");
        speedXstart.add(0.5f);
        speedXinterval.add(.2f);


        levelNames.add("rando-switch2");
        speedXstart.add(0.5f);
        speedXinterval.add(.2f);


        levelNames.add("bullseye3");
        speedXstart.add(0.5f);
        speedXinterval.add(.2f);


        levelNames.add("roulette2");
        speedXstart.add(0.5f);
        speedXinterval.add(.2f);

        levelNames.add("shifty-flare");
        speedXstart.add(0.5f);
        speedXinterval.add(.2f);

        levelNames.add("blinkmill");
        speedXstart.add(0.5f);
        speedXinterval.add(.2f);


        levelNames.add("rolling-sextant2");
        speedXstart.add(0.5f);
        speedXinterval.add(.2f);


        levelNames.add("rando-switch3");
        speedXstart.add(0.5f);
        speedXinterval.add(.2f);


        // xmas-lights3 is the first row to start at 0.4. The five rows after it go back to 0.5
        // before the last three settle at 0.4.
        levelNames.add("xmas-lights3");
        speedXstart.add(0.4f);
        speedXinterval.add(.2f);


        levelNames.add("orbie-balls4");
        speedXstart.add(0.5f);
        speedXinterval.add(.2f);


        levelNames.add("reversie-fan3");
        speedXstart.add(0.5f);
        speedXinterval.add(.2f);


        levelNames.add("the-original3");
        speedXstart.add(0.5f);
        speedXinterval.add(.2f);



        levelNames.add("super-fan");
        speedXstart.add(0.5f);
        speedXinterval.add(.2f);


        levelNames.add("rando-switch4");
        speedXstart.add(0.5f);
        speedXinterval.add(.2f);


        levelNames.add("death-clock4");
        speedXstart.add(0.4f);
        speedXinterval.add(.2f);


        levelNames.add("rolling-sextant3");
        speedXstart.add(0.4f);
        speedXinterval.add(.2f);


        // Last row; its index is levelNames.size() - 1 once the table is loaded.
        levelNames.add("orbie-balls5");
        speedXstart.add(0.4f);
        speedXinterval.add(.2f);

        // Set only after every row is added, so a later call returns without appending anything.
        levelsLoaded = true;
    }


    }
}
