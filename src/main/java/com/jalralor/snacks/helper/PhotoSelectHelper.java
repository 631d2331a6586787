/*
 * Starts gallery picking, a multi-pick activity or the camera from an Activity, and turns the
 * result into a list of Uris for a Callback. Each start method launches with its own request code,
 * and the host Activity must pass its onActivityResult here so the matching branch runs. For the
 * camera, the output path is kept both in a field and in SharedPreferences, so it can still be
 * read if this helper is recreated before the result arrives.
 */
package com.jalralor.snacks.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalralor.skel.app.App;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoSelectHelper
{
	private static final int REQUEST_SELECT_MULTI_PHOTO = 0xc8;// 200
	private static final int REQUEST_SELECT_SINGLE_PHOTO = 0x12c;// 300
	private static final int REQUEST_TAKE_PHOTO = 0x64; // 100
	private static final String PREFS_NAME = "photo_select_helper";
	private static final String KEY_PHOTO_PATH = "current_photo_path";
	private Activity mActivity;
	private String mCurrentPhotoPath;
	private Callback mCallback;

	public interface Callback
	{
		void onPhotoSelected(List<Uri> uriList);
	}

	public PhotoSelectHelper(Activity activity, Callback callback)
	{
		mActivity = activity;
		mCallback = callback;
	}

	public void selectPhoto()
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		mActivity.startActivityForResult(intent, REQUEST_SELECT_SINGLE_PHOTO);
	}

	public void selectMultiPhoto()
	{
		// This is a custom action, so if no installed app handles it, startActivityForResult
		// throws ActivityNotFoundException.
		Intent intent = new Intent("luminous.ACTION_PICK");
		mActivity.startActivityForResult(intent, REQUEST_SELECT_MULTI_PHOTO);
	}

	public void takePhoto()
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		PackageManager pm = App.get().getPackageManager();
		if (pm != null)
		{
			// If there is no package manager or no camera app, or the file cannot be created,
			// nothing is launched and no callback fires.
			if (takePictureIntent.resolveActivity(pm) != null)
			{
				File photoFile = null;
				try
				{
					photoFile = createImageFile();
				} catch (IOException ex)
				{
					// Error occurred while creating the File
				}
				// Continue only if the File was successfully created
				if (photoFile != null)
				{
					takePictureIntent.putExtra("orientation", 90);
					// EXTRA_OUTPUT makes the camera write the full image to this file, so the
					// result Intent may carry no data and onActivityResult reads the saved path
					// instead.
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					mActivity.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
				}
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results, and any result when no callback is set, are ignored for every request
		// code.
		if (resultCode == Activity.RESULT_OK && mCallback != null)
		{
			List<Uri> result = new ArrayList<Uri>();

			if (requestCode == REQUEST_TAKE_PHOTO)
			{
				// Falls back to the saved path if the field was lost; if neither has a path, the
				// callback is not called.
				if (mCurrentPhotoPath == null)
					mCurrentPhotoPath = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_PHOTO_PATH, null);
				if (mCurrentPhotoPath == null) return;
				result.add(Uri.fromFile(new File(mCurrentPhotoPath)));
				mCallback.onPhotoSelected(result);
			} else if (requestCode == REQUEST_SELECT_MULTI_PHOTO)
			{
				// Only the single_path extra is read, so this branch yields one Uri.
				String[] arrayPaths = {data.getStringExtra("single_path")};
				for (String str : arrayPaths)
				{
					result.add(Uri.fromFile(new File(str)));
				}
				mCallback.onPhotoSelected(result);
			} else if (requestCode == REQUEST_SELECT_SINGLE_PHOTO)
			{
				Uri uri = data.getData();
				// If there is no data Uri, the callback still runs, with an empty list.
				if (uri != null) result.add(uri);
				mCallback.onPhotoSelected(result);
			}
		}
	}

	private File createImageFile() throws IOException
	{
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		// Saves into the shared public Pictures folder, creating it if it does not exist.
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!storageDir.exists()) storageDir.mkdirs();
		// createTempFile adds a unique random part between prefix and suffix, so two photos taken
		// in the same second do not collide.
		File image = File.createTempFile(imageFileName, ".jpg", storageDir);

		mCurrentPhotoPath = image.getAbsolutePath();
		// apply writes in the background; the path is stored before the camera starts so
		// onActivityResult can restore it.
		mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_PHOTO_PATH, mCurrentPhotoPath).apply();
		return image;
	}
}
