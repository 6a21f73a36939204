/*
 * Runs scripted tutorial demonstrations for the three tutorial levels (-3, -2 and -1) as
 * frame-driven state machines. Each frame, update adds to a shared timer, advances the toast and
 * hand pointer animations, and then calls one script method chosen by level and script. Each
 * script method walks its own state counter. A step waits on elapsed time, on the pointer's or
 * toast's state, or on the game's state, and the last step raises script and sets state back to 0
 * to hand over to the next method. For every tutorial level, startScript runs first and
 * userPlayScript runs last; userPlayScript gives input to the player and restarts the level after
 * each loss.
 */
package com.dravefen.orbitals.ui;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.gameworld.LevelHandler.GameState;
import com.dravefen.orbitals.screens.LevelGameScreen;
import com.dravefen.orbitals.ui.actors.HandPointer;
import com.dravefen.orbitals.ui.actors.HandPointer.PointerState;
import com.dravefen.orbitals.ui.actors.ToastMessage;
import com.dravefen.orbitals.ui.actors.ToastMessage.ToastState;

public class TutorialHandler {
	
	/**
	 * Chooses which script table update walks. Only -3, -2 and -1 have scripts; for any other
	 * value, update only animates the toast and pointer.
	 */
	private int level;
	/**
	 * Step index inside the current script method. Each method advances it itself and sets it back
	 * to 0 when it raises script.
	 */
	private int state;
	/**
	 * Index into the per-level switch in update. A value past the level's last case matches
	 * nothing, so scripting stops while the toast and pointer keep updating.
	 */
	private int script;
	/**
	 * Set when userPlayScript first runs, and cleared only by resetInUserPlayScript.
	 */
	private boolean inUserPlayScript;
	
	/**
	 * Seconds since the last reset or explicit zeroing. Steps compare it with thresholds, so each
	 * threshold counts from whichever earlier step last cleared it, not from the step that tests
	 * it.
	 */
	private float timer = 0;
	
	private ToastMessage toastMessage;
	private HandPointer handPointer;
	
	private LevelGameScreen levelGameScreen;
	
	/**
	 * One-shot guard for work that must happen once while a step waits over several frames, such
	 * as setting a message or releasing a touch inside a time window. reset() clears it, and steps
	 * that use it clear it again on exit.
	 */
	private boolean inputChangeAccounted = false;
	
	/**
	 * Created with the camera's combined projection and released in dispose.
	 */
	private SpriteBatch spriteBatch;

	/**
	 * Starts at script 0, state 0, so the first update runs startScript. Tutorial input is
	 * switched off here and is only turned on by userPlayScript once the player's turn begins.
	 */
	public TutorialHandler(int demoLevel, LevelGameScreen levelGameScreen, OrthographicCamera camera) {
		this.level = demoLevel;
		this.state = 0;
		this.script = 0;
		
		this.levelGameScreen = levelGameScreen;
		this.spriteBatch = new SpriteBatch();
		this.inUserPlayScript = false;
		
		this.spriteBatch.setProjectionMatrix(camera.combined);
		
		toastMessage = new ToastMessage();
		handPointer = new HandPointer(this.levelGameScreen);
		
		this.levelGameScreen.setTutorialInput(false);
		
	}
	
	public void update(float delta) {
		
		// The timer is advanced before any script checks it, so a threshold such as timer > 1f is
		// reached after the frame deltas add up past one second.
		timer += delta;
		
		//needs to be here cause scripts are dependent on 
		//toast message and hand states. Allows simultaneous action
		toastMessage.update(delta);
		handPointer.update(delta);
		
		// Level -3 runs startScript, then lev1script0, lev1script1 and lev1script2, and ends in
		// userPlayScript at script 4.
		if (level == -3) { //connecting tutorial level
			
			switch (script) {
			case 0:
				startScript();
				break;
			case 1:
				lev1script0();
				break;
			case 2:
				lev1script1();
				break;
			case 3:
				lev1script2();
				break;
			case 4:
				userPlayScript();
				break;
			}
			
		} else if (level == -2) { // speed-up-levels tutorial scripts
			
			// Level -2 runs startScript, lev2script0 and lev2script1, and ends in userPlayScript
			// at script 3.
			switch (script) {
			case 0:
				startScript();
				break;
			case 1:
				lev2script0();
				break;
			case 2:
				lev2script1();
				break;
			case 3:
				userPlayScript();
				break;
			}
		} else if (level == -1) { // free level tutorial script
			
			// Level -1 runs startScript and lev3Script0, and ends in userPlayScript at script 2.
			switch (script) {
			case 0:
				startScript();
				break;
			case 1:
				lev3Script0();
				break;
			case 2:
				userPlayScript();
				break;
			}
		}
		
	}

	/**
	 * resets state to 0 and performs actions. Calls
	 * the level script for the specific level after pause
	 */
	private void startScript() {
		// State 0 zeroes the timer, so state 1 waits a full second before the level is started and
		// control passes to script 1.
		switch (state) {
		case 0:
			timer = 0;
			state ++;
			levelGameScreen.getUiHandler().setTutorialRunning(true);
			break;
		case 1:
			if (timer > 1f){
				levelGameScreen.getUiHandler().startLevel();
				state = 0;
				script++;
				// Clears the timer and guard so the next script's first time check counts from
				// this handover.
				reset();
			}
			break;
		}
	}

	/**
	 * 
	 * First script for Level mode tutorial. it explained the game starting position
	 * and introduces to target system. Moves the hand pointer around the plane
	 * and introduces hand also
	 * 
	 */
	private void lev1script0() {
		
		// The pointer is placed near the sun without animation, then made visible once the first
		// message appears. Each later toast change waits for ToastState.READY so that a new
		// message is not set while the old one is still showing.
		switch (state) {
		case 0:						//point-out sun/center
			timer = 0;
			handPointer.setCurrentLocation(levelGameScreen.getLevel().getSun().x - 20, levelGameScreen.getLevel().getSun().y + 30);
			state ++;
			break;
		case 1:
			if (timer > 0.2f) {
				toastMessage.setMessage("Starting position is\n        \"The Sun.\"");
				toastMessage.setPosition(OrbGame.LOGICAL_WIDTH/2 - toastMessage.getWidth()/2, levelGameScreen.getLevel().getSun().y 
						- toastMessage.getHeight() * 1.5f);
				toastMessage.start(0.3f, false);
				handPointer.setVisible(true);
				state++;
				timer = 0;
			}
			break;
		case 2:							//sun blue
			if (timer > 1f) {
				// The toast is stopped only when the pointer reports VISIBLE and at least a second
				// has passed, so both the message and the pointer's appearance finish first.
				if (handPointer.getPointerState() == PointerState.VISIBLE) {
					toastMessage.stop(0.3f);
					state++;
					timer = 0;
				}
			}
			break;
		case 3:
			if (toastMessage.getToastState() == ToastState.READY) {
				// The new text and position are set on the first frame the toast is READY. The
				// guard keeps them from being set again on every frame until the 0.6 s delay
				// passes. The 0.6 s is counted from state 2's reset, so it includes the toast's
				// 0.3 s fade.
				if (!inputChangeAccounted) {
					toastMessage.setMessage("Starting Color is\n          Blue.");
					toastMessage.setPosition(OrbGame.LOGICAL_WIDTH/2 - toastMessage.getWidth()/2, levelGameScreen.getLevel().getSun().y 
							- toastMessage.getHeight() * 1.5f);
					inputChangeAccounted = true;
				}
				if (timer > 0.6f) {
					toastMessage.start(0.3f, false);
					state++;
					inputChangeAccounted = false;
					timer = 0;
				}
			}
			break;
		case 4:
			if (timer > 1f) {
				toastMessage.stop(0.3f);
				state++;
				timer = 0;
			}
			break;
		case 5:
			if (toastMessage.getToastState() == ToastState.READY) {
				if (!inputChangeAccounted) {
					toastMessage.setMessage("Touch Target Box and drag\n             To draw line");
					toastMessage.setPosition(OrbGame.LOGICAL_WIDTH/2 - toastMessage.getWidth()/2, 5);
					inputChangeAccounted = true;
				}
				// Unlike other steps, this one does not zero the timer on exit. State 6 zeroes it
				// after the touch starts.
				if (timer > 0.3f) {
					toastMessage.start(0.3f, false);
					moveHandTargetRelative(0.5f, 0.4f, 0.25f);
					state++;
					inputChangeAccounted = false;
				}
				//do nothing until complete
			}
			break;
		case 6:
			if (handPointer.getPointerState() == PointerState.VISIBLE) {
				handPointer.touchCurrentLocation();
				state++;
				timer = 0;
			}
			break;
		case 7:
			// Each drag leg starts only when the pointer reports TOUCHING. The legs are +150/-150,
			// then -300 in x, +300 in y and +300 in x, so the pointer traces a path around the box
			// while held down.
			if (timer > 0.8f && handPointer.getPointerState() == PointerState.TOUCHING) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x + 150, handPointer.getCurrentLocation().y - 150, 0.2f);
				state ++;
			}
			break;
		case 8:
			if (handPointer.getPointerState() == PointerState.TOUCHING) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x - 300, handPointer.getCurrentLocation().y, 0.3f);
				state ++;
			}
			break;
		case 9:
			if (handPointer.getPointerState() == PointerState.TOUCHING) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x, handPointer.getCurrentLocation().y + 300, 0.3f);
				state++;
			}
			break;
		case 10:
			if (handPointer.getPointerState() == PointerState.TOUCHING) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x + 300, handPointer.getCurrentLocation().y, 0.30f);
				state++;
			}
			break;
		case 11:
			// Stops the drag message at once, without waiting, so state 12 can show the release
			// message as soon as the toast is READY.
			toastMessage.stop(0.3f);
			state++;
			break;
		case 12:
			if ( toastMessage.getToastState() == ToastState.READY) {
				toastMessage.setMessage("Release to make\n    a connection");
				toastMessage.setPosition(OrbGame.LOGICAL_WIDTH/2 - toastMessage.getWidth()/2, 5);
				toastMessage.start(0.3f, false);
				state++;
				timer = 0;
				inputChangeAccounted = false;
			}
			break;
		case 13:
			// Releases once, while the timer is between 1 and 1.5 s after the message starts.
			// Before 1 s the else branch does nothing because the guard is still false. After 1.5
			// s the guard is true, so the toast is stopped once and the step advances. For
			// example, with frames at 0.9, 1.1 and 1.6 s, nothing happens, then the touch is
			// released, then the toast is stopped.
			if (timer > 1f && timer <= 1.5f) {
				if (!inputChangeAccounted) {
					handPointer.releaseTouch();
					inputChangeAccounted = true;
				}
			} else {
				if (inputChangeAccounted) {
					toastMessage.stop(0.3f);
					inputChangeAccounted = false;
					state ++;
				}
			}
			break;
		case 14:
			if (toastMessage.getToastState() == ToastState.READY) {
				toastMessage.setMessage("Get to outer orbital\n      to clear Blue");
				toastMessage.setPosition(OrbGame.LOGICAL_WIDTH/2 - toastMessage.getWidth()/2, 5);
				toastMessage.start(0.3f, false);
				state++;
				timer = 0;
			}
			break;
		case 15:
			// The timer was zeroed when state 14 started the toast, so one frame later it is far
			// below 0.6 and the move starts on the next frame.
			if (timer < 0.6f) {
				handPointer.moveToNewLocation(levelGameScreen.getLevel().getTargetBox().x 
						+ levelGameScreen.getLevel().getTargetBox().width * 0.25f, 
						levelGameScreen.getLevel().getTargetBox().y + levelGameScreen.getLevel().getTargetBox().height * 0.25f, 
						0.2f);
				state++;
			}
			break;
		case 16:
			if (handPointer.getPointerState() == PointerState.VISIBLE) {
				handPointer.touchCurrentLocation();
				state++;
			}
			break;
		// The same touch, drag up-right 150/150 and release pattern repeats at 25% and 20% of the
		// box width. Each release waits 0.4 s after the drag begins.
		case 17:
			if (handPointer.getPointerState() == PointerState.TOUCHING && timer > 0.3f) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x + 150, 
						handPointer.getCurrentLocation().y + 150, 0.2f);
				state ++;
				timer = 0;
			}
			break;
		case 18:
			if (handPointer.getPointerState() == PointerState.TOUCHING && timer > 0.4f) {
				handPointer.releaseTouch();
				state++;
				timer = 0;
			}
			break;
		case 19:
			if (handPointer.getPointerState() == PointerState.VISIBLE && timer > 0.3f) {
				handPointer.moveToNewLocation(levelGameScreen.getLevel().getTargetBox().x 
						+ levelGameScreen.getLevel().getTargetBox().width * 0.2f, 
						levelGameScreen.getLevel().getTargetBox().y + levelGameScreen.getLevel().getTargetBox().height * 0.25f, 
						0.2f);
				state++;
				timer = 0;
			}
			break;
		case 20:
			if (handPointer.getPointerState() == PointerState.VISIBLE && timer > 0.4f) {
				handPointer.touchCurrentLocation();
				state++;
			}
			break;
		case 21:
			if (handPointer.getPointerState() == PointerState.TOUCHING && timer > 0.3f) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x + 150, 
						handPointer.getCurrentLocation().y + 150, 0.2f);
				state ++;
				timer = 0;
			}
			break;
		case 22:
			if (handPointer.getPointerState() == PointerState.TOUCHING && timer > 0.4f) {
				handPointer.releaseTouch();
				state++;
				reset();
			}
			break;
		case 23:
			// Stops the toast once, in the 0.2–0.4 s window after the last release. After 0.4 s,
			// the new message is set and started, and the step advances.
			if (timer > 0.2f && timer <= 0.4f) {
				if (!inputChangeAccounted) {
					toastMessage.stop(0.3f);
					inputChangeAccounted = true;
				}
			} else if (timer > 0.4f) {
				toastMessage.setMessage("Now the target is Red");
				toastMessage.setPosition(OrbGame.LOGICAL_WIDTH/2 - toastMessage.getWidth()/2, 5);
				toastMessage.start(0.3f, false);
				state++;
				reset();
			}
			break;
		case 24:
			// The timer was cleared when the red-target message started, so that message shows for
			// one second before lev1script1 takes over.
			if (timer > 1f) {
				script++;
				state = 0;
				reset();
			}
			break;
		}
	}
	
	
	private void lev1script1() {
		
		switch (state) {
		// Starts moving at once with no time check. The move targets the upper-right area of the
		// target box, at 65% of its width and 70% of its height.
		case 0:
			//point-out top right
			handPointer.moveToNewLocation(levelGameScreen.getLevel().getTargetBox().x 
					+ levelGameScreen.getLevel().getTargetBox().width * 0.65f, 
					levelGameScreen.getLevel().getTargetBox().y + levelGameScreen.getLevel().getTargetBox().height * 0.7f, 
					0.2f);
			state++;
			break;
		case 1:
			if (handPointer.getPointerState() == PointerState.VISIBLE) {
				handPointer.touchCurrentLocation();
				state++;
				// The timer is reset at the touch, so the 0.3 s wait in state 2 counts from the
				// moment of contact.
				reset();
			}
			break;
		case 2:
			if (timer > 0.3f) {
				// Three drags follow the same pattern. The pointer touches near the upper right of
				// the box, drags down 200 and slightly left, and releases. Later touches start at
				// 70%/75% of the box.
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x - 25, 
						handPointer.getCurrentLocation().y - 200, 0.2f);
				state++;
				reset();
			}
			break;
		case 3:
			if (handPointer.getPointerState() == PointerState.TOUCHING && timer > 0.4f) {
				handPointer.releaseTouch();
				state++;
				timer = 0;
			}
			break;
		case 4:
			if (handPointer.getPointerState() == PointerState.VISIBLE && timer > 0.2f) {
				handPointer.moveToNewLocation(levelGameScreen.getLevel().getTargetBox().x 
						+ levelGameScreen.getLevel().getTargetBox().width * 0.7f, 
						levelGameScreen.getLevel().getTargetBox().y + levelGameScreen.getLevel().getTargetBox().height * 0.75f, 
						0.2f);
				state++;
				timer = 0;
			}
			break;
		case 5:
			if (handPointer.getPointerState() == PointerState.VISIBLE && timer > 0.3f) {
				handPointer.touchCurrentLocation();
				state++;
			}
			break;
		case 6:
			if (handPointer.getPointerState() == PointerState.TOUCHING) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x - 35, 
						handPointer.getCurrentLocation().y - 200, 0.2f);
				state++;
				timer = 0;
			}
			break;
		case 7:
			if (handPointer.getPointerState() == PointerState.TOUCHING && timer > 0.3f) {
				handPointer.releaseTouch();
				state++;
				timer = 0;
			}
			break;
		case 8:
			if (handPointer.getPointerState() == PointerState.VISIBLE && timer > 0.2f) {
				handPointer.moveToNewLocation(levelGameScreen.getLevel().getTargetBox().x 
						+ levelGameScreen.getLevel().getTargetBox().width * 0.7f, 
						levelGameScreen.getLevel().getTargetBox().y + levelGameScreen.getLevel().getTargetBox().height * 0.75f, 
						0.2f);
				state++;
				timer = 0;
			}
			break;
		case 9:
			if (handPointer.getPointerState() == PointerState.VISIBLE && timer > 0.3f) {
				handPointer.touchCurrentLocation();
				state++;
			}
			break;
		case 10:
			if (handPointer.getPointerState() == PointerState.TOUCHING) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x - 35, 
						handPointer.getCurrentLocation().y - 200, 0.2f);
				state++;
				timer = 0;
			}
			break;
		case 11:
			if (handPointer.getPointerState() == PointerState.TOUCHING && timer > 0.3f) {
				handPointer.releaseTouch();
				state++;
				reset();
			}
			break;
		case 12:
			// Stops the red-target message that lev1script0 started in its last states.
			toastMessage.stop(0.3f);
			state++;
			break;
		case 13:
			// The timer is not zeroed here. lev1script2's first state calls reset itself.
			if (timer > 0.4f) {
				state = 0;
				script++;
			}
			break;
		}
	
	}
	
	private void lev1script2(){
		
		switch (state) {
		case 0:
			// The first drag goes left 150 from a point inside the box. The "can't cross own
			// orbital" message is shown at that release, before the next drags begin.
			handPointer.moveToNewLocation(levelGameScreen.getLevel().getTargetBox().x 
					+ levelGameScreen.getLevel().getTargetBox().width * 0.6f, 
					levelGameScreen.getLevel().getTargetBox().y + levelGameScreen.getLevel().getTargetBox().height * 0.35f, 0.2f);
			state++;
			reset();
			break;
		case 1:
			if (handPointer.getPointerState() == PointerState.VISIBLE && timer > 0.3f) {
				handPointer.touchCurrentLocation();
				state++;
			}
			break;
		case 2:
			if (handPointer.getPointerState() == PointerState.TOUCHING){
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x - 150, 
						handPointer.getCurrentLocation().y + 5, 0.2f);
				state++;
				reset();
			}
			break;
		case 3:
			if (handPointer.getPointerState() == PointerState.TOUCHING && timer > 0.4f) {
				handPointer.releaseTouch();
				// The message text and position are set right after the release. The toast's state
				// is not checked, because the previous toast was already stopped in lev1script1.
				toastMessage.setMessage("Can't cross own orbital");
				toastMessage.setPosition(OrbGame.LOGICAL_WIDTH/2 - toastMessage.getWidth()/2, 0);
				toastMessage.start(0.3f, false);
				state++;
				reset();
			}
			break;
		case 4:
			if (handPointer.getPointerState() == PointerState.VISIBLE && timer > 0.2f) {
				handPointer.moveToNewLocation(levelGameScreen.getLevel().getTargetBox().x 
						+ levelGameScreen.getLevel().getTargetBox().width * 0.3f, 
						levelGameScreen.getLevel().getTargetBox().y + levelGameScreen.getLevel().getTargetBox().height * 0.3f, 
						0.2f);
				state++;
				reset();
			}
			break;
		case 5:
			if (handPointer.getPointerState() == PointerState.VISIBLE && timer > 0.3f) {
				handPointer.touchCurrentLocation();
				state++;
			}
			break;
		case 6:
			if (handPointer.getPointerState() == PointerState.TOUCHING) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x + 75, 
						handPointer.getCurrentLocation().y + 150, 0.2f);
				state++;
				reset();
			}
			break;
		case 7:
			if (handPointer.getPointerState() == PointerState.TOUCHING && timer > 0.3f) {
				handPointer.releaseTouch();
				state++;
				reset();
			}
			break;
		case 8:
			if (handPointer.getPointerState() == PointerState.VISIBLE && timer > 0.2f) {
				handPointer.moveToNewLocation(levelGameScreen.getLevel().getTargetBox().x 
						+ levelGameScreen.getLevel().getTargetBox().width * 0.35f, 
						levelGameScreen.getLevel().getTargetBox().y + levelGameScreen.getLevel().getTargetBox().height * 0.25f, 
						0.2f);
				state++;
				reset();
			}
			break;
		case 9:
			if (handPointer.getPointerState() == PointerState.VISIBLE && timer > 0.3f) {
				handPointer.touchCurrentLocation();
				state++;
			}
			break;
		case 10:
			if (handPointer.getPointerState() == PointerState.TOUCHING) {
				//upper right hand
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x + 150, 
						handPointer.getCurrentLocation().y + 150, 0.2f);
				state++;
				reset();
			}
			break;
		case 11:
			if (handPointer.getPointerState() == PointerState.TOUCHING && timer > 0.3f) {
				handPointer.releaseTouch();
				state++;
				reset();
			}
			break;
		case 12:
			if (handPointer.getPointerState() == PointerState.VISIBLE && timer > 0.2f) {
				handPointer.moveToNewLocation(levelGameScreen.getLevel().getTargetBox().x 
						+ levelGameScreen.getLevel().getTargetBox().width * 0.35f, 
						levelGameScreen.getLevel().getTargetBox().y + levelGameScreen.getLevel().getTargetBox().height * 0.7f, 
						0.2f);
				state++;
				reset();
			}
			break;
		case 13:
			if (handPointer.getPointerState() == PointerState.VISIBLE && timer > 0.3f) {
				handPointer.touchCurrentLocation();
				state++;
			}
			break;
		case 14:
			if (handPointer.getPointerState() == PointerState.TOUCHING) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x + 150, 
						handPointer.getCurrentLocation().y - 50, 0.2f);
				state++;
				reset();
			}
			break;
		case 15:
			if (handPointer.getPointerState() == PointerState.TOUCHING && timer > 0.3f) {
				handPointer.releaseTouch();
				toastMessage.stop(0.3f);
				state++;
				reset();
			}
			break;
		case 16:
			// Waits for the previous toast to finish fading before setting the losing-condition
			// message.
			if (toastMessage.getToastState() == ToastState.READY) {
				toastMessage.setMessage("Wrong color or Orbital line\n           Loses the game");
				toastMessage.setPosition(OrbGame.LOGICAL_WIDTH/2 - toastMessage.getWidth()/2, 0);
				toastMessage.start(0.3f, false);
				state++;
				reset();
			}
			break;
		case 17:
			if (handPointer.getPointerState() == PointerState.VISIBLE && timer > 0.6f) {
				handPointer.moveToNewLocation(levelGameScreen.getLevel().getTargetBox().x 
						+ levelGameScreen.getLevel().getTargetBox().width * 0.75f, 
						levelGameScreen.getLevel().getTargetBox().y + levelGameScreen.getLevel().getTargetBox().height * 0.7f, 
						0.2f);
				state++;
				reset();
			}
			break;
		case 18:
			if (handPointer.getPointerState() == PointerState.VISIBLE && timer > 0.4f) {
				handPointer.touchCurrentLocation();
				state++;
			}
			break;
		case 19:
			if (handPointer.getPointerState() == PointerState.TOUCHING) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x - 150, 
						handPointer.getCurrentLocation().y - 100, 0.2f);
				state++;
				reset();
			}
			break;
		case 20:
			if (handPointer.getPointerState() == PointerState.TOUCHING && timer > 0.4f) {
				handPointer.releaseTouch();
				state++;
				reset();
			}
			break;
		case 21:
			// After a 1.3 s pause, the pointer is hidden and the toast stopped together. State 22
			// then waits only for the pointer to become INVISIBLE before handing over.
			if (timer > 1.3f) {
				handPointer.setVisible(false);
				toastMessage.stop(0.3f);
				state++;
			}
			break;
		case 22:
			if (handPointer.getPointerState() == PointerState.INVISIBLE) {
				state = 0;
				script++;
				reset();
			}
			break;
		}
		
	}
	
	/**
	 * This method never raises script. Once it reaches state 5, it returns to state 1, so the
	 * tutorial loops between the player's attempts and level resets for as long as update is
	 * called.
	 */
	private void userPlayScript() {
		
		switch (state) {
		case 0:
			// The message is set here and positioned only in state 1. State 5 jumps back to state
			// 1 after changing the text, so each retry shows the new message in the same place.
			inUserPlayScript = true;
			toastMessage.setMessage("Now you try!");
			state++;
			break;
		case 1:
			// Resets the level on every pass through state 1, including after each loss. The toast
			// is placed two toast heights below the sun.
			levelGameScreen.getUiHandler().tutorialResetsLevel();
			toastMessage.setPosition(OrbGame.LOGICAL_WIDTH/2 - toastMessage.getWidth()/2, levelGameScreen.getLevel().getSun().y 
					- toastMessage.getHeight() * 2);
			toastMessage.start(0.3f, false);
			state++;
			break;
		case 2:
			// Player input is enabled only once the toast reports RUNNING, so touches cannot start
			// before the message is showing.
			if (toastMessage.getToastState() == ToastState.RUNNING) {
				levelGameScreen.setTutorialInput(true);
				state++;
			}
			break;
		case 3:
			// The toast is hidden once the level reports RUNNING. State 4 then waits for GAMEOVER.
			if (levelGameScreen.getLevel().getCurrentState() == GameState.RUNNING) {
				toastMessage.stop(0.3f);
				state++;
			}
			break;
		case 4:
			if (levelGameScreen.getLevel().getCurrentState() == GameState.GAMEOVER) {
				// Zeroes the timer so the "Try Again!" pause in state 5 lasts 1.5 s from the loss.
				// Input is turned off again until the next pass through state 2.
				reset();
				state++;
				toastMessage.setMessage("Try Again!");
				levelGameScreen.setTutorialInput(false);
			}
			break;
		case 5:
			if (timer > 1.5f) {
				state = 1;
			}
			break;
		}
		
	}
	
	
	private void lev2script0() {
		
		switch (state) {
		case 0:
			// Places the pointer at the centre of the target box without animation and sets the
			// float multiplier to 1.55 before any message appears.
			timer = 0;
			setHandTargetRelative(0.5f,0.5f);
			levelGameScreen.setFloatMultiplier(1.55f);
			state ++;
			break;
		case 1:
			if (timer > 0.4f) {
				toastMessage.setMessage("Now the orbitals will move!");
				toastMessage.setPosition(OrbGame.LOGICAL_WIDTH/2 - toastMessage.getWidth()/2, 5);
				toastMessage.start(0.3f, false);
				handPointer.setVisible(true);
				state++;
				timer = 0;
			}
			break;
		case 2:
			if ( timer > 2f) {
				moveHandTargetRelative(0.75f, 0.25f, 0.2f);
				state++;
				reset();
			}
			break;
		case 3:
			if (timer > 0.6f) {
				// This touch does not check the pointer's state. It relies on the 0.2 s move from
				// state 2 having ended within the 0.6 s wait.
				handPointer.touchCurrentLocation();
				state++;
			}
			break;
		case 4:
			if (handPointer.getPointerState() == PointerState.TOUCHING) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x - 150, 
						handPointer.getCurrentLocation().y + 150, 0.2f);
				state++;
				reset();
			}
			break;
		case 5:
			if (timer > 0.6f){
				if (handPointer.getPointerState() == PointerState.TOUCHING) {
					handPointer.releaseTouch();
					state++;
					reset();
				}
			}
			break;
		case 6:
			if (timer > 0.4f) {
				if (handPointer.getPointerState() == PointerState.VISIBLE) {
					moveHandTargetRelative(0.8f, 0.45f, 0.2f);
					state++;
					reset();
				}
			}
			break;
		case 7:
			if (timer > 0.6f && handPointer.getPointerState() == PointerState.VISIBLE){
				handPointer.touchCurrentLocation();
				state++;
			}
			break;
		case 8:
			if (handPointer.getPointerState() == PointerState.TOUCHING) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x - 175, 
						handPointer.getCurrentLocation().y - 55, 0.2f);
				state++;
				reset();
			}
			break;
		case 9:
			if (timer > 1f && handPointer.getPointerState() == PointerState.TOUCHING){
				handPointer.releaseTouch();
				state++;
				reset();
			}
			break;
		case 10:
			if (timer > 0.4f) {
				toastMessage.stop(0.3f);
				state++;
			}
			break;
		case 11:
			// Hands over only after the toast is READY, because lev2script1 sets a new message in
			// its first state.
			if (toastMessage.getToastState() == ToastState.READY) {
				state = 0;
				script++;
			}
			break;
		}
		
	}
	
	private void lev2script1() {
		
		switch (state) {
		case 0:
			toastMessage.setMessage("There is a new way to lose...");
			toastMessage.setPosition(OrbGame.LOGICAL_WIDTH/2 - toastMessage.getWidth()/2, 5);
			toastMessage.start(0.3f, false);
			state++;
			break;
		case 1:
			if (toastMessage.getToastState() == ToastState.RUNNING) {
				// The float multiplier is raised to 5 only once the warning toast is RUNNING.
				// State 2 then waits until the level reports GAMEOVER before pointing at the sun.
				levelGameScreen.setFloatMultiplier(5f);
				state++;
			}
			break;
		case 2:
			if (levelGameScreen.getLevel().getCurrentState() == GameState.GAMEOVER) {
				handPointer.moveToNewLocation(levelGameScreen.getLevel().getSun().x - 20, levelGameScreen.getLevel().getSun().y + 30, 0.35f);
				state++;
			}
			break;
		case 3:
			// The toast is stopped only after the pointer reaches the sun. State 4 then waits for
			// both the toast and the pointer before showing the explanation.
			if (handPointer.getPointerState() == PointerState.VISIBLE) {
				toastMessage.stop(0.3f);
				state++;
			}
			break;
		case 4:
			if (toastMessage.getToastState() == ToastState.READY) {
				if (handPointer.getPointerState() == PointerState.VISIBLE) {
					toastMessage.setMessage(" Link-line collision with Sun");
					toastMessage.setPosition(OrbGame.LOGICAL_WIDTH/2 - toastMessage.getWidth()/2, 5);
					toastMessage.start(0.3f, false);
					reset();
					state++;
				}
			}
			break;
		case 5:
			if (timer > 1.5f) {
				// Extends the message text after 1.5 s without restarting the toast.
				toastMessage.setMessage(" Link-line collision with Sun\nGet to outer orbital QUICK!");
				state++;
				reset();
			}
			break;
		case 6:
			if (timer > 1f) {
				toastMessage.stop(0.3f);
				handPointer.setVisible(false);
				// The float multiplier is set back to 1 before userPlayScript resets the level for
				// the player.
				levelGameScreen.setFloatMultiplier(1);
				state++;
			}
			break;
		case 7:
			// Waits for both the pointer to be hidden and the toast to finish before moving on to
			// userPlayScript.
			if ((handPointer.getPointerState() == PointerState.INVISIBLE) &&
					toastMessage.getToastState() == ToastState.READY) {
				state = 0;
				script++;
				reset();
			}
		}	
	}
	
	private void lev3Script0() {
		
		switch (state) {
		
		case 0:
			timer = 0;
			// Places the pointer 200 left of and 90 below the sun. State 2's 3.8 s wait keeps it
			// there while the message is read.
			handPointer.setCurrentLocation(levelGameScreen.getLevel().getSun().x - 200, levelGameScreen.getLevel().getSun().y - 90);
			state++;
			break;
		case 1:
			if (timer > 0.4f) {
				toastMessage.setMessage("You can go through empty\n            orbital spaces.");
				toastMessage.setPosition(OrbGame.LOGICAL_WIDTH/2 - toastMessage.getWidth()/2, 15);
				toastMessage.start(0.3f, false);
				handPointer.setVisible(true);
				state++;
				timer = 0;
			}
			break;
		case 2:
			if (timer > 3.8f) {
				moveHandTargetRelative(0.75f, 0.45f, 0.2f);
				state++;
				reset();
			}
			break;
		case 3:
			if (timer > 0.6f) {
				handPointer.touchCurrentLocation();
				state++;
			}
			break;
		case 4:
			if (handPointer.getPointerState() == PointerState.TOUCHING) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x - 150, 
						handPointer.getCurrentLocation().y, 0.2f);
				state++;
				reset();
			}
			break;
		case 5:
			if (timer > 0.6f){
				if (handPointer.getPointerState() == PointerState.TOUCHING) {
					handPointer.releaseTouch();
					// The toast is stopped on the first release. The demonstration drags that
					// follow run without a message.
					toastMessage.stop(0.3f);
					state++;
					reset();
				}
			}
			break;			
		case 6:
			if (timer > 0.6f) {
				// The second touch starts where the first drag ended. It does not check the
				// pointer's state, relying on the 0.6 s since the release.
				handPointer.touchCurrentLocation();
				state++;
			}
			break;
		case 7:
			if (handPointer.getPointerState() == PointerState.TOUCHING) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x - 150, 
						handPointer.getCurrentLocation().y, 0.2f);
				state++;
				reset();
			}
			break;
		case 8:
			if (timer > 0.6f){
				if (handPointer.getPointerState() == PointerState.TOUCHING) {
					handPointer.releaseTouch();
					state++;
					reset();
				}
			}
			break;
		case 9:
			if (timer > 0.4f) {
				if (handPointer.getPointerState() == PointerState.VISIBLE) {
					moveHandTargetRelative(0.8f, 0.35f, 0.2f);
					state++;
					reset();
				}
			}
			break;
		case 10:
			if (timer > 0.6f) {
				handPointer.touchCurrentLocation();
				state++;
			}
			break;
		case 11:
			if (handPointer.getPointerState() == PointerState.TOUCHING) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x - 150, 
						handPointer.getCurrentLocation().y + 150, 0.2f);
				state++;
				reset();
			}
			break;
		case 12:
			if (timer > 0.6f){
				if (handPointer.getPointerState() == PointerState.TOUCHING) {
					handPointer.releaseTouch();
					state++;
					reset();
				}
			}
			break;
		case 13:
			if (timer > 0.4f) {
				if (handPointer.getPointerState() == PointerState.VISIBLE) {
					moveHandTargetRelative(0.75f, 0.35f, 0.2f);
					state++;
					reset();
				}
			}
			break;
		case 14:
			// This touch waits 0.85 s, longer than the others, and does not check the pointer's
			// state.
			if (timer > 0.85f) {
				handPointer.touchCurrentLocation();
				state++;
			}
			break;
		case 15:
			if (handPointer.getPointerState() == PointerState.TOUCHING) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x - 200, 
						handPointer.getCurrentLocation().y - 75, 0.2f);
				state++;
				reset();
			}
			break;
		case 16:
			if (timer > 0.6f){
				if (handPointer.getPointerState() == PointerState.TOUCHING) {
					handPointer.releaseTouch();
					state++;
					reset();
				}
			}
			break;
		case 17:
			if (timer > 0.4f) {
				if (handPointer.getPointerState() == PointerState.VISIBLE) {
					moveHandTargetRelative(0.75f, 0.35f, 0.2f);
					state++;
					reset();
				}
			}
			break;
		case 18:
			// The literal 0.3 is a double, so the float timer is widened to double for this
			// comparison.
			if (timer > 0.3) {
				handPointer.touchCurrentLocation();
				state++;
			}
			break;
		case 19:
			if (handPointer.getPointerState() == PointerState.TOUCHING) {
				handPointer.moveToNewLocation(handPointer.getCurrentLocation().x - 200, 
						handPointer.getCurrentLocation().y - 75, 0.2f);
				state++;
				reset();
			}
			break;
		case 20:
			if (timer > 0.2f){
				if (handPointer.getPointerState() == PointerState.TOUCHING) {
					handPointer.releaseTouch();
					state++;
					reset();
				}
			}
			break;
		case 21:
			// After a 1.5 s pause, the pointer is hidden. State 22 also requires the toast to be
			// READY; it was stopped back in state 5.
			if (timer > 1.5f) {
				handPointer.setVisible(false);
				state++;
			}
			break;
		case 22:
			if (handPointer.getPointerState() == PointerState.INVISIBLE &&
					toastMessage.getToastState() == ToastState.READY) {
				state = 0;
				script++;
				reset();
			}
		}
	}
	
	/**
	 * Moves hand pointer relative to x,y percentage in the Target Box.
	 * Moves from current location to new location
	 * @param relX - relative percent of width
	 * @param relY - relative percent of height
	 * @param duration - seconds until it reaches destination
	 */
	private void moveHandTargetRelative(float relX, float relY, float duration) {
		// relX and relY are fractions of the box size measured from its x and y corner. For
		// example, a box at x = 100 with width 400 and relX = 0.75 gives 100 + 300 = 400.
		handPointer.moveToNewLocation(levelGameScreen.getLevel().getTargetBox().x + levelGameScreen.getLevel().getTargetBox().width * relX,
				levelGameScreen.getLevel().getTargetBox().y + levelGameScreen.getLevel().getTargetBox().height * relY, duration);
	}
	
	/**
	 * Sets hand pointer position relative to x,y percentage in the Target Box
	 * @param relX - relative percent of width
	 * @param relY - relative percent of height
	 */
	private void setHandTargetRelative(float relX, float relY) {
		// Unlike moveHandTargetRelative, this places the pointer at once, with no animation or
		// duration.
		handPointer.setCurrentLocation(levelGameScreen.getLevel().getTargetBox().x + levelGameScreen.getLevel().getTargetBox().width * relX,
				levelGameScreen.getLevel().getTargetBox().y + levelGameScreen.getLevel().getTargetBox().height * relY);
	}
	
	/**
	 * if true, it's in userplay state
	 * @return true once the user play script has started
	 */
	public boolean isInUserPlayScript() {
		return inUserPlayScript;
	}
	
	/** resets flag palced in it by script */
	public void resetInUserPlayScript() {
		// Only this method clears the flag; the scripts never clear it themselves.
		inUserPlayScript = false;
	}

	
	private void reset() { //resets timer and aceount for input change bool
		// Leaves state and script unchanged, so each caller advances or clears those itself.
		timer = 0;
		inputChangeAccounted = false;
	}
	
	public void dispose() {
		// The batch, toast and pointer were created in the constructor, so this handler releases
		// them here.
		spriteBatch.dispose();
		toastMessage.dispose();
		handPointer.dispose();
	}
	
}
