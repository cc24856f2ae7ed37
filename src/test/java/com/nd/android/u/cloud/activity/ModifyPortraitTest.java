/*
 * Runs the change-picture job end to end: log in as zhangwei and load his details, write a JPEG to
 * mounted external storage, answer the gallery and crop requests, and confirm. The picture must
 * upload, the success toast must show, and the screen must close.
 */
package com.nd.android.u.cloud.activity;

import static com.nd.android.u.cloud.StartProgram.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.nd.android.u.cloud.ContactsSyncTest;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.oap.sass.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 修改头像：从相册选一张照片，裁剪后确定，头像传到服务器 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPortraitTest {

	@Test
	public void pickedAndCroppedPictureIsUploaded() throws Exception {
		// Loading the logged-in user's details first gives the upload a current user to send the
		// picture for.
		LoginManager.getMyInformation(ContactsSyncTest.logIn("zhangwei").getOapUid());
		// External storage is marked mounted, so both the picture file here and the screen's own
		// file access work.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = new File(Environment.getExternalStorageDirectory(), "照片.jpg");
		try (FileOutputStream jpg = new FileOutputStream(picture)) {
			Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		}
		ModifyPortraitActivity screen = Robolectric.buildActivity(ModifyPortraitActivity.class).setup().get();
		screen.findViewById(R.id.take_picture).performClick();
		// the gallery answers with the picture, the crop with a square of the size asked
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// Answers the gallery pick with the file's URI. This makes the screen start its crop
		// request next.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		// Reads the crop size the screen asked for (0 if the extra is missing), so the returned
		// square matches it.
		int size = crop.getIntExtra("outputX", 0);
		// A cropped result comes back as a Bitmap in the data extra.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)));

		screen.findViewById(R.id.modify_portrait_comfirm).performClick();
		// The upload runs in the background; the toast appears only when it finishes.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(screen.getString(R.string.header_pic_upload_success), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}
}
