/*
 * Tests track order in the music player under its play rules, and pausing audio that is still
 * preparing. setUp gives every media source a twelve-second duration through Robolectric's media
 * shadow. It loads three items with ids 0 to 2 and records each onPlay id and each onCompletion
 * call.
 */
package com.norvetra.util.audiopaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ihimee.chs.MusicItem;
import com.norvetra.activity.study.model.StudyItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

	private MusicPlayer player;
	private final List<String> played = new ArrayList<String>();
	private int completions;

	@Before
	public void setUp() {
		// Without a media info provider the shadow player cannot prepare a source, so every URL
		// gets a 12000 ms duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
		player = new MusicPlayer();
		List<MusicItem> list = new ArrayList<MusicItem>();
		for (int i = 0; i < 3; i++) {
			StudyItem item = new StudyItem();
			item.setId(String.valueOf(i));
			item.setUrlPath("http://host/song" + i + ".mp3");
			list.add(item);
		}
		player.resetMediaPlayer(list);
		player.addMusicPlayCallBack(new MusicPlayerCallBack() {
			@Override
			public void onPlay(MusicItem musicItem) {
				played.add(musicItem.getId());
			}

			@Override
			public void onCompletion() {
				completions++;
			}
		});
	}

	@Test
	public void orderStopsAtTheEndsAndFinishesAfterTheLastTrack() {
		// In the default order, last at track 0 stays at 0 and next at track 2 stays at 2; both
		// still report the track to onPlay.
		player.last();
		assertEquals(0, player.getPosition());
		player.setPosition(2);
		player.next();
		assertEquals(2, player.getPosition());
		// Completing the last track returns to position 0, fires onCompletion once and leaves the
		// player stopped.
		player.onCompletion(null);
		assertEquals(0, player.getPosition());
		assertEquals(1, completions);
		assertFalse(player.getPlayerState());
		assertEquals("[0, 2, 2]", played.toString());
	}

	@Test
	public void aPauseWhileTheVoiceOrSongPreparesHoldsItUntilPlay() {
		// A pause that comes before the source is prepared is held. After the looper runs
		// preparation, both players are still paused, and the next play starts them.
		AudioPlayer voice = new AudioPlayer();
		voice.setAudioPath("http://host/voice.amr");
		voice.play();
		voice.pause();
		SongPlayer song = SongPlayer.getInstance();
		song.setAudioPath("http://host/book.mp3");
		song.play();
		song.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(voice.getPlayerState());
		assertFalse(song.getPlayerState());
		voice.play();
		song.play();
		assertTrue(voice.getPlayerState() && song.getPlayerState());
		// SongPlayer is a singleton, so it is stopped to leave no playing state behind.
		song.stop();
	}

	@Test
	public void loopWrapsRepeatKeepsTheTrackAndRandomStaysInTheList() {
		player.setRule(MusicPlayer.LOOP);
		// Under LOOP, last from track 0 wraps to track 2, and completing it wraps to track 0 and
		// keeps playing.
		player.last();
		assertEquals(2, player.getPosition());
		player.onCompletion(null);
		assertEquals(0, player.getPosition());
		assertTrue(player.getPlayerState());

		player.setRule(MusicPlayer.REPEAT);
		player.setPosition(1);
		player.next();
		// Under REPEAT, completion stays on track 1 and does not call onCompletion, so the count
		// is still zero.
		player.onCompletion(null);
		assertEquals(1, player.getPosition());
		assertEquals(0, completions);

		player.setRule(MusicPlayer.RANDOM);
		// RANDOM picks are not predictable, so ten next calls only check that the position stays
		// within the three tracks.
		for (int i = 0; i < 10; i++) {
			player.next();
			assertTrue(player.getPosition() >= 0 && player.getPosition() < 3);
		}
	}
}
