/*
 * Exercises the personal info screen MySelfActivity. The first test changes the avatar through a
 * pick-then-crop chain of activities; the second changes the birthday through a three-wheel date
 * dialog. Robolectric records started activities but does not run them, so the test plays each
 * child activity's part by feeding results back with receiveResult, using stub images copied into
 * temp files. Outcomes are confirmed on the server's user record, the application's person, the
 * login cache and the me tab that is still open.
 */
package com.norvetra.activity.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.ihimee.chs.R;
import com.norvetra.LoggedIn;
import com.norvetra.MainActivity;
import com.norvetra.MyApplication;
import com.norvetra.TestServer;
import com.norvetra.login.database.LoginCache;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MySelfActivityTest {

	/**
	 * Kept so the test can read the user record the server holds after the app's upload or update.
	 */
	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		// Only MainActivity instances opened through MeTab.open are destroyed here; the birthday
		// test opens none.
		MeTab.closeAll();
	}

	@Test
	public void aPickedAndCroppedAvatarIsUploadedAndShownOnTheTab() throws Exception {
		MyApplication application = LoggedIn.as("parent1");
		MainActivity main = MeTab.open();
		View me = MeTab.meView(main);
		// Tapping the header photo area on the me tab starts MySelfActivity, which is then built
		// from that recorded intent.
		me.findViewById(R.id.me_photo_layout).performClick();
		MySelfActivity self = Robolectric.buildActivity(MySelfActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		self.findViewById(R.id.self_upload_photo).performClick();
		Intent select = shadowOf(self).getNextStartedActivityForResult().intent;
		assertEquals(SelectPhotoActivity.class.getName(), select.getComponent().getClassName());
		// MaxNumber 1 limits the photo picker to a single image.
		assertEquals(1, select.getIntExtra("MaxNumber", 0));
		// createTempFile already makes an empty file, so the copy needs REPLACE_EXISTING to
		// overwrite it with the stub image.
		File picked = File.createTempFile("picked", ".png");
		Files.copy(Paths.get("stubs/server/media/album_photo1.png"), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
		FileItem item = new FileItem();
		item.setPath(picked.getPath());
		ArrayList<FileItem> items = new ArrayList<FileItem>();
		items.add(item);
		// The picker's answer is a one-item FileItem list under select_images; receiving it is
		// what starts the crop step.
		shadowOf(self).receiveResult(select, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_images", items));

		Intent clip = shadowOf(self).getNextStartedActivityForResult().intent;
		assertEquals(ClipActivity.class.getName(), clip.getComponent().getClassName());
		// The avatar crop is asked for as a square.
		assertTrue(clip.getBooleanExtra("clip_type_square", false));
		File cropped = File.createTempFile("cropped", ".png");
		// The cropped file holds a different stub image than the picked one. The later byte
		// comparison therefore proves that the cropped image, not the picked one, was uploaded.
		Files.copy(Paths.get("stubs/server/media/album_photo2.png"), cropped.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(self).receiveResult(clip, Activity.RESULT_OK, new Intent().putExtra("resultImagePath", cropped.getPath()));

		String oldAvatar = "http://api.learning-service.example/api/media/avatar_parent1.png";
		// The upload runs off the main thread, so the test waits until the person's avatar differs
		// from the seeded one.
		TestServer.await(() -> !application.getPerson().getAvatar().equals(oldAvatar));
		String avatar = MeTab.user(server, "parent1").get("Avatar").getAsString();
		assertEquals(avatar, application.getPerson().getAvatar());
		// The bytes served at the new avatar URL must equal the cropped file exactly.
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), new URL(avatar).openStream().readAllBytes());
		LoginCache cache = new LoginCache(application);
		// The last login user in the cache carries the new avatar too, not only the in-memory
		// person.
		assertEquals(avatar, cache.getLastLoginUser().getAvatar());
		cache.close();
		assertEquals(self.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
		// The me tab, still open behind the screen, must switch its photo to the new avatar.
		TestServer.await(() -> MeTab.shows((ImageView) me.findViewById(R.id.my_photo_image), avatar));
	}

	@Test
	public void aBirthdayChosenOnTheWheelsIsSent() throws Exception {
		LoggedIn.as("parent1");
		// Built directly, without the me tab; only the login is needed.
		MySelfActivity self = Robolectric.buildActivity(MySelfActivity.class).setup().get();
		View birthday = self.findViewById(R.id.self_birthday_view);
		// The seeded birthday shows on the row as year-month-day.
		assertEquals("1988-07-21", MeTab.rightText(birthday));

		birthday.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		NumberPicker year = (NumberPicker) dialog.findViewById(R.id.year);
		NumberPicker month = (NumberPicker) dialog.findViewById(R.id.month);
		NumberPicker day = (NumberPicker) dialog.findViewById(R.id.day);
		assertEquals(1988, year.getValue());
		// The wheels start at the stored date; July shows as 7, so the month wheel counts from 1.
		assertEquals(7, month.getValue());
		assertEquals(21, day.getValue());
		year.setValue(2019);
		month.setValue(3);
		// With month 3 and day 5 the row must read 2019-03-05, so single digits are zero-padded.
		day.setValue(5);
		dialog.findViewById(R.id.sure_btn).performClick();

		// The row changes only after the server answers, so the test waits for it before checking
		// the stored Birthday.
		TestServer.await(() -> "2019-03-05".equals(MeTab.rightText(birthday)));
		assertEquals("2019-03-05", MeTab.user(server, "parent1").get("Birthday").getAsString());
	}
}
