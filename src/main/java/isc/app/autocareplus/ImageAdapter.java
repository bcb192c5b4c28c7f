/*
 * Feeds a grid with the .jpg files of one claim's folder under iscData on external storage. The
 * caller sets refId and then calls initialize to take the first listing. checkForNewImages lists
 * the folder again and tells the grid to redraw only when the sorted file array differs. Each cell
 * decodes its file at a quarter of its width and height into a 200 by 200 center-cropped
 * ImageView.
 */
package isc.app.autocareplus;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * The photos in a claim's folder, one grid cell each.
 */
public class ImageAdapter extends BaseAdapter {
	private final Context mContext;
	public String refId, userId, comp_id;
	/** 0: photos, the only type that the gallery shows */
	public int imgType;
	private File[] images = new File[0];

	public ImageAdapter(Context c) {
		mContext = c;
	}

	public void initialize() {
		images = listImages();
	}

	public void checkForNewImages() {
		File[] current = listImages();
		// Arrays.equals compares File paths one by one, so an added photo, a removed one or a
		// changed order all count as a change.
		if (!Arrays.equals(current, images)) {
			images = current;
			notifyDataSetChanged();
		}
	}

	private File[] listImages() {
		File folder = new File(Environment.getExternalStorageDirectory() + "/iscData/" + refId + "/");
		File[] files = folder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".jpg");
			}
		});
		// listFiles gives null when the folder doesn't exist yet, as before the first photo, and
		// the grid then stays empty.
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	public int getCount() {
		return images.length;
	}

	public Object getItem(int position) {
		return images[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new GridView.LayoutParams(200, 200));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 4 keeps one pixel of each 4 by 4 block, so a 4000 by 3000 JPEG is decoded
		// as 1000 by 750.
		options.inSampleSize = 4;
		imageView.setImageBitmap(BitmapFactory.decodeFile(images[position].getPath(), options));
		return imageView;
	}
}
