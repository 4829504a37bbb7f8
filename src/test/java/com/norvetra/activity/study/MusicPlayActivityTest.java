/*
 * Plays an audio lesson from the study tab through MusicPlayActivity, which drives the music
 * service's MusicPlayer. The test checks the play list, previous/next and pause, the four play
 * rules, seeking, detaching on destroy, and headset audio routing. StudyTestSupport logs in and
 * builds the study tab. Each start or resume of a lesson raises that lesson's study count on the
 * server, so the counts also record what was played. Looper idling and TestServer.await let posted
 * and network work finish before each check.
 */
package com.norvetra.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.TestServer;
import com.norvetra.util.audiopaly.MusicPlayer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayActivityTest {

	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		StudyTestSupport.login(server);
	}

	@Test
	public void audioLessonPlaysTheListWithControlsModesAndSeek() throws Exception {
		// Bound before the screen opens, so the test holds the same player the activity drives.
		MusicPlayer player = StudyTestSupport.bindMusicService();
		FragmentActivity tab = StudyTestSupport.showStudyTab(7).get();
		StudyTestSupport.click((ListView) tab.findViewById(R.id.pull_refresh_list), 4);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(MusicPlayActivity.class.getName(), intent.getComponent().getClassName());
		// Tapping row 4 already counts one study of lesson 103 on the server.
		TestServer.await(() -> StudyTestSupport.studyCount(server, 103) == 1);

		ActivityController<MusicPlayActivity> controller = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup();
		MusicPlayActivity activity = controller.get();
		ListView playList = activity.findViewById(R.id.play_list_view);
		// the list holds the tab's two audio lessons, starting at the one tapped
		assertEquals(2, playList.getAdapter().getCount());
		// Position 1 means the tapped lesson is the second of the two audio lessons.
		assertEquals(1, player.getPosition());
		// Progress turns non-negative once the track is prepared, after which the total time can
		// be read.
		TestServer.await(() -> player.getProgress() >= 0);
		// The 12-second track shows as 00:12.
		assertEquals("00:12", ((TextView) activity.findViewById(R.id.totalTimeTextView)).getText().toString());

		activity.findViewById(R.id.pre).performClick();
		assertEquals(0, player.getPosition());
		// Stepping back to lesson 102 counts a study of it.
		TestServer.await(() -> StudyTestSupport.studyCount(server, 102) == 1);
		activity.findViewById(R.id.next).performClick();
		assertEquals(1, player.getPosition());
		// Returning to 103 counts it a second time.
		TestServer.await(() -> player.getProgress() >= 0 && StudyTestSupport.studyCount(server, 103) == 2);

		activity.findViewById(R.id.play).performClick();
		// The first play tap pauses and the second resumes; the resume counts 103 a third time.
		assertFalse(player.getPlayerState());
		activity.findViewById(R.id.play).performClick();
		assertTrue(player.getPlayerState());
		TestServer.await(() -> StudyTestSupport.studyCount(server, 103) == 3);

		int[] rules = { MusicPlayer.LOOP, MusicPlayer.RANDOM, MusicPlayer.REPEAT, MusicPlayer.ORDER };
		int[] toasts = { R.string.play_loop, R.string.play_random, R.string.play_repeat, R.string.play_order };
		// Each tap moves to the next rule and toasts its name: LOOP, RANDOM, REPEAT, then back to
		// ORDER on the fourth tap.
		for (int i = 0; i < rules.length; i++) {
			activity.findViewById(R.id.changeRule).performClick();
			assertEquals(rules[i], player.getRule());
			assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}

		// the seek bar is a percentage of the track: half of 12 s
		SeekBar seekBar = activity.findViewById(R.id.playSeekBar);
		seekBar.setProgress(50);
		// Only the release callback is invoked, so the seek happens on letting go of the bar. 50
		// percent of the 12000 ms track is 6000 ms, allowed 300 ms either way.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6000, player.getProgress(), 300);

		// a destroyed screen no longer follows the player
		controller.pause().stop().destroy();
		// After destroy, a value set by hand stays at 0 through 1.5 s of main-looper time, so
		// nothing writes the player's position back.
		seekBar.setProgress(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(0, seekBar.getProgress());

		// with a headset the music goes to call-style routing; stopping it gives the normal mode back,
		// and a plug while nothing plays leaves it so
		Application app = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// A state of 1 means a headset was plugged in while music plays.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		app.sendBroadcast(new Intent("norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST"));
		shadowOf(Looper.getMainLooper()).idle();
		// Stopping and clearing the play list puts the mode back to normal.
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();
		// A plug while nothing plays leaves the mode normal.
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		// Unplugs again, so the headset ends the test unplugged; nothing is asserted on it.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
