/*
 * Builds the "me" settings screen inside a host BaseActivity, which must create it (setting the
 * content view) and then call iniLayout before any view is used. iniLayout shows the user's name,
 * mobile number, version and round head image, sets the four chat switches from the stored model,
 * and routes every click to onClick. Changing the head image runs as a chain of activity results
 * that the host must forward to onActivityResult. The popup offers the camera (request 0, written
 * to filepath) or the album (request 1). Either result opens ImageClipActivity (request 2001), and
 * a clipped path that comes back is uploaded, after which the head image is reloaded.
 */
package com.evvimex.customerlib.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chatuidemo.DemoHXSDKModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sdcl.net.HttpRsq;
import com.sdcl.net.OnHttpbackLinstener;
import com.sdcl.utils.KScreen;
import com.sdcl.utils.PictureUtils;
import com.sdcl.utils.ToastUtils;
import com.evvimex.customerlib.R;
import com.evvimex.lib.activity.BaseActivity;
import com.evvimex.lib.activity.BaseApplication;
import com.evvimex.lib.activity.EditPasswordActivity;
import com.evvimex.lib.activity.FeedbackActivity;
import com.evvimex.lib.activity.IMGroupListActivity;
import com.evvimex.lib.activity.ImageClipActivity;
import com.evvimex.lib.activity.WebViewActivity;
import com.evvimex.lib.face.ImgFace;
import com.evvimex.lib.utils.ConfirmDialog;
import com.evvimex.lib.utils.ImageHelper;
import com.evvimex.lib.utils.TitleUtils;

import java.io.File;
import java.util.HashMap;

public class Setting implements View.OnClickListener{
	/**
	 * Built once by initPopuwidow and reused for every showing; its dismiss listener undoes the
	 * window dimming.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Host screen: it holds the content view, starts every child activity, and is the only route
	 * back into onActivityResult.
	 */
	private BaseActivity activity;
	RelativeLayout userLayout, voiceLayout, spreakLayout, vibrateLayout,
			msgLayout, imLayout, feedbackLayout, qaLayout,updateLayout,pwdLayout;
	TextView username, mobile,versionName;
	Button logoutBtn;
	ImageView headImg;

	ImageView voiceImg, spreakImg, vibateImg, msgImg;

	/**
	 * Assigned in iniLayout; onClick reads each switch's current state from here rather than from
	 * the icon.
	 */
	DemoHXSDKModel model;

	/**
	 * Fetched once in iniLayout; every toggle changes a field on this same object and passes it
	 * back to EMChatManager.
	 */
	private EMChatOptions chatOptions;
	/**
	 * Camera output target, fixed at construction as a millisecond-named jpg in the headpic cache
	 * folder, so every capture from this instance overwrites the same file.
	 */
	private String filepath;

	/**
	 * Shows the default head icon while loading, for an empty URI and on failure, and caches in
	 * memory and on disk; RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
	 */
	static final DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.icon_listhead_mid)
	.showImageForEmptyUri(R.drawable.icon_listhead_mid)
	.showImageOnFail(R.drawable.icon_listhead_mid)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.resetViewBeforeLoading(true)
	.considerExifParams(false)
	.bitmapConfig(Bitmap.Config.RGB_565).build();

	
	/**
	 * Sets the content view here so that the findViewById calls in iniLayout, and in a host's own
	 * lookups, find this layout's views.
	 */
	public Setting(BaseActivity context) {
		activity = context;
		activity.setContentView(R.layout.a_setting);
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, BaseApplication.cacheDir+"/headpic");
	    	filepath = cacheDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * Expects BaseApplication.currentUser to be set, because its name, mobile and head image path
	 * are read without a null check.
	 */
	public void iniLayout() {

		TitleUtils.IniTitle(activity, "我", null);
		TitleUtils.setSearchImgVisible(activity, false);
		userLayout = (RelativeLayout) activity.findViewById(R.id.user_layout);
		
		versionName = (TextView) activity.findViewById(R.id.version_name);
		
		username = (TextView) activity.findViewById(R.id.username);
		mobile = (TextView) activity.findViewById(R.id.mobile);

		headImg = (ImageView) activity.findViewById(R.id.head_img);

		logoutBtn = (Button) activity.findViewById(R.id.logout_btn);

		voiceImg = (ImageView) activity.findViewById(R.id.voice_btn);
		spreakImg = (ImageView) activity.findViewById(R.id.spreak_btn);
		msgImg = (ImageView) activity.findViewById(R.id.msg_btn);
		vibateImg = (ImageView) activity.findViewById(R.id.vibrate_btn);

		voiceLayout = (RelativeLayout) activity.findViewById(R.id.voice_layout);
		spreakLayout = (RelativeLayout) activity
				.findViewById(R.id.spreak_layout);
		vibrateLayout = (RelativeLayout) activity
				.findViewById(R.id.vibrate_layout);
		msgLayout = (RelativeLayout) activity.findViewById(R.id.msg_layout);
		imLayout = (RelativeLayout) activity.findViewById(R.id.im_layout);
		feedbackLayout = (RelativeLayout) activity
				.findViewById(R.id.feedback_layout);
		qaLayout = (RelativeLayout) activity.findViewById(R.id.qa_layout);
		updateLayout = (RelativeLayout) activity.findViewById(R.id.update_layout);
		pwdLayout = (RelativeLayout) activity.findViewById(R.id.pwd_layout);

		username.setText(BaseApplication.currentUser.getUsername());
		mobile.setText(BaseApplication.currentUser.getMobtel());
		
		versionName.setText("当前版本：V"+BaseApplication.instance.getVersionName());

		 // ll_root is the anchor the popup is shown against, so it is looked up before the popup
		 // can be shown.
		 ll_root = (LinearLayout) activity.findViewById(R.id.ll_root);
		 initPopuwidow();
		 
		// The head image is loaded only when an image root path is known; its URL is that root
		// with the user's relative head image path appended.
		if(BaseApplication.currentImgRootPath!=null&&!BaseApplication.currentImgRootPath.equals("")){
			ImageLoader.getInstance().displayImage(BaseApplication.currentImgRootPath+BaseApplication.currentUser.getHeadImg(),
					headImg, displayImageOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							super.onLoadingCancelled(imageUri, view);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// Replaces the square bitmap the loader placed with a round copy.
							headImg.setImageBitmap(ImageHelper.toRoundBitmap(loadedImage));
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
						}
					}, null);
		}

		chatOptions = EMChatManager.getInstance()
				.getChatOptions();
		model = (DemoHXSDKModel) HXSDKHelper.getInstance().getModel();

		// Each switch icon mirrors the flag stored in the model, so the screen opens in the state
		// saved by earlier toggles.
		if (model.getSettingMsgSound()) {
			voiceImg.setImageResource(R.drawable.switch_on);
		} else {
			voiceImg.setImageResource(R.drawable.switch_off);
		}

		if (model.getSettingMsgSpeaker()) {
			spreakImg.setImageResource(R.drawable.switch_on);
		} else {
			spreakImg.setImageResource(R.drawable.switch_off);
		}

		if (model.getSettingMsgNotification()) {
			msgImg.setImageResource(R.drawable.switch_on);
		} else {
			msgImg.setImageResource(R.drawable.switch_off);
		}

		if (model.getSettingMsgVibrate()) {
			vibateImg.setImageResource(R.drawable.switch_on);
		} else {
			vibateImg.setImageResource(R.drawable.switch_off);
		}

		userLayout.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		voiceImg.setOnClickListener(this);
		spreakImg.setOnClickListener(this);
		vibateImg.setOnClickListener(this);
		msgImg.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		qaLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		imLayout.setOnClickListener(this);
		pwdLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch matches one of the views registered at the end of iniLayout.
		if (v.getId() == R.id.user_layout) {
			showPupupWindow();
		} else if (v.getId() == R.id.im_layout) {
			activity.startActivity(new Intent(activity, IMGroupListActivity.class));
		} else if (v.getId() == R.id.feedback_layout) {

			activity.startActivity(new Intent(activity,
					FeedbackActivity.class));

		} else if (v.getId() == R.id.qa_layout) {
			activity.startActivity(new Intent(activity,
					WebViewActivity.class).putExtra("type", "help"));
		}else if (v.getId() == R.id.pwd_layout) {		
			activity.startActivity(new Intent(activity,
					EditPasswordActivity.class));
		
		} else if (v.getId() == R.id.update_layout) {
			// Passes true to chkUpdate, the host's update check started from this button.
			activity.chkUpdate(true);

		} else if (v.getId() == R.id.voice_btn) {
			// Every toggle follows the same four steps: flip the icon, set the option, push the
			// options to EMChatManager, and save the new value in the model so the next click and
			// the next iniLayout read it.
			if (!model.getSettingMsgSound()) {
				voiceImg.setImageResource(R.drawable.switch_on);
				chatOptions.setNoticeBySound(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				model.setSettingMsgSound(true);
			} else {
				voiceImg.setImageResource(R.drawable.switch_off);
				chatOptions.setNoticeBySound(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				model.setSettingMsgSound(false);
			}
		} else if (v.getId() == R.id.spreak_btn) {
			if (!model.getSettingMsgSpeaker()) {
				spreakImg.setImageResource(R.drawable.switch_on);
				chatOptions.setUseSpeaker(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				model.setSettingMsgSpeaker(true);

			} else {
				spreakImg.setImageResource(R.drawable.switch_off);
				chatOptions.setUseSpeaker(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				model.setSettingMsgSpeaker(false);
			}
		} else if (v.getId() == R.id.msg_btn) {
			if (!model.getSettingMsgNotification()) {
				msgImg.setImageResource(R.drawable.switch_on);
				chatOptions.setNotificationEnable(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				model.setSettingMsgNotification(true);

			} else {
				msgImg.setImageResource(R.drawable.switch_off);
				chatOptions.setNotificationEnable(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				model.setSettingMsgNotification(false);
			}
		} else if (v.getId() == R.id.vibrate_btn) {
			if (!model.getSettingMsgVibrate()) {
				vibateImg.setImageResource(R.drawable.switch_on);
				chatOptions.setNoticedByVibrate(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				model.setSettingMsgVibrate(true);
			} else {
				vibateImg.setImageResource(R.drawable.switch_off);
				chatOptions.setNoticedByVibrate(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				model.setSettingMsgVibrate(false);
			}

		} else if (v.getId() == R.id.logout_btn) {
			// Not cancelable, so only the two buttons close it; only confirm logs out and closes
			// the host screen.
			final ConfirmDialog dialogd = new ConfirmDialog(activity,
					"确定退出当前用户吗？", "确定", "取消");
			dialogd.show();
			dialogd.setCancelable(false);
			dialogd.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

				@Override
				public void doConfirm() {
					dialogd.dismiss();
					activity.logout();
					activity.finish();
				}

				@Override
				public void doCancel() {
					dialogd.dismiss();
				}
			});

		}

	}
	 
	
	/**
	 * Rebuilds the popup if it is missing, then dims the host window to 40% opacity while it is
	 * shown in the centre.
	 */
	private void showPupupWindow() {
		if (null == mPopupWindow) {
			initPopuwidow();
		}
		backgroundAlpha(0.4f);
		mPopupWindow.showAtLocation(ll_root, Gravity.CENTER, 0, 0);
	}
	private LinearLayout ll_root;

	@SuppressLint("InflateParams")
	private void initPopuwidow() {
		if (null == mPopupWindow) {
			// 获取自定义布局文件的视图
			View view = LayoutInflater.from(activity).inflate(R.layout.popuwindow_headerimg, null);
			// Width is five sixths of the screen width, for example 900 px on a 1080 px screen;
			// the height wraps the content.
			mPopupWindow = new PopupWindow(view, KScreen.screenSize.x*5/6,ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.mypop_bg));
			// With a background set and outside touches enabled, a tap outside dismisses the
			// popup; being focusable, it takes key input such as back.
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setFocusable(true);
			TextView tv_camera = (TextView) view.findViewById(R.id.tv_camera);
			TextView tv_album = (TextView) view.findViewById(R.id.tv_album);
			
			tv_camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // The camera writes the full-size image to filepath and returns no data, so
					 // the request-0 branch of onActivityResult reads the file from that path.
					 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
				     intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filepath))); 
				     activity.startActivityForResult(intent, 0);
				     
				     mPopupWindow.dismiss();
				}
			});
			
			tv_album.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens any image picker; the chosen image comes back as a URI in the result
					// data for request 1.
					Intent intents = new Intent();  
		            intents.setType("image/*");  
		            intents.setAction(Intent.ACTION_GET_CONTENT);  
		            activity.startActivityForResult(intents, 1); 
		            
		            mPopupWindow.dismiss();
		            
				}
			});
			// Runs on every dismissal, whether after a choice or a tap outside, so the window is
			// always brought back to full opacity.
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
			
		}
	}

	/**
	 * The three request codes are checked one after another and handled on their own: 2001 for a
	 * finished clip, 0 for the camera, 1 for the album.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A clip counts as finished only with result code 2000; any other code from
		// ImageClipActivity is ignored.
		if (resultCode == 2000&&requestCode==2001)
	    	{
			//裁剪完成 
	    		String path=data.getStringExtra("imageclip_key");
	    		// A null or empty clip path leads to no upload.
	    		if(path!=null&&!path.equals(""))
	    		{
	    			ToastUtils.getToast(activity, "正在修改头像,请稍候..");
	    			//上传头像到服务器
	    			upload(path);
	    		}
	    	}
		
		// The camera returns no data here, so the image is taken from filepath; a cancelled
		// camera has written nothing there.
		if(requestCode == 0 && resultCode == android.app.Activity.RESULT_OK) {		//调用相机后返回 
				 goImageClipActivity(filepath);
	    	}
	    	// A cancelled pick normally returns no data, so nothing is clipped.
	    	if (data != null  && requestCode == 1) {   			//选择相册之后的处理 	
		    		Uri  uri = data.getData(); 
		    		goImageClipActivity(uri);
	    	}
	}
	/**
	 * 裁剪图片
	 * @param uri 图片uri
	 */
	private void goImageClipActivity(Uri uri){
		// Both overloads use request code 2001, so either source ends in the clip branch of
		// onActivityResult.
		Intent intent = new Intent(activity, ImageClipActivity.class);
		intent.setData(uri); 
		activity.startActivityForResult(intent, 2001 );
	}
	/*
	 * 
	 * 裁剪图片
	 * @param path 图片路径
	 */
	private void goImageClipActivity(String path){
		// The camera file is passed as a "path" extra, while an album image goes in as the
		// intent's data URI.
		Intent intent = new Intent(activity, ImageClipActivity.class);
		 intent.putExtra("path",path);
		 activity.startActivityForResult(intent, 2001 );
	 		
	}
	
	/**
	 * 设置添加屏幕的背景透明度
	 */
	private void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the entire host window; 0.4 dims the screen behind the popup and 1
		// restores it.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha; 
		activity.getWindow().setAttributes(lp);
	}

	
	/**
	 * Sends the clipped file as the "file" part, with form fields that tie it to the current
	 * user's id and the upload time in milliseconds, and with the application's header map.
	 */
	private void upload(String path){
		
		HashMap<String, Object> headMap = new HashMap<String, Object>();
		headMap.put("clazz", "headImgAccount");
		headMap.put("idvalue",BaseApplication.currentUser.getUserid());
		headMap.put("coordinates", "");
		headMap.put("position", "");
		headMap.put("uptime", System.currentTimeMillis() + "");
		
		ImgFace face = new ImgFace(activity);
		face.uploadPics("file", path, headMap, true,BaseApplication.getHeadMap(), new OnHttpbackLinstener() {
			@Override
			public void onBack(HttpRsq rsq) {
				// An error value of 1 means success here, and rsq.data holds the new relative
				// image path.
				if (rsq.error == 1) {
					try {
						// The tag is set to "fav" plus the full image URL before the new picture
						// is loaded into the view.
						headImg.setTag("fav"+BaseApplication.currentImgRootPath+rsq.data.toString());
						PictureUtils.loadPicture(activity, headImg, BaseApplication.currentImgRootPath+rsq.data.toString(), 257);
						
						ToastUtils.getToast(activity, "修改成功..");
						
						// Removes the clipped file and the camera file; when the image came from
						// the album, the camera file may not exist and delete just returns false.
						new File(path).delete();
						new File(filepath).delete();
					} catch (Exception e) {
						ToastUtils.getToast(activity, "修改失败,请重试..");
						e.printStackTrace();
					}
				} else {
					// Appending "" turns a null error message into the text "null" instead of
					// passing null to the toast.
					ToastUtils.getToast(activity, rsq.errmsg+"");
				}
			}
		});
	}

}
