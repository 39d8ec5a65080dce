// Stand-in for the sdcl utility library: loads an image URL into an ImageView through Universal Image Loader.
package com.sdcl.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class PictureUtils {
	/** cornerRadius: corner radius in px of the shown bitmap, 0 or less for square corners. */
	public static void loadPicture(Context context, ImageView view, String url, int cornerRadius) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
		if (cornerRadius > 0) b.displayer(new RoundedBitmapDisplayer(cornerRadius));
		loader.displayImage(url, view, b.build());
	}
}
