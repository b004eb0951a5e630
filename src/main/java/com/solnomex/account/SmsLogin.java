package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.LoginManager;
import app.account.SendCodeTask;
import app.account.SmsLoginClickListener;
import app.account.VCodeLoginTask;

/**
 * Login with a verification code sent to the phone. The reply goes to the login listener.
 */
public class SmsLogin extends Activity {

	EditText edt_phone, edt_vcode;
	Button btn_getVcode, btn_login, btn_register, btn_service, btn_back;
	Dialog loadingDialog;
	SharedPreferences preferences;
	// Seconds until a new code may be requested; 1 ends the countdown at the next tick.
	volatile int leftTimes;

	// 7 countdown tick, 10 toast, 11/12 loading dialog, 16 code reply, 20 login reply
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				ShowBtnState(--leftTimes);
				if (leftTimes > 0)
					sendEmptyMessageDelayed(7, 1000);
				break;
			case 10:
				Toast.makeText(SmsLogin.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 11:
			case 12:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				if (msg.what == 11) {
					loadingDialog = LoadingDialog.createLoadingDialog(SmsLogin.this, "", (String) msg.obj, null);
					loadingDialog.show();
				}
				break;
			case 16:
				getVcodeFinish((String) msg.obj);
				break;
			case 20:
				loginFinish((String) msg.obj);
				break;
			}
		}
	};

	final void SendToHandler(int what, String obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	final void ShowBtnState(int left) {
		if (left > 0) {
			btn_getVcode.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_yzm_2"));
			btn_getVcode.setText(String.format(getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_left_times")), left));
		} else {
			btn_getVcode.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_yzm_1"));
			btn_getVcode.setText(getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_get_vercode")));
		}
	}

	public void sendCode() {
		if (leftTimes > 0) {
			return;
		}
		String phone = edt_phone.getText().toString().trim();
		if ("".equals(phone)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_12")));
			return;
		}
		leftTimes = 60;
		ShowBtnState(leftTimes);
		handler.sendEmptyMessageDelayed(7, 1000);
		new SendCodeTask(this, phone).start();
	}

	public void login() {
		String phone = edt_phone.getText().toString().trim();
		String vcode = edt_vcode.getText().toString().trim();
		if ("".equals(phone)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_12")));
		} else if ("".equals(vcode)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_11")));
		} else {
			new VCodeLoginTask(this, phone, vcode).start();
		}
	}

	final void getVcodeFinish(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.getInt("result") != 200) {
				leftTimes = 1; // no code was sent: the user may ask again
			}
			SendToHandler(10, obj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_10")));
		}
	}

	// 200: keep the refresh token for auto-login, report to the login listener and close
	final void loginFinish(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			int result = obj.getInt("result");
			if (result == 200) {
				JSONObject data = obj.getJSONObject("data");
				preferences.edit().putString("refreshToken", data.getString("refreshToken"))
						.putString("loginType", "phone").putBoolean("bAutoLogin", true).commit();
				if (LoginManager.getLoginCallback() != null)
					LoginManager.getLoginCallback().onSuccess(data);
				finish();
			} else {
				if (LoginManager.getLoginCallback() != null)
					LoginManager.getLoginCallback().onFailure(result);
				SendToHandler(10, obj.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_10")));
		}
	}

	public static View getLoginView(SmsLogin a) { return a.btn_login; }
	public static View getSendCodeView(SmsLogin a) { return a.btn_getVcode; }
	public static View getServiceView(SmsLogin a) { return a.btn_service; }
	public static View getRegisterView(SmsLogin a) { return a.btn_register; }
	public static View getBackView(SmsLogin a) { return a.btn_back; }
	public static SharedPreferences getPreferences(SmsLogin a) { return a.preferences; }
	public static void sendMessage(SmsLogin a, int what, String obj) { a.SendToHandler(what, obj); }
	public static void setSendCodeState(SmsLogin a, int state) { a.leftTimes = state; }

	private View find(String id) {
		return findViewById(ResourceHelper.getIdentifier(this, "R.id." + id));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_sms_login"));
		preferences = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
		edt_phone = (EditText) find("ml_sms_edt_phone");
		edt_vcode = (EditText) find("ml_sms_edt_vcode");
		btn_getVcode = (Button) find("ml_sms_btn_getVcode");
		btn_login = (Button) find("ml_sms_btn_login");
		btn_register = (Button) find("ml_sms_btn_register");
		btn_service = (Button) find("ml_sms_btn_service");
		btn_back = (Button) find("ml_sms_btn_back");
		btn_getVcode.setTextColor(Color.WHITE);
		ShowBtnState(0);
		SmsLoginClickListener l = new SmsLoginClickListener(this);
		for (View v : new View[] { btn_login, btn_getVcode, btn_service, btn_register, btn_back })
			v.setOnClickListener(l);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(7);
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}
}
