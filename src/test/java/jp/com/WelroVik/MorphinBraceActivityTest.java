/*
 * Drives MorphinBraceActivity under Robolectric and checks the pictures, dialogs and sounds each
 * button press produces. setUp makes every media source last SOUND_MS and, 1 ms into playback,
 * records the sound's resource name in played and its player in players, so tests assert the order
 * of sounds by name. idle advances the main looper's clock so sounds finish and their completion
 * work runs. Each test starts from a fresh activity on the first mode, and turnRight steps forward
 * that many modes.
 */
package jp.com.WelroVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MorphinBraceActivityTest {
	/** Every sound lasts this long (ms). */
	private static final int SOUND_MS = 100;

	/**
	 * Resource names of started sounds in start order; tests clear it to look at one press at a
	 * time.
	 */
	private final List<String> played = new ArrayList<>();
	/**
	 * Latest player for each sound name, kept so a test can check that player's state after later
	 * presses.
	 */
	private final Map<String, MediaPlayer> players = new HashMap<>();
	/**
	 * Uptime of the last recorded start; -1 until any sound starts.
	 */
	private long lastStart = -1;
	private ActivityController<MorphinBraceActivity> controller;
	private MorphinBraceActivity activity;

	@Before
	public void setUp() {
		// The host's part: tell the media player how long each sound is, and note each start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			MediaInfo info = new MediaInfo(SOUND_MS, 0);
			info.scheduleEventAtOffset(1, (mp, shadow) -> {
				// A dialog shown inside a sound's callback can make the host run this event twice.
				if (players.put(name(shadow.getSourceResId()), mp) != mp || lastStart != SystemClock.uptimeMillis()) {
					// A start is skipped only when the same player for this name already started
					// at this same uptime; a new player or a later start both count.
					played.add(name(shadow.getSourceResId()));
				}
				// Updated even for a skipped run, so the next check compares against the latest
				// start.
				lastStart = SystemClock.uptimeMillis();
			});
			return info;
		});
		// The provider is set before the activity is built, so every player the activity creates
		// gets these durations and events.
		controller = Robolectric.buildActivity(MorphinBraceActivity.class).setup();
		activity = controller.get();
	}

	private String name(int resId) {
		return activity.getResources().getResourceEntryName(resId);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Returns the resource id the drawable was made from, for comparison with R.drawable
	 * constants.
	 */
	private static int shown(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Expects the dialog's content view to hold the picture as its first child.
	 */
	private static int dialogPicture() {
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		return shown((ImageView) content.getChildAt(0));
	}

	private static boolean dialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	private int menu() {
		return shown(activity.findViewById(R.id.select_menu));
	}

	private int dial() {
		return shown(activity.findViewById(R.id.morphinbrace));
	}

	private void turnRight(int times) {
		for (int i = 0; i < times; i++) click(R.id.p205);
	}

	/**
	 * The voice a test expects is named after this index plus one; for example second 37 with 15
	 * kinds gives 7, so "call_8".
	 */
	private static int second(int kinds) {
		return Calendar.getInstance().get(Calendar.SECOND) % kinds;
	}

	/** After the click: the mode sound, then the voice of the second read before or after the push. */
	private void assertModeThenVoice(String mode, String voice, int before, int after) {
		// Index 0 is the push sound and is not checked by name.
		assertEquals(3, played.size());
		assertEquals(mode, played.get(1));
		String picked = played.get(2);
		// The second can tick during the push, so either reading passes; before 14 and after 0
		// with 15 kinds allows call_15 or call_1.
		assertTrue(picked, picked.equals(voice + (before + 1)) || picked.equals(voice + (after + 1)));
	}

	@Test
	public void startsOnFirstModeAndDial() {
		assertEquals(R.drawable.menu1, menu());
		assertEquals(R.drawable.morphinbrace, dial());
	}

	@Test
	public void dialStepsThroughModesAndWrapsBothWays() throws Exception {
		java.lang.reflect.Field sp = MorphinBraceActivity.class.getDeclaredField("sp");
		sp.setAccessible(true);
		// Stepping back from mode 1 wraps to mode 6; the dial click sound goes through the private
		// SoundPool sp, read by reflection.
		click(R.id.p202);
		assertTrue(shadowOf((SoundPool) sp.get(activity)).wasResourcePlayed(R.raw.dial));
		assertEquals(R.drawable.menu6, menu());
		assertEquals(R.drawable.morphinbrace4, dial());
		// Stepping forward from mode 6 wraps to mode 1.
		click(R.id.p205);
		assertEquals(R.drawable.menu1, menu());
		assertEquals(R.drawable.morphinbrace, dial());
		turnRight(3);
		assertEquals(R.drawable.menu4, menu());
		assertEquals(R.drawable.morphinbrace4, dial());
	}

	@Test
	public void nameModeShowsPictureUntilItsSoundEnds() {
		click(R.id.p203);
		assertTrue(dialogShowing());
		assertEquals(R.drawable.gobusters, dialogPicture());
		idle(1000);
		assertEquals(List.of("button_push1", "gobusters"), played);
		assertFalse(dialogShowing());
	}

	@Test
	public void callModePlaysTheVoiceOfTheSecond() {
		turnRight(1);
		int before = second(15);
		// This mode is triggered by p204, not p203.
		click(R.id.p204);
		idle(1000);
		assertModeThenVoice("call_mode", "call_", before, second(15));
		assertTrue(name(dialogPicture()).startsWith("call_0"));
		assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
		assertFalse(dialogShowing());
		MediaPlayer voice = players.get(played.get(2));
		// A second press must release the earlier voice's player.
		click(R.id.p204);
		idle(1000);
		assertEquals(State.END, shadowOf(voice).getState());
		// The dial still turns after the call finishes.
		turnRight(1);
		assertEquals(R.drawable.menu3, menu());
	}

	@Test
	public void driveModeShowsEachAnimalWithItsOwnPictureCounter() {
		turnRight(2);
		int[] pictures = {R.drawable.ride_cb01cheetah, R.drawable.ride_gt02gorilla, R.drawable.ride_rh03rabbit,
				R.drawable.ride_01};
		String[] sounds = {"drive_cheetah", "drive_gorilla", "drive_rabbit", "drive_cheetah"};
		for (int i = 0; i < pictures.length; i++) {
			played.clear();
			click(R.id.p203);
			// Past one sound length the dialog is still open.
			idle(150);
			assertTrue(dialogShowing());
			assertEquals(pictures[i], dialogPicture());
			idle(1000);
			assertEquals(List.of("button_push1", sounds[i]), played);
			assertFalse(dialogShowing());
			if (i > 0) assertEquals(State.END, shadowOf(players.get(sounds[i - 1])).getState());
		}
	}

	@Test
	public void analyzeModePlaysItsSound() {
		turnRight(3);
		click(R.id.p203);
		idle(1000);
		assertEquals(List.of("button_push1", "analyze_mode"), played);
	}

	@Test
	public void finishingMoveModeAlternatesItsPictures() {
		turnRight(4);
		int[] pictures = {R.drawable.waza_01, R.drawable.waza_02, R.drawable.waza_01};
		for (int picture : pictures) {
			played.clear();
			click(R.id.p203);
			// Checked right after the click, before any idling.
			assertEquals(picture, dialogPicture());
			idle(1000);
			assertEquals(List.of("button_push1", "waza_mode"), played);
			assertFalse(dialogShowing());
		}
	}

	@Test
	public void specialModeIsBusyUntilTheVoiceOfTheSecondEnds() {
		turnRight(5);
		int before = second(7);
		click(R.id.p203);
		// The voice is still running here, so the next two clicks must be ignored.
		idle(250);
		int after = second(7);
		click(R.id.p205);
		click(R.id.p206);
		assertEquals(R.drawable.menu6, menu());
		idle(1000);
		assertModeThenVoice("special_mode", "special_", before, after);
		assertFalse(dialogShowing());
		MediaPlayer voice = players.get(played.get(2));
		// Pressing again releases the previous voice, and afterwards the dial wraps from mode 6 to
		// mode 1.
		click(R.id.p203);
		idle(1000);
		assertEquals(State.END, shadowOf(voice).getState());
		click(R.id.p205);
		assertEquals(R.drawable.menu1, menu());
	}

	@Test
	public void changeMorphsBlocksTheBraceAndUnmorphs() {
		// p206 morphs: a picture dialog, the morph sound, then a looping waiting sound.
		click(R.id.p206);
		assertEquals(R.drawable.lets_morphin, dialogPicture());
		idle(1000);
		assertEquals("mophin_time", played.get(0));
		assertEquals("waiting", played.get(1));
		assertTrue(players.get("waiting").isLooping());
		assertFalse(dialogShowing());
		played.clear();
		// While morphed, dial and push presses do nothing.
		click(R.id.p205);
		click(R.id.p203);
		idle(1000);
		assertEquals(R.drawable.menu1, menu());
		assertFalse(played.contains("button_push1"));

		click(R.id.p206);
		// Unmorphing stops the waiting player without releasing it.
		assertEquals(State.STOPPED, shadowOf(players.get("waiting")).getState());
		assertEquals(R.drawable.lets_morphin3, dialogPicture());
		idle(1000);
		assertTrue(played.contains("change"));
		assertFalse(dialogShowing());
		click(R.id.p205);
		assertEquals(R.drawable.menu2, menu());
	}

	@Test
	public void leavingTheScreenReleasesItsSoundsAndReturningKeepsTheBraceWorking() {
		// Leaving mid-sound closes the dialog, and the next p206 press still reaches the waiting
		// sound.
		click(R.id.p206);
		idle(SOUND_MS / 2);
		controller.pause().stop().restart().resume();
		assertFalse(dialogShowing());
		click(R.id.p206);
		idle(1000);
		MediaPlayer waiting = players.get("waiting");
		controller.pause().stop();
		// Stopping the screen releases the looping player.
		assertEquals(State.END, shadowOf(waiting).getState());
		controller.restart().resume();
		played.clear();
		idle(SOUND_MS / 2);
		// Returning while morphed starts the waiting sound again within half a sound length.
		assertEquals(List.of("waiting"), played);
		click(R.id.p206);
		idle(1000);
		click(R.id.p203);
		idle(1000);
		assertEquals(List.of("waiting", "change", "button_push1", "gobusters"), played);
		// Destroying the screen releases the last sound's player.
		controller.pause().stop().destroy();
		assertEquals(State.END, shadowOf(players.get("gobusters")).getState());
	}
}
