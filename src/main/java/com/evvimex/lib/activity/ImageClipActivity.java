/*
 * Crops a picture to a centred square for an avatar. onCreate decodes the image from the "path"
 * extra, or from the intent's data Uri when there is no path, and closes with a toast if it cannot
 * be read. submit cuts the largest centred square, scales it to 300x300, writes it as JPEG to the
 * cache and returns its path.
 */
package com.evvimex.lib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sdcl.utils.ToastUtils;
import com.evvimex.lib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/** 裁剪头像：extra "path" 或 data Uri；居中裁成正方形，返回 2000 与 "imageclip_key" = 裁剪后的文件 */
public class ImageClipActivity extends BaseActivity {
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_image_clip);
		String path = getIntent().getStringExtra("path");
		try {
			InputStream in = path != null ? new FileInputStream(path) : getContentResolver().openInputStream(getIntent().getData());
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			bitmap = null;
		}
		if (bitmap == null) {
			ToastUtils.getToast(this, "图片读取失败");
			finish();
			return;
		}
		((ImageView) findViewById(R.id.clip_img)).setImageBitmap(bitmap);
	}

	public void submit(View view) {
		// For example, a 1200x800 image gives size 800 and a crop starting at x=200, y=0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap clip = Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size), 300, 300, true);
		File file = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			ToastUtils.getToast(this, "图片保存失败");
			return;
		}
		// Result code 2000 is used instead of RESULT_OK, so the caller has to check for that code.
		setResult(2000, new Intent().putExtra("imageclip_key", file.getAbsolutePath()));
		finish();
	}
}
