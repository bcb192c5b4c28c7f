/*
 * Starts the system video recorder and copies the recorded clip into the claim's folder, named by
 * the current time in milliseconds with .mp4. The folder comes from the refId extra of the intent
 * that opened this activity. The activity finishes after any result: a saved clip, a failed copy
 * shown as a toast, or a cancelled recording.
 */
package isc.app.autocareplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the claim's video with the camera and keeps it in the claim's folder as an .mp4.
 */
public class MainActivity extends AppCompatActivity {
	static final int REQUEST_VIDEO_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a fresh start launches the recorder. After a restore from saved state, the earlier
		// request's result is still on its way, and launching again would open a second recorder.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO_CAPTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			File folder = new File(Environment.getExternalStorageDirectory() + "/iscData/"
					+ getIntent().getStringExtra("refId") + "/");
			folder.mkdirs();
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(new File(folder, System.currentTimeMillis() + ".mp4"));
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		finish();
	}
}
