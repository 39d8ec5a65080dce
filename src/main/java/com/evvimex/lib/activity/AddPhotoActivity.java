/*
 * Takes a photo with the camera or picks one from the gallery, uploads it for the record named by
 * the "id" and "name" extras, and shows the photos stored for that pair as 80dp thumbnails.
 * onActivityResult turns either kind of result into a local file path and passes it to upload.
 * Once the server accepts the file, upload records the path locally and showPhotos rereads that
 * list.
 */
package com.evvimex.lib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sdcl.net.HttpRsq;
import com.sdcl.net.OnHttpbackLinstener;
import com.sdcl.utils.KScreen;
import com.sdcl.utils.ToastUtils;
import com.evvimex.lib.R;
import com.evvimex.lib.entity.ImgInfo;
import com.evvimex.lib.face.BaseFace;
import com.evvimex.lib.face.ImgFace;
import com.evvimex.lib.face.LocalImgFace2;
import com.evvimex.lib.utils.TitleUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/** 上传照片：extra "id"（billno-itemid）、"name"、"House"；每张照片上传后按 id、name 记入本地 */
public class AddPhotoActivity extends BaseActivity {
	/**
	 * filepath has to survive the trip to the camera app: camera sets it before launching, and
	 * onActivityResult reads it back for request code 0.
	 */
	private String id, name, filepath;
	private LinearLayout photoLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_add_photo);
		TitleUtils.IniTitle(this, "上传照片", null);
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		photoLayout = (LinearLayout) findViewById(R.id.photo_layout);
		showPhotos();
	}

	public void camera(View view) {
		// The camera writes the full-size picture to this external-cache file, so the returned
		// data intent is not needed for this request.
		filepath = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(filepath))), 0);
	}

	public void album(View view) {
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 1 && data != null && data.getData() != null) {
			filepath = new File(getCacheDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				FileOutputStream out = new FileOutputStream(filepath);
				out.write(BaseFace.bytes(in));
				out.close();
			} catch (Exception e) {
				ToastUtils.getToast(this, "图片读取失败");
				return;
			}
		}
		// For request code 0, this is the file the camera was told to write.
		upload(filepath);
	}

	private void upload(final String path) {
		HashMap<String, Object> form = new HashMap<String, Object>();
		form.put("clazz", name);
		form.put("idvalue", id);
		form.put("uptime", System.currentTimeMillis() + "");
		ToastUtils.getToast(this, "正在上传照片,请稍候..");
		new ImgFace(this).uploadPics("file", path, form, true, BaseApplication.getHeadMap(), new OnHttpbackLinstener() {
			@Override
			public void onBack(HttpRsq rsq) {
				if (requestResult(AddPhotoActivity.this, rsq, null)) {
					// The local path is stored together with rsq.data as text, so showPhotos can
					// display the image without downloading it.
					new LocalImgFace2(AddPhotoActivity.this).add(id, name, path, String.valueOf(rsq.data));
					ToastUtils.getToast(AddPhotoActivity.this, "上传成功");
					showPhotos();
				}
			}
		});
	}

	private void showPhotos() {
		// Clearing first stops the thumbnails from doubling when this runs again after each
		// upload.
		photoLayout.removeAllViews();
		int size = KScreen.dip2px(this, 80);
		for (ImgInfo info : new LocalImgFace2(this).getList(id, name)) {
			ImageView img = new ImageView(this);
			photoLayout.addView(img, new LinearLayout.LayoutParams(size, size));
			ImageLoader.getInstance().displayImage("file://" + info.getFilepath(), img);
		}
	}
}
