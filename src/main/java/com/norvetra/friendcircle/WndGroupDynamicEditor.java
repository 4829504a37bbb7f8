/*
 * Lets the user pick up to MAX_IMAGE pictures for a post, shows them in a grid followed by an add
 * cell, and turns them into an image-typed DynamicItem. onCreate inflates the image layout,
 * restores the chosen paths from saved state, wires the grid clicks, then builds the grid. Each
 * change to imagePaths (a picker result or a confirmed delete) is followed by refreshGrid, so the
 * grid's list stays in step with the paths. getDynamicItem reads each file's pixel size into a
 * BaseImage when the post is made.
 */
package com.norvetra.friendcircle;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.friendcircle.model.DynamicImageAdapter;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.imageselect.SelectType;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * Editor for an image and text post, built on the text editor the same way as the video editor.
 * Up to MAX_IMAGE pictures; the "+" cell of the grid opens the picker.
 */
public class WndGroupDynamicEditor extends WndGroupDynamicTextEditor {

	/**
	 * Request code for the picker; onActivityResult only takes results tagged with it.
	 */
	private static final int SELECT_IMAGE = 12;
	/**
	 * One limit drives three places: whether the add cell is shown, how many pictures the picker
	 * may return, and how many results are kept.
	 */
	private static final int MAX_IMAGE = 9;
	/**
	 * Sentinel entry in gridItems that marks the add cell; clicks compare against it with equals.
	 */
	private static final String ADD_ITEM = "+";

	/**
	 * The chosen local file paths, in the order added; this list, not gridItems, is what gets
	 * saved, posted and counted.
	 */
	private ArrayList<String> imagePaths;
	/**
	 * refreshGrid refills this list in place and then notifies the adapter it was passed to.
	 */
	private ArrayList<String> gridItems = new ArrayList<String>();
	private DynamicImageAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewStub stub = (ViewStub) findViewById(R.id.image_create_layout);
		// Must run before the findViewById for the grid below, because the grid lives in the
		// inflated layout.
		stub.inflate();

		imagePaths = new ArrayList<String>();
		if (savedInstanceState != null) {
			// Replaces the empty list with the paths kept by onSaveInstanceState, so a recreated
			// screen keeps its pictures.
			imagePaths = savedInstanceState.getStringArrayList("imagePaths");
		}

		GridView gridView = (GridView) findViewById(R.id.image_gridview);
		imageAdapter = new DynamicImageAdapter(gridItems);
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The add cell is always last, so every other position is a chosen picture.
				if (ADD_ITEM.equals(gridItems.get(position))) {
					selectImage();
				} else {
					deleteImage(position);
				}
			}
		});
		// With no pictures chosen, the grid starts with only the add cell.
		refreshGrid();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("imagePaths", imagePaths);
	}

	/**
	 * The grid shows the chosen pictures, then the "+" cell while fewer than MAX_IMAGE are chosen.
	 */
	private void refreshGrid() {
		gridItems.clear();
		gridItems.addAll(imagePaths);
		// For example, 3 paths give 4 cells with the add cell last; 9 paths give 9 cells and no
		// add cell.
		if (imagePaths.size() < MAX_IMAGE) {
			gridItems.add(ADD_ITEM);
		}
		imageAdapter.notifyDataSetChanged();
	}

	private void selectImage() {
		Intent intent = new Intent(this, SelectPhotoActivity.class);
		intent.putExtra(SelectPhotoActivity.SELECT_TYPE, SelectType.IMAGE.value);
		// Asks only for the remaining room, e.g. 9 - 3 = 6 when three pictures are already chosen.
		intent.putExtra(SelectPhotoActivity.MAX_NUMBER, MAX_IMAGE - imagePaths.size());
		startActivityForResult(intent, SELECT_IMAGE);
	}

	private void deleteImage(final int position) {
		DialogUtil.showSimpleDialog(this, getString(R.string.delete), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Grid positions before the add cell follow imagePaths in the same order, so the
				// grid position is also the index into imagePaths.
				imagePaths.remove(position);
				refreshGrid();
			}
		});
	}

	@Override
	protected DynamicItem getDynamicItem() {
		// Returning null makes createDynamic stop without posting.
		if (imagePaths.size() == 0) {
			Helper.toast(this, getString(R.string.jx_context_empty));
			return null;
		}
		// Builds one BaseImage per chosen path, keeping the chosen order.
		ArrayList<BaseImage> images = new ArrayList<BaseImage>();
		for (String path : imagePaths) {
			// Only the bounds are decoded; the sizes shape a single picture in the feed.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			BaseImage image = new BaseImage();
			// The local path is what VideoUploadService scales and uploads.
			image.setBigImage(path);
			image.setWidth(options.outWidth);
			image.setHeight(options.outHeight);
			images.add(image);
		}
		DynamicItem dynamic = new DynamicItem();
		dynamic.setType(DynamicType.IMAGE.value);
		dynamic.setImagesURL(images);
		return dynamic;
	}

	@Override
	protected boolean giveUpContext() {
		// The screen counts as having unsaved input if the text editor reports some or any picture
		// is chosen.
		return super.giveUpContext() || imagePaths.size() > 0;
	}

	@Override
	protected DynamicType getDynamicType() {
		return DynamicType.IMAGE;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK) {
			ArrayList<FileItem> list = data.getParcelableArrayListExtra(SelectPhotoActivity.SELECT_IMAGES);
			// The picker may return more than fits; items past MAX_IMAGE are dropped and the rest
			// are kept in the order returned.
			for (FileItem item : list) {
				if (imagePaths.size() < MAX_IMAGE) {
					imagePaths.add(item.getPath());
				}
			}
			refreshGrid();
		}
	}
}
