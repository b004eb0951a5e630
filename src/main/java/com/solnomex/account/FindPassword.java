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

import app.account.FindPasswordClickListener;
import app.account.ResetPasswordThread;
import app.account.SendResetCodeThread;

/**
 * Forgotten password: a code sent to the phone account sets a new password.
 */
public class FindPassword extends Activity {

	EditText edt_phone, edt_vcode, edt_npw;
	Button btn_getVcode, btn_reset, btn_modify, btn_back;
	Dialog loadingDialog;
	SharedPreferences preferences;
	// Seconds until a new code may be requested; 1 ends the countdown at the next tick.
	volatile int leftTimes;

	// 7 countdown tick, 10 toast, 11/12 loading dialog, 16 code reply, 18 reset reply
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				ShowBtnState(--leftTimes);
				if (leftTimes > 0)
					sendEmptyMessageDelayed(7, 1000);
				break;
			case 10:
				Toast.makeText(FindPassword.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 11:
			case 12:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				if (msg.what == 11) {
					loadingDialog = LoadingDialog.createLoadingDialog(FindPassword.this, "", (String) msg.obj, null);
					loadingDialog.show();
				}
				break;
			case 16:
			case 18:
				replyFinish(msg.what, (String) msg.obj);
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

	final String toastIfEmpty(EditText edt, String msgRes) {
		String s = edt.getText().toString().trim();
		if ("".equals(s))
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, msgRes)));
		return s;
	}

	public static void sendCode(FindPassword a) {
		if (a.leftTimes > 0)
			return;
		String phone = a.toastIfEmpty(a.edt_phone, "R.string.ml_tt_login_12");
		if ("".equals(phone))
			return;
		a.leftTimes = 60;
		a.ShowBtnState(a.leftTimes);
		a.handler.sendEmptyMessageDelayed(7, 1000);
		new SendResetCodeThread(a, phone).start();
	}

	public static void resetPassword(FindPassword a) {
		String phone = a.toastIfEmpty(a.edt_phone, "R.string.ml_tt_login_12");
		if ("".equals(phone))
			return;
		String vcode = a.toastIfEmpty(a.edt_vcode, "R.string.ml_tt_login_11");
		if ("".equals(vcode))
			return;
		String npw = a.toastIfEmpty(a.edt_npw, "R.string.ml_pwd_new");
		if (!"".equals(npw))
			new ResetPasswordThread(a, phone, vcode, npw).start();
	}

	// Shows the server's message; a refused code request may be asked again, a reset closes the screen.
	final void replyFinish(int what, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			int result = obj.getInt("result");
			SendToHandler(10, obj.getString("msg"));
			if (what == 16 && result != 200)
				leftTimes = 1;
			if (what == 18 && result == 200)
				finish();
		} catch (JSONException e) {
			e.printStackTrace();
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_10")));
		}
	}

	public static View getBackView(FindPassword a) { return a.btn_back; }
	public static View getModifyPasswordView(FindPassword a) { return a.btn_modify; }
	public static View getSendCodeView(FindPassword a) { return a.btn_getVcode; }
	public static View getResetView(FindPassword a) { return a.btn_reset; }
	public static SharedPreferences getPreferences(FindPassword a) { return a.preferences; }
	public static void sendMessage(FindPassword a, int what, String obj) { a.SendToHandler(what, obj); }
	public static void setCodeState(FindPassword a, int state) { a.leftTimes = state; }

	private View find(String id) {
		return findViewById(ResourceHelper.getIdentifier(this, "R.id." + id));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_find_password"));
		preferences = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
		edt_phone = (EditText) find("ml_pwd_edt_phone");
		edt_vcode = (EditText) find("ml_pwd_edt_vcode");
		edt_npw = (EditText) find("ml_pwd_edt_npw");
		btn_getVcode = (Button) find("ml_pwd_btn_getVcode");
		btn_reset = (Button) find("ml_pwd_btn_reset");
		btn_modify = (Button) find("ml_pwd_btn_modify");
		btn_back = (Button) find("ml_pwd_btn_back");
		btn_getVcode.setTextColor(Color.WHITE);
		ShowBtnState(0);
		FindPasswordClickListener l = new FindPasswordClickListener(this);
		for (View v : new View[] { btn_getVcode, btn_reset, btn_modify, btn_back })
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
