/*
 * Runs the crop screen on a generated 400 by 200 picture in square mode and in free mode. The clip
 * layout holds the picture view first and the frame view second. Calling clip on the picture view
 * returns the framed region. Pressing the top bar's right button writes a non-empty result file
 * and returns its path with RESULT_OK.
 */
package com.norvetra.util.clip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.ihimee.chs.R;
import com.norvetra.base.BasePath;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipActivityTest {

	/** Crops a wide picture; returns what lies under the frame, after checking the screen's result. */
	private static Bitmap crop(boolean square) throws Exception {
		File image = new File(BasePath.CACHE_PATH, "wide.png");
		image.getParentFile().mkdirs();
		// A blank wide picture is enough, because only sizes and shapes are checked, not pixels.
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", image);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipActivity.class);
		intent.putExtra("imagePath", image.getPath());
		intent.putExtra("clip_type_square", square);
		Activity activity = Robolectric.buildActivity(ClipActivity.class, intent).setup().get();
		// Advancing the main looper by 100 ms lets work posted during setup run before the views
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// the picture, then the frame over it
		ViewGroup clipLayout = (ViewGroup) activity.findViewById(R.id.clip_layout);
		assertEquals(square, clipLayout.getChildAt(0) instanceof SquareImageView);
		assertEquals(square, clipLayout.getChildAt(1) instanceof SquareClipView);
		// The crop is taken before confirming, because the confirm button ends the screen.
		Bitmap clipped = ((ClipImageView) clipLayout.getChildAt(0)).clip();

		activity.findViewById(R.id.topbar_right_text_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String path = shadowOf(activity).getResultIntent().getStringExtra("resultImagePath");
		assertTrue(new File(path).length() > 0);
		return clipped;
	}

	@Test
	public void theSquareCropIsSquareAndTheFreeCropIsTheFreeFrame() throws Exception {
		Bitmap square = crop(true);
		assertTrue(square.getWidth() > 0);
		// The square frame gives a crop whose width equals its height.
		assertEquals(square.getWidth(), square.getHeight());
		Bitmap free = crop(false);
		// On the 2:1 picture, the free frame gives a crop that is not square.
		assertTrue(free.getWidth() > 0 && free.getWidth() != free.getHeight());
	}
}
