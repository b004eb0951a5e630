package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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

import app.account.ChangePasswordClickListener;
import app.account.ChangePasswordThread;

/**
 * Change password: account name, old and new password.
 */
public class MotifyPassword extends Activity {

	EditText edt_name, edt_oldpw, edt_newpw;
	Button btn_submit, btn_find, btn_back;
	Dialog loadingDialog;
	SharedPreferences preferences;

	// 10 toast, 11/12 loading dialog, 17 change reply
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				Toast.makeText(MotifyPassword.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 11:
			case 12:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				if (msg.what == 11) {
					loadingDialog = LoadingDialog.createLoadingDialog(MotifyPassword.this, "", (String) msg.obj, null);
					loadingDialog.show();
				}
				break;
			case 17:
				changeFinish((String) msg.obj);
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

	// Shows the server's message; once changed, back to the login screen underneath.
	final void changeFinish(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			SendToHandler(10, obj.getString("msg"));
			if (obj.getInt("result") == 200)
				finish();
		} catch (JSONException e) {
			e.printStackTrace();
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_10")));
		}
	}

	public static void changePassword(MotifyPassword a) {
		String name = a.edt_name.getText().toString().trim();
		String oldpw = a.edt_oldpw.getText().toString().trim();
		String newpw = a.edt_newpw.getText().toString().trim();
		String empty = "".equals(name) ? "R.string.ml_tt_login_2" : "".equals(oldpw) ? "R.string.ml_pwd_old"
				: "".equals(newpw) ? "R.string.ml_pwd_new" : null;
		if (empty != null)
			a.SendToHandler(10, a.getString(ResourceHelper.getIdentifier(a, empty)));
		else
			new ChangePasswordThread(a, name, oldpw, newpw).start();
	}

	public static View getBackView(MotifyPassword a) { return a.btn_back; }
	public static View getFindPasswordView(MotifyPassword a) { return a.btn_find; }
	public static View getSubmitView(MotifyPassword a) { return a.btn_submit; }
	public static SharedPreferences getPreferences(MotifyPassword a) { return a.preferences; }
	public static void sendMessage(MotifyPassword a, int what, String obj) { a.SendToHandler(what, obj); }

	private View find(String id) {
		return findViewById(ResourceHelper.getIdentifier(this, "R.id." + id));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_modify_password"));
		preferences = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
		edt_name = (EditText) find("ml_pwd_edt_name");
		edt_oldpw = (EditText) find("ml_pwd_edt_oldpw");
		edt_newpw = (EditText) find("ml_pwd_edt_newpw");
		btn_submit = (Button) find("ml_pwd_btn_submit");
		btn_find = (Button) find("ml_pwd_btn_find");
		btn_back = (Button) find("ml_pwd_btn_back");
		ChangePasswordClickListener l = new ChangePasswordClickListener(this);
		for (View v : new View[] { btn_submit, btn_find, btn_back })
			v.setOnClickListener(l);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}
}
