/*
 * Shows a claim's photos on a three-page pager and saves camera shots into the claim's folder.
 * onCreate reads refId from the launching intent, builds the pager with Photo1 as its first page,
 * and wires the takePhoto button to the camera intent. onActivityResult writes the returned bitmap
 * as a JPEG under iscData/refId on external storage. onResume then asks each Photo1 whose view
 * exists to refresh, so a photo saved while the camera was in front shows up in the grid when the
 * gallery returns.
 */
package isc.app.autocareplus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The claim's photos: pages Photo1 (the grid), Photo2 and Photo3, and a button that asks the
 * camera for a new photo and keeps it in the claim's folder.
 */
public class AndroidCustomGalleryActivity extends AppCompatActivity {
	static final int REQUEST_IMAGE_CAPTURE = 1;
	private String refId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		refId = getIntent().getStringExtra("refId");

		ViewPager pager = findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
				FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					return new Photo1();
				}
				return position == 1 ? new Photo2() : new Photo3();
			}
		});

		findViewById(R.id.takePhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
						REQUEST_IMAGE_CAPTURE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns early on a result from another request, a cancelled capture, or an intent
		// without extras. Only the small bitmap in the "data" extra is kept, since no output file
		// was asked of the camera.
		if (requestCode != REQUEST_IMAGE_CAPTURE || resultCode != RESULT_OK || data == null
				|| data.getExtras() == null) {
			return;
		}
		Bitmap photo = (Bitmap) data.getExtras().get("data");
		File folder = new File(Environment.getExternalStorageDirectory() + "/iscData/" + refId + "/");
		folder.mkdirs();
		try {
			// Millisecond-time names keep each shot distinct, and because they have the same
			// number of digits, ImageAdapter's name sort lists them oldest first.
			FileOutputStream out = new FileOutputStream(new File(folder, System.currentTimeMillis() + ".jpg"));
			// Writes JPEG at quality 90 of 100. An IOException from opening or closing the file
			// shows as a toast, and the shot is lost.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the grid lists the folder again once its view exists
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof Photo1 && fragment.getView() != null) {
				((Photo1) fragment).shouldRefreshOnResume();
			}
		}
	}
}
