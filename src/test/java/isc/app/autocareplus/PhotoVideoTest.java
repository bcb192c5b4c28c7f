/*
 * Tests the claim screen's photo and video paths end to end. It covers the gallery saving a camera
 * result into the claim's folder and its grid showing it, the recorder copying a returned clip or
 * finishing empty on cancel, and the dialog that plays or deletes an existing clip. Each test
 * opens ClaimActivity on claim 12 after adding its row, so files land in the iscData folder for
 * 12.
 */
package isc.app.autocareplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PhotoVideoTest extends AppTestSupport {

	private ClaimActivity claim() {
		tables();
		db().execSQL("INSERT INTO mm_data VALUES('12','01/12/2026','F-12','KA01','CLM','Garage','Sedan','Anil','Alpha','0','98')");
		return start(ClaimActivity.class, new Intent().putExtra("refId", "12").putExtra("userId", "surveyor1")
				.putExtra("comp_id", "7").putExtra("location_string", ""));
	}

	@Test
	public void galleryTakesPhotoIntoClaimFolderAndGridShowsIt() {
		ClaimActivity claim = claim();
		claim.findViewById(R.id.photobutton).performClick();
		ActivityController<AndroidCustomGalleryActivity> controller =
				Robolectric.buildActivity(AndroidCustomGalleryActivity.class, next(claim)).setup();
		AndroidCustomGalleryActivity gallery = controller.get();
		// Lets the pager build Photo1, so the grid view exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = gallery.findViewById(R.id.PhoneImageGrid);
		assertEquals(0, grid.getAdapter().getCount());

		gallery.findViewById(R.id.takePhoto).performClick();
		Intent camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The camera's answer is a 40 by 30 bitmap in the data extra, the form onActivityResult
		// reads.
		shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// Pause and resume run onResume, which makes the grid list the folder again and find the
		// new .jpg.
		controller.pause().resume();

		File[] files = claimFolder("12").listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".jpg"));
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void videoWithoutVideoRecordsOneIntoClaimFolder() throws Exception {
		ClaimActivity claim = claim();
		claim.findViewById(R.id.videoButton).performClick();
		// With no video in the folder, the video button goes straight to the recorder rather than
		// to the dialog.
		Intent record = next(claim);
		MainActivity recorder = start(MainActivity.class, record);
		Intent camera = shadowOf(recorder).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		File recorded = File.createTempFile("clip", ".mp4");
		byte[] bytes = {1, 2, 3, 4, 5};
		Files.write(recorded.toPath(), bytes);
		// The clip comes back as a file URI, which openInputStream also opens. The copy must match
		// these five bytes.
		shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));

		assertTrue(recorder.isFinishing());
		File[] files = claimFolder("12").listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".mp4"));
		assertArrayEquals(bytes, Files.readAllBytes(files[0].toPath()));

		// A cancelled result must still finish the recorder and add no file, leaving one file in
		// the folder.
		MainActivity cancelled = start(MainActivity.class, record);
		shadowOf(cancelled).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
		assertEquals(1, claimFolder("12").listFiles().length);
	}

	private AlertDialog videoDialog(ClaimActivity claim) {
		claim.findViewById(R.id.videoButton).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void existingVideoViewOpensPlayerAndDeleteRemovesIt() throws Exception {
		ClaimActivity claim = claim();
		File video = new File(claimFolder("12"), "v.mp4");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), new byte[] {9});

		// The positive button plays the clip, and the started intent carries its path as cam_path.
		videoDialog(claim).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = next(claim);
		assertEquals(video.getPath(), view.getStringExtra("cam_path"));
		VideoViwerActivity player = start(VideoViwerActivity.class, view);
		// VideoViwerActivity sets its VideoView as the whole content view, so it is the content
		// frame's first child.
		VideoView videoView = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());

		// The negative button deletes the clip and then starts MainActivity to record a new one.
		videoDialog(claim).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(video.exists());
		assertEquals(MainActivity.class.getName(), next(claim).getComponent().getClassName());
	}
}
