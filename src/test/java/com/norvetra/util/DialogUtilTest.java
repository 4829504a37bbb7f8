package com.norvetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

	@Test
	public void sureAndCancelCloseTheDialogAndReportWhichWasChosen() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		final List<String> calls = new ArrayList<String>();
		DialogUtil.AlertDialogListener listener = new DialogUtil.AlertDialogListener() {
			public void onSureClick() {
				calls.add("sure");
			}

			public void onClearClick() {
				calls.add("cancel");
			}
		};

		DialogUtil.showSureDialog(activity, "Delete?", listener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_sure_btn).performClick();
		assertFalse(dialog.isShowing());

		DialogUtil.showSureDialog(activity, "Delete?", listener);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick();

		assertEquals("[sure, cancel]", calls.toString());
	}

	@Test
	public void aListDialogReportsThePickedPosition() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		final int[] picked = { -1 };
		DialogUtil.showListDialog(activity, "", new String[] { "Copy", "Delete" }, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				picked[0] = position;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView listView = (ListView) dialog.findViewById(R.id.dialog_list_view);
		assertEquals(View.GONE, dialog.findViewById(R.id.item_title_view).getVisibility());

		listView.performItemClick(null, 1, 1);

		assertEquals(1, picked[0]);
		assertFalse(dialog.isShowing());
	}
}
