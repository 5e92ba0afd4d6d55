/*
 * Login screen that checks both fields are filled, MD5-hashes the password, and sends it to the
 * web service. On success it stores the credentials through App and opens MainTabActivity, closing
 * itself. While building the views, it also loads a branding logo and title. A cached image file
 * is reused when the server's attachment id matches the saved one and the file exists; otherwise
 * the image is downloaded, saved to that path and shown. If the logo request fails, the previously
 * cached image and title are shown instead. A second path checks a typed password against a hash
 * saved in preferences instead of calling the server.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvoria.fsymanage.app.App;
import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.util.BitmapUtil;
import com.fenvoria.vehiclemanager.util.MD5Util;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.GetBaseLogoListener;
import com.fenvoria.vehiclemanager.webservice.GetNetBitmapListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A login screen that offers login via user name/password.
 */
public class ActivityLogin extends Activity 
{
	private EditText et_user,et_password;
	private TextView btn_sign_in, btn_forget_password,tv_title;
	private Activity mActivity;
	private String mUserName,mPassword;
	private ImageView mLogo;
	private String mVehicleIds;
	private RelativeLayout rl_login;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mActivity = this;
		init();
	}

	/**
	 * 初始化界面
	 */
	private void init()
	{
		findView();
		setOnclick();
	}

	private void findView()
	{
		et_user = (EditText) findViewById(R.id.edt_name);
		et_password = (EditText) findViewById(R.id.edt_password);
		btn_sign_in = (TextView) findViewById(R.id.btn_login);
		btn_forget_password = (TextView) findViewById(R.id.btn_forget);
		mLogo = (ImageView) findViewById(R.id.logo);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		// Logo sizing from the display: on a 1080×1920 screen, the layout height becomes 1920/6 =
		// 320. The maximum width becomes 1080, and the maximum height becomes 1080/6 = 180.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams lp = mLogo.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = screenHeight/6;
		mLogo.setLayoutParams(lp);
		mLogo.setMaxWidth(screenWidth);
		mLogo.setMaxHeight(screenWidth/6);
		
		getLogo();
	}
	
	private void getLogo()
	{
		VehicleManagerWebService.getBaseLogo(new GetBaseLogoListener() {
			
			@Override
			public void onSuccess(String id, String title) {
				tv_title.setText(title);
				final String filePathString = VehicleManagerWebService.getAttachmentPath(id, mActivity);
				File file = new File(filePathString);
				// The cached file is trusted only when both the stored attachment id still matches
				// and the file is present. Otherwise the new id and title are saved before the
				// download starts.
				if(id.equals(VehicleManagerWebService.getLogoAttachmentId()) && file.exists()) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					Bitmap bm = BitmapFactory.decodeFile(filePathString, opt);
					mLogo.setImageBitmap(bm);
				}else {
					String url = VehicleManagerWebService.getAttachmentUrl(id);
					VehicleManagerWebService.SaveLogoAttachmentId(id);
					VehicleManagerWebService.SaveLogoTitle(title);
					VehicleManagerWebService.getNetBitmap(url, new GetNetBitmapListener() {
						
						@Override
						public void onSuccess(Bitmap bitmap) {
							// The downloaded bitmap is written to the same attachment path, so the
							// next launch can take the cached branch.
							File file = new File(filePathString);
							BitmapUtil.saveBitmap(bitmap, file);
							mLogo.setImageBitmap(bitmap);
						}
						
						@Override
						public void onError() {
							
						}
					});
				}
				
			}
			
			@Override
			public void onError(String code, String msg) {
				// Fallback: looks up the file for the last saved attachment id. Only when that
				// image loads is the saved title shown as well.
				Bitmap bm = BitmapUtil.getLoacalBitmap(VehicleManagerWebService.getAttachmentPath(
						VehicleManagerWebService.getLogoAttachmentId(), mActivity));
				if(bm!=null){
					mLogo.setImageBitmap(bm);
					tv_title.setText(VehicleManagerWebService.getLogoTitle());
				}else{
					// With no cached image and code "600", the saved attachment id becomes "0". A
					// later success then compares the server's id against "0".
					if("600".equals(code)){
						VehicleManagerWebService.SaveLogoAttachmentId("0");
					}
				}
			}
		});
	}
	
	private void setOnclick()
	{
		btn_sign_in.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				//网络登录。
				attemptLogin();
			}
		});
		btn_forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btn_forget_password.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(mActivity,FindPasswordActivity.class);
				startActivity(intent);
			}
		});
	}
	
	//没网络环境登陆验证
	private void noNetLogin(){
		et_user.setError(null);
		et_password.setError(null);
        mUserName = et_user.getText().toString();
        mPassword = et_password.getText().toString();
        String passWord;
        boolean cancel = false;
        View focusView = null;
        // Check for a valid password.
        if (TextUtils.isEmpty(mPassword)) {
            et_password.setError(getString(R.string.error_field_required));
            focusView = et_password;
            cancel = true;
        }
        // Check for a valid name.
        if (TextUtils.isEmpty(mUserName)) {
            et_user.setError(getString(R.string.error_field_required));
            focusView = et_user;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
        	//从保存App处取出
        	mPassword = MD5Util.GetMD5Code(mPassword);
        	passWord = App.instance.mPreference.getString(mUserName, "");
        	if(passWord.equals(mPassword)){
        		//保存App与服务器作用
        		App.instance.save(mUserName, mPassword);
        		VehicleManagerWebService.saveLoginName(mUserName);
        		VehicleManagerWebService.savePassword(mPassword);
        		VehicleManagerWebService.saveToken("");
        		//验证登录成功
        		startIntent();
        	}else{
        		Toast.makeText(mActivity, "账号或密码错误！", Toast.LENGTH_SHORT).show();
        	}
        }
	}
	
	public void attemptLogin() {
        // Reset errors.
        et_user.setError(null);
        et_password.setError(null);
        mUserName = et_user.getText().toString();
        mPassword = et_password.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Check for a valid password.
        if (TextUtils.isEmpty(mPassword)) {
            et_password.setError(getString(R.string.error_field_required));
            focusView = et_password;
            cancel = true;
        }
        // Check for a valid name.
        if (TextUtils.isEmpty(mUserName)) {
            et_user.setError(getString(R.string.error_field_required));
            focusView = et_user;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
        	// From here on mPassword holds the hash, so both the login call and App.instance.save
        	// receive the hashed value, not the typed text.
        	mPassword =  MD5Util.GetMD5Code(mPassword);
			final MyProgressDialog pd = new MyProgressDialog(mActivity, getResources().getString(R.string.logining));
			pd.setCancelable(false);
			pd.show();
			VehicleManagerWebService.login(mUserName, mPassword, new LoginListener() 
			{
				@Override
				public void onSuccess(String code, String msg) {
					Util.showToast(mActivity.getString(R.string.login_success), mActivity);
					pd.dismiss();
					//保存App信息作用
					App.instance.save(mUserName,mPassword);
					//跳到主菜单界面
					startIntent();
				}
				@Override
				public void onError(String code, String msg) {
					// A failed login only shows the server message; the fields keep their text so
					// the user can retry.
					Util.showToast(msg, mActivity);
					pd.dismiss();

				}
			});
       }
    }
	
	/**
	 * Finishing after starting the main screen means Back from there does not return to the login
	 * form.
	 */
	private void startIntent(){
		Intent intent = new Intent(mActivity, MainTabActivity.class);
		mActivity.startActivity(intent);
		mActivity.finish();
	}
	
	/**
	 * Blocking download: opens the URL, decodes the response stream into a bitmap, and closes the
	 * stream and connection. It returns null on an IOException; decodeStream can also yield null
	 * when the data is not an image.
	 */
	public static Bitmap getBitmapFromURL(String src) {  
        Bitmap bitmap;  
        try {  
            URL url = new URL(src);  
            HttpURLConnection connection = (HttpURLConnection) url  
                    .openConnection();  
            connection.setDoInput(true);  
            connection.connect();  
            InputStream input = connection.getInputStream();  
            bitmap = BitmapFactory.decodeStream(input);  
            input.close();
            connection.disconnect();
            return bitmap;  
        } catch (IOException e) {  
            e.printStackTrace();  
            return null;  
        }  
    }

}
