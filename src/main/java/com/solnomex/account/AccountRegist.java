/*
 * Lets a user register an account with a name, a password and a verification code. One click
 * listener, OCL, routes the screen's buttons. Registration and code requests run on RegisterThread
 * and SendRegisterCodeThread, which receive this activity. Replies posted to the Handler close the
 * loading dialog and call getVcodeFinish or registerFinish on the main thread. A countdown thread
 * locks the code button, and onDestroy stores its end time in SharedPreferences so onCreate can
 * resume it. The static helpers give code outside the class access to views, state and the
 * Handler.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.ResourceHelper;

import app.account.AccountRegistClickListener;
import app.account.RegisterDialogListener;
import app.account.RegisterThread;
import app.account.SendRegisterCodeThread;
import app.util.DialogBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegist extends Activity{
	
	Button mAccountRegistBtn,service_check;
	TextView btn_fw,btn_pra,btn_sms_login;
	private EditText edt_account_name,edt_account_pw,edt_account_vcode;
	Button mGetVcodeBtn;
	Button goGeneralRegistBtn;
	Button mBackBtn;
	
	/**
	 * True while a code countdown runs, which blocks new code requests. ShowBtnState clears it
	 * when the count reaches 0.
	 */
	boolean bGeting;
	Dialog loadingDialog;
	LinearLayout layoutRes;
	private LinearLayout serviceLinearLayout;
	
	/**
	 * Seconds left on the countdown. The countdown thread decrements it, onDestroy reads it, and a
	 * failed code reply sets it to 1.
	 */
	int leftTimes;
	SharedPreferences preferences;
	/**
	 * openService decides whether the terms panel is shown; serviceAgreed is the checkbox state.
	 * onCreate loads both from preferences, each defaulting to true.
	 */
	boolean openService,serviceAgreed;
	
	/**
	 * Set through setState. Only the value 2 makes registerFinish pass the typed name and password
	 * on to Login.
	 */
	int registerType;
	
	/**
	 * Message codes: 5/16 the code-request reply, 6/15 the registration reply, 7 a countdown tick, 10
	 * a toast, 11/12 show/close the loading dialog. Worker threads post here so views change only on
	 * the main thread.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 16:
			case 5:
				if(loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
				getVcodeFinish((String)msg.obj);
				break;
			case 15:
			case 6:
				if(loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
				registerFinish((String)msg.obj);
				break;
			case 7:
				// A tick carries the seconds as a decimal string, which is parsed back to an int
				// here.
				ShowBtnState(Integer.parseInt((String)msg.obj));
				break;
			case 10:
				if(loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
				Toast.makeText(AccountRegist.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 11:
				// Each code 11 builds a new dialog and replaces the reference, so the dismiss
				// calls reach only the most recent one.
				loadingDialog = LoadingDialog.createLoadingDialog(AccountRegist.this, "", (String)msg.obj, null);
				loadingDialog.show();
				break;
			case 12:
				if(loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
				break;
			}
		}
	};
	
	private View.OnClickListener OCL = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			
			// The clicked view's id is compared with each bound view's id in turn.
			if(v.getId() == goGeneralRegistBtn.getId()){
				Intent intent=new Intent();
				intent.setClass(AccountRegist.this, GeneralRegist.class);
				startActivity(intent);
				// GeneralRegist is started before finish, so Back from it does not return to this
				// screen.
				finish();
			}else if(v.getId() == mAccountRegistBtn.getId()){
				accountRegister();
			}else if(v.getId() == mGetVcodeBtn.getId()){
				// The terms must be accepted before a code request only while the terms panel is
				// enabled.
				if(openService && !serviceAgreed){
					SendToHandler(10, getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_reg_sure_service")));
				}else{
					getVcode();
				}
			}else if(v.getId() == mBackBtn.getId()){
				Intent intent = new Intent(AccountRegist.this, Login.class);
				startActivity(intent);
				finish();
			}else if(v.getId() == btn_fw.getId()){
				Intent intent = new Intent(AccountRegist.this, ServiceGame.class);
				intent.putExtra("from", "service");
				startActivity(intent);
			}else if(v.getId() == btn_pra.getId()){
				Intent intent = new Intent(AccountRegist.this, ServiceGame.class);
				intent.putExtra("from", "privacy");
				startActivity(intent);
			}else if(v.getId() == service_check.getId()){
				try {
					// Toggles agreement, swaps the checkbox drawable and commits the new value
					// under flag3 at once, so onCreate reads it on the next launch.
					if(serviceAgreed){
						service_check.setBackgroundResource(ResourceHelper.getIdentifier(AccountRegist.this, "R.drawable.ml_tt_check_1"));
						serviceAgreed = false;
						preferences.edit().putBoolean("flag3", false).commit();
					}else{
						service_check.setBackgroundResource(ResourceHelper.getIdentifier(AccountRegist.this, "R.drawable.ml_tt_check_2"));
						serviceAgreed = true;
						preferences.edit().putBoolean("flag3", true).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	private void BindEvent(){
		goGeneralRegistBtn.setOnClickListener(OCL);
		mAccountRegistBtn.setOnClickListener(OCL);
		mGetVcodeBtn.setOnClickListener(OCL);
		mBackBtn.setOnClickListener(OCL);
		btn_fw.setOnClickListener(OCL);
		btn_pra.setOnClickListener(OCL);
		service_check.setOnClickListener(OCL);
		// The SMS-login link has its own listener class, which is given this activity.
		btn_sms_login.setOnClickListener(new AccountRegistClickListener(this));
		// Only these three buttons get the press highlight from OTL.
		goGeneralRegistBtn.setOnTouchListener(OTL);
		mAccountRegistBtn.setOnTouchListener(OTL);
		mBackBtn.setOnTouchListener(OTL);
		
	}
	
	/**
	 * Gives a button a translucent dark background while it is pressed and the finger stays inside
	 * it. Release or cancel clears it. Returning false lets the click listener still receive the
	 * event.
	 */
	private View.OnTouchListener OTL = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			//原来颜色
			int bgColor = Color.TRANSPARENT;
			switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            //按下的背景色
            bgColor = 0x40000000;
            break;
            case MotionEvent.ACTION_MOVE:
            	int x = (int)event.getX();
				int y = (int)event.getY();
				// A move outside the 0..width by 0..height box drops the highlight, for example x
				// = -5 or y = height + 1.
				if(x<0||x>v.getWidth()||y<0||y>v.getHeight())
				{
					bgColor = Color.TRANSPARENT;
				}
				else
				{
					bgColor = 0x40000000;
				}
            
            break;
            case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			//改变颜色为原来颜色
            bgColor = Color.TRANSPARENT;
			break;
			}
		
			((Button)v).setBackgroundColor(bgColor);
			
			return false;
		}
	};
	
	private void InitCtrls(){

		// Every view id is looked up by name at runtime through ResourceHelper.
		layoutRes = (LinearLayout)findViewById(ResourceHelper.getIdentifier(this, "R.id.layout_account_reg"));
		
		goGeneralRegistBtn =(Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_togeneral_reg"));
		mAccountRegistBtn = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_account_reg"));
		mGetVcodeBtn = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_getVcode"));
		
		edt_account_name = (EditText)findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_account_name"));
		edt_account_pw = (EditText)findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_account_pw"));
		edt_account_vcode = (EditText)findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_account_vcode"));
		mBackBtn = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_regbackto_login"));
		
		serviceLinearLayout = (LinearLayout)findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_account_layout_service"));

		//service
		service_check = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_account_btn_sel_service"));
		btn_fw = (TextView)findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_account_btn_sel_service_fw"));
		btn_pra = (TextView)findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_account_btn_sel_service_pra"));
		btn_sms_login = (TextView)findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_account_btn_sms_login"));
		
	}
	
	final void SendToHandler(int _nWhat, String _sObj){
		// Posts to the main-thread Handler, so worker threads can call it safely for view work;
		// messages are handled in the order they are sent.
		Message msg = new Message();
		msg.what = _nWhat;
		msg.obj=_sObj;
		if (handler != null){
			handler.sendMessage(msg);
		}
	}
	
	public static void sendMessage(AccountRegist ac, int what, String obj){
		ac.SendToHandler(what, obj);
	}

	public static void setState(AccountRegist ac, int state){
		ac.registerType = state;
	}

	public static void setCodeState(AccountRegist ac, int left){
		ac.leftTimes = left;
	}

	public static View getCaptureView(AccountRegist ac){
		return ac.layoutRes;
	}

	public static View getServiceView(AccountRegist ac){
		return ac.btn_fw;
	}

	public static View getSmsLoginView(AccountRegist ac){
		return ac.btn_sms_login;
	}

	public static View getSendCodeView(AccountRegist ac){
		return ac.mGetVcodeBtn;
	}

	public static View getRegisterView(AccountRegist ac){
		return ac.mAccountRegistBtn;
	}

	public static View getBackView(AccountRegist ac){
		return ac.mBackBtn;
	}

	public static SharedPreferences getPreferences(AccountRegist ac){
		return ac.preferences;
	}

	public static void sendCode(AccountRegist ac){
		ac.getVcode();
	}

	public static void register(AccountRegist ac){
		ac.accountRegister();
	}

	/**
	 * A positive count shows the locked look, with the seconds formatted into ml_tt_left_times. A
	 * count of 0 or less restores the normal look and text and clears bGeting.
	 */
	final void ShowBtnState(int _nLeftTime){
		if (_nLeftTime > 0){
			mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_yzm_2"));
			mGetVcodeBtn.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			mGetVcodeBtn.setText(String.format(getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_left_times")), _nLeftTime));
		}else{
			mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_yzm_1"));
			mGetVcodeBtn.setText(getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_get_vercode")));
			bGeting = false;
		}
	}
	
	final void accountRegister(){
			// Input is trimmed, so a field holding only spaces counts as empty.
			String sUserName = edt_account_name.getText().toString().trim();
			String sPassword = edt_account_pw.getText().toString().trim();
			String sVcode = edt_account_vcode.getText().toString().trim();
			// Checks run in the order terms, name, password, code. The first failure shows one
			// toast and stops; a RegisterThread starts only when all checks pass.
			if(openService && !serviceAgreed){
				SendToHandler(10, getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_reg_sure_service")));
			}else{
				if(sUserName == null || "".equals(sUserName)){
					
					SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_2")));
				}else if(sPassword == null || "".equals(sPassword)){
					
					SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_3")));
				}else if(sVcode == null || "".equals(sVcode)){
					
					SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_11")));
				}else{
					new RegisterThread(this, sUserName, sPassword, sVcode).start();
				}
			}
		
		
		
	}
	
	
	final void getVcode(){
		
			// A tap while the countdown runs does nothing and shows no toast.
			if (!bGeting){
				String sUserName = edt_account_name.getText().toString().trim();
				if(sUserName == null || "".equals(sUserName)){
					
					SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_12")));
				}else{
					// The 60-second lock starts before the request; a failed request cuts it
					// short (leftTimes = 1).
					setVcodeBtnState(60);
					new SendRegisterCodeThread(this, sUserName).start();
				}
			
			}
		
	}
	
	final void getVcodeFinish(String _sJson){
		try {
			JSONObject jsonObj = new JSONObject(_sJson);
			// The reply JSON needs an int "result" and a string "msg". A missing key or bad JSON
			// raises JSONException, which shows the generic ml_tt_login_10 text.
			int nResult = jsonObj.getInt("result"); //200成功
			if (nResult != 200){
				// After a failure, leftTimes is forced to 1, so the countdown ends at its next
				// tick and a new code can be requested.
				leftTimes = 1; //获取验证码失败，不用维持
			}
			// The server's msg is shown for success and failure alike.
			SendToHandler(10, jsonObj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_10")));
		}
	}
	
	final void registerFinish(String _sJson){
		try {
			JSONObject jsonObj=new JSONObject(_sJson);
			int nResult = jsonObj.getInt("result"); //200成功
			if (nResult == 200){
				String username = "";
				String password = "";
				
				// For any other registerType, empty strings are sent, so Login gets blank name and
				// password extras.
				if (registerType == 2){
					username = edt_account_name.getText().toString().trim();
					password = edt_account_pw.getText().toString().trim();
				}
				
				Intent intent = new Intent(this, Login.class);
				// Login receives the whole reply JSON as regSucc.
				intent.putExtra("regSucc", _sJson);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				startActivity(intent);
				// The dialog is shown after Login is started, and this activity is not finished
				// here.
				saveCurrentImage();
			}else{
				SendToHandler(10, jsonObj.getString("msg"));
			}
			
		}catch (JSONException e){
			e.printStackTrace();
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_10")));
		}
	}

	private void saveCurrentImage(){
		DialogBuilder builder = new DialogBuilder(this);
		// The first listener is a RegisterDialogListener for this activity; the second only
		// dismisses the dialog.
		builder.setListeners(new RegisterDialogListener(this), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.createWarnDialog().show();
	}
	
	private void setVcodeBtnState(int _nSeconds){
			if (!bGeting){
				// Set here, before the ticks start: a second tap finds the lock taken, and a failed
				// request's leftTimes = 1 is not overwritten by the start value.
				bGeting = true;
				leftTimes = _nSeconds;
				// Each pass decrements, sleeps one second, then posts the new value. Starting from
				// 60, it posts 59 down to 0 and then one more 0. When leftTimes has been set to 1,
				// the next pass posts 0 and the loop ends.
				Thread thread = new Thread(){
					public void run(){
						while (leftTimes > 0){
							leftTimes--;
							try {
								Thread.sleep(1000);
								SendToHandler(7, String.valueOf(leftTimes));
								
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						SendToHandler(7, "0");
					}
				};
				thread.start();
			}
			
			
		
	}
	
	private String urlEncode(String originUrl, String _cs){
		// If the charset name is not supported, the input is returned unencoded.
		try {
			return URLEncoder.encode(originUrl, _cs);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return originUrl;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	try {
			// If inflation fails, the exception is only printed and startup goes on.
			setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_reg_account"));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	preferences = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
    	
        InitCtrls();
        BindEvent();
        
        long leftTime = preferences.getLong("vCodeLeftTime", 0);
        long nowTime = System.currentTimeMillis();
        // vCodeLeftTime holds an absolute end time in milliseconds. For example, an end time
        // 25,400 ms after now resumes the countdown at 25 seconds through integer division.
        if (leftTime - nowTime > 0){
        	setVcodeBtnState((int)(leftTime - nowTime)/1000);
        }
        
        // With no stored value, both flags default to true. A first run therefore counts as agreed
        // and shows the panel.
        serviceAgreed = preferences.getBoolean("flag3", true);
        

		openService = preferences.getBoolean("showServiceView", true);
		if(!openService){
			serviceLinearLayout.setVisibility(View.GONE);
		}else{
			serviceLinearLayout.setVisibility(View.VISIBLE);
		}

		if (serviceAgreed){
			service_check.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_2"));
		}else{
			service_check.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_1"));
		}
    }
    
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	if (bGeting){
    		// Stores now plus the remaining seconds in milliseconds. With no countdown it stores
    		// 0, which the check in onCreate treats as no countdown.
    		preferences.edit().putLong("vCodeLeftTime", System.currentTimeMillis() + leftTimes * 1000).commit();
    	}else{
    		preferences.edit().putLong("vCodeLeftTime", 0).commit();
    	}
    }

}
