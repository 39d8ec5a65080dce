/*
 * Drives a login screen that signs a user in for a chosen area (branch) with a username and
 * password. onCreate builds the views, prepares a popup NumberPicker and loads the area list, from
 * local storage first and from the network only when the local list is empty. submit validates the
 * input, calls UserFace.login and, on success, passes the IM credentials of
 * BaseApplication.currentUser to imLogin before opening MainActivity. When the result code is
 * -500, it compares the input with stored values to allow an offline login. The flags isLogin and
 * isCancelDialog are shared between the tap handler and the asynchronous login callback.
 */
package com.evvimex.customerlib.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sdcl.net.HttpRsq;
import com.sdcl.net.OnHttpbackLinstener;
import com.sdcl.utils.KScreen;
import com.sdcl.utils.KeyBoardUtils;
import com.sdcl.utils.ToastUtils;
import com.evvimex.customerlib.R;
import com.evvimex.lib.activity.BaseApplication;
import com.evvimex.lib.entity.Area;
import com.evvimex.lib.face.AreaFace;
import com.evvimex.lib.face.UserFace;
import com.evvimex.lib.utils.ProgressDialog;
import com.evvimex.lib.utils.UtilsString;
import com.evvimex.lib.view.NumberPicker;

import java.util.List;

@SuppressLint("InflateParams") 
public class LoginActivity extends com.evvimex.lib.activity.LoginActivity{

	private LinearLayout root;
	/**
	 * Set only by setAreaTxt. submit refuses to proceed while it is null or has an empty code.
	 */
	private Area currentArea;
	private EditText nameEdt,pwdEdt;
	private TextView areaTxt;
	private Button loginBtn;
	private ImageView areaImg;
	
	PopupWindow mPopupWindow = null;
	View popupView ;
	NumberPicker numberPicker;
	List<Area> arealist;
	
	ProgressDialog dialog;
	
	/**
	 * isCancelDialog stops the login callback from navigating once the user has cancelled the
	 * progress dialog. isLogin records a successful server login, even one whose dialog was
	 * cancelled.
	 */
	boolean isCancelDialog,isLogin;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.a_login);
		isLogin = false;
		
		// iniLayout must run before getAreas, because autoArea may call setAreaTxt, which writes
		// to areaTxt.
		iniLayout();
		
		iniPopupwindow();
		
		getAreas();

    }

	@Override
	protected void onStop() {
		// Dismisses the popup and the progress dialog so neither stays showing after the screen
		// stops.
		stop();
		super.onStop();
	}

    public void goFindPwd(View view){
		// Opens RegActivity with extra type 1. goReg opens the same screen with type 0.
		startActivity(new Intent(this,RegActivity.class).putExtra("type", 1));
	}
	
	public void goReg(View view){
		startActivity(new Intent(this,RegActivity.class).putExtra("type", 0));
	}
	
	
	public void submit(View view){

		// A previous attempt already succeeded but was cancelled before navigating, so this tap
		// skips a second request.
		if(isLogin){
			startActivity(new Intent(this,MainActivity.class));
			finish();
		}else{
			final String username = nameEdt.getText().toString().trim();
			final String password = pwdEdt.getText().toString().trim();
			final String area;
			// The area is checked before the credentials, so an empty form reports the missing
			// area first.
			if(currentArea!=null && currentArea.getCode()!=null && !currentArea.getCode().equals("")){
				area = currentArea.getCode();

			}else{
				ToastUtils.getToast(this, "请选择分公司");
				return;
			}
			
			if(username == null || username.equals("") || password ==null || password.equals("")){
				ToastUtils.getToast(this, "请输入手机号码和密码");
				return;
			}

			KeyBoardUtils.closeKeybord(pwdEdt, this);
			
			// Reset for each attempt, so a cancel from an earlier attempt does not suppress this
			// one.
			isCancelDialog = false;
			
			// The dialog is reused across attempts, and its cancel listener is set again each
			// time.
			if(dialog == null){
				dialog = new ProgressDialog(this);
			}
			
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					isCancelDialog = true;
				}
			});
			
			if(!dialog.isShowing()){
				dialog.show();
			}
			
			final UserFace userFace = new UserFace(LoginActivity.this);
			userFace.login(area, username, password, new OnHttpbackLinstener() {
				
				@Override
				public void onBack(HttpRsq rsq) {
					
					// Set before the cancel check, so a later tap on submit can still enter the
					// app.
					if(rsq.error == 1){
						isLogin = true;
					}
					
					if(!isCancelDialog){
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						
						if(rsq.error == 1){
							imLogin(BaseApplication.currentUser.getEasemobUsername(), BaseApplication.currentUser.getEasemobPassword(),BaseApplication.currentUser.getOperatorname(),false);
							
							startActivity(new Intent(LoginActivity.this,MainActivity.class));
							finish();
						}else{
							if(rsq.error == -500){
								// no network: allow offline login if the stored credentials match
								String savedArea = (String) BaseApplication.getSPObject("spArea", "");

								String savedName = (String) BaseApplication.getSPObject("spName", "");
								
								String savedPwd = (String) BaseApplication.getSPObject("spPwd", "");

								
								// The stored password is compared against the MD5 of the typed
								// password. Area, name and password must all match, or only a
								// network toast is shown.
								if(savedArea.equals(area)&&savedName.equals(username)&&savedPwd.equals(UtilsString.MD5(password))){
									userFace.getLocalUser(savedArea,savedName,savedPwd);
									ToastUtils.getToast(LoginActivity.this, "网络未连接，当前处于离线模式");
									startActivity(new Intent(LoginActivity.this,MainActivity.class));
									finish();
								}else{
									ToastUtils.getToast(LoginActivity.this, "当前网络未连接，请检查网络");
								}
							}else {
								// Error -200 produces no toast. Any other code shows the server's
								// errmsg.
								if(rsq.error != -200)
									ToastUtils.getToast(LoginActivity.this, rsq.errmsg+"");
							}
							
						}
					}
					
				}
			});
			
		}
		
	
		
	}
	
	public void numberPickerCancel(View view){
		mPopupWindow.dismiss();
	}
	
	public void numberPickerOk(View view){
		// The picker value is an index into arealist, since showPupupWindow builds the displayed
		// names in list order.
		setAreaTxt(numberPicker.getValue());
		mPopupWindow.dismiss();
	}
	
	public void showPupupWindow(View view){
		KeyBoardUtils.closeKeybord(pwdEdt, this);
		
		// With no areas loaded, the picker would have no range, so the popup is not opened.
		if(arealist == null || arealist.size() ==0){
			return;
		}
		
		areaImg.setSelected(true);
		
		if(mPopupWindow ==null){
			iniPopupwindow();
		}
		
		String[] area = new String[arealist.size()];
		for(int i=0;i<arealist.size();i++){
			area[i] = arealist.get(i).getName();
		}
		// The names and the range are rebuilt on every opening. For example, 3 areas give the
		// range 0 to 2.
		numberPicker.setDisplayedValues(area);
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(area.length-1);
		
		mPopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
	}
	
	private void stop(){
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
		
		if(dialog!=null){
			dialog.dismiss();
		}
		
	}
	
	private void setAreaTxt(int index){
		// The index must be within the bounds of arealist.
		currentArea = arealist.get(index);
		areaTxt.setText(currentArea.getName());
	}
	
	private void getAreas(){
		arealist = new AreaFace(this).getLocalList();
		
		if(arealist != null && arealist.size()>0){
			autoArea();
		}else{
			new AreaFace(this).getList(new OnHttpbackLinstener() {
				
				@Override
				public void onBack(HttpRsq rsq) {
					if(rsq.error == 1){
						// An unchecked cast; a result code of 1 is taken to mean that data holds a
						// List of Area.
						arealist = (List<Area>) rsq.data;
						autoArea();
						
					}else{
						// For -500, the toast appears only while no area list has been loaded.
						if(rsq.error == -500){
							if(arealist == null || arealist.size() == 0){
								ToastUtils.getToast(LoginActivity.this, rsq.errmsg+"");
							}
						}else{
							if(rsq.error != -200){
								ToastUtils.getToast(LoginActivity.this, rsq.errmsg+"");
							}
						}
					}
				}
			});
		}
		
	}
	
	private void autoArea(){
		// Preselects the area saved under spArea. If no code matches, currentArea stays null and
		// the user must pick one.
		String area = (String) BaseApplication.getSPObject("spArea", "");
		
		if(area == null || arealist == null) return;
		
		for(int i=0;i<arealist.size();i++){
			// The loop does not break, so if codes repeat, the last match is the one selected.
			if(area.equals(arealist.get(i).getCode())){
				setAreaTxt(i);
			}
		}
	}
	
	private void iniLayout(){
		root = (LinearLayout) findViewById(R.id.at_login_root_layout);
		loginBtn = (Button) findViewById(R.id.at_login_btn);
		nameEdt = (EditText) findViewById(R.id.at_login_username_edt);
		pwdEdt = (EditText) findViewById(R.id.at_login_pwd_edt);
		areaTxt = (TextView) findViewById(R.id.at_login_areas_txt);
		areaImg = (ImageView) findViewById(R.id.at_login_areas_state_img);
		
		// Prefills the username saved under spName.
		String username = (String) BaseApplication.getSPObject("spName", "");
		if(username!=null){
			nameEdt.setText(username);
		}
		
		controlKeyboardLayout(root, loginBtn);
	}
	
	private void iniPopupwindow(){
		if(mPopupWindow == null){
			mPopupWindow = new PopupWindow();
			popupView = LayoutInflater.from(this).inflate(R.layout.tab_login_areas_popup_layout, null);
			// initPopuWindow replaces mPopupWindow with a new instance, so the dismiss listener
			// below is attached to that replacement.
			initPopuWindow(popupView);
			numberPicker = (NumberPicker) popupView.findViewById(R.id.tab_login_area_numview);
			
			TextView okTxt = (TextView) popupView.findViewById(R.id.tab_login_area_ok_txt);
			okTxt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					numberPickerOk(arg0);
				}
			});  
			
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					// Resets the area arrow that showPupupWindow marked as selected.
					areaImg.setSelected(false);
				}
			});
		}
		
	}
	
	private void initPopuWindow(View view){
		// The width is five sixths of the screen width, for example 1080 * 5 / 6 = 900 pixels.
		mPopupWindow = new PopupWindow(view, KScreen.screenSize.x*5/6, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.sheet_choosetime));
		// With a background drawable set, outside touches and focus let a tap outside the popup
		// dismiss it, which also fires the dismiss listener.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
	}
	
	
}
