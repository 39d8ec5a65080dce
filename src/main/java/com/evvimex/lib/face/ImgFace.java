/*
 * Builds a multipart/form-data body in memory and sends it to img/upload. The body holds one text
 * part per form entry, then one file part named by field that holds the image. When compress is
 * set, the file is decoded and re-encoded as JPEG at quality 80. When compress is false, or the
 * file cannot be decoded, the raw file bytes are sent unchanged.
 */
package com.evvimex.lib.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sdcl.net.OnHttpbackLinstener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class ImgFace extends BaseFace {
	private static final String BOUNDARY = "----lrFormBoundary";

	public ImgFace(Context context) {
		super(context);
	}

	/**
	 * 上传图片（multipart），compress 时先压成 JPEG。data 为服务器的回答：头像为路径，其余为图片 id。
	 */
	public void uploadPics(String field, String path, Map<String, Object> form, boolean compress, Map<String, Object> headers,
			OnHttpbackLinstener l) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (Map.Entry<String, Object> e : form.entrySet()) {
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
						+ e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			// The file part is always labelled img.jpg and image/jpeg, whichever branch below
			// fills it.
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"img.jpg\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			Bitmap bitmap = compress ? BitmapFactory.decodeFile(path) : null;
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, body);
			} else {
				body.write(bytes(new FileInputStream(path)));
			}
			// The closing delimiter is the boundary followed by two dashes, which ends the body.
			body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			send("img/upload", "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray(), headers, null, null, null, l);
		} catch (IOException e) {
			// I/O failures, such as a missing file, are rethrown unchecked and never reach the
			// listener.
			throw new IllegalStateException(e);
		}
	}
}
