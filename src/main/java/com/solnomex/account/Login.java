/*
 * On start, reads the "flag1", "flag2", "flag3" and "showServiceView" flags and the AES-stored
 * credentials from the "AccountInfo" preferences, fills the fields, and may schedule an automatic
 * login. The login button validates the input and starts LoginTask. Replies come back as Handler
 * messages, and codes 0 and 13 reach LoginFinish, which saves or clears the credentials and
 * finishes on result 200. Registration results arrive either as "regSucc" extras in the starting
 * intent or as result code 15 from the register screen. Both paths put the name and password into
 * the fields before LoginFinish, and static helpers expose the fields and stored values to outside
 * code.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.account.LoginTask;

import com.solnomex.utils.AESEncode;
import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.ResourceHelper;
import com.solnomex.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. It can fill in stored credentials, start an automatic login, and report the server
 * result to the listener registered through MelreDor.
 */
public class Login extends Activity {
	static {
		 // Loads the native MLFunc library when the class is initialized, before any instance
		 // exists. If it cannot be found, the class fails to load with UnsatisfiedLinkError.
		 System.loadLibrary("MLFunc");
	}

	Button btn_login;
	Button btn_modify_pw;
	private Button btn_log_user_service;
	TextView btn_toregist;
	private Button btn_forgetmm;
	private TextView btn_fw;
	private TextView btn_pra;
	EditText edt_username;
	EditText edt_psw;
	/**
	 * Holds the decrypted stored credentials after initLocalData, and the typed ones after a login
	 * tap. autoLogin and the static getters read these two fields.
	 */
	String Login_name;
	String Login_password;
	Button btn_select1;
	Button btn_select2;
	Button service_check;
	/**
	 * These four mirror "flag1", "flag2", "flag3" and "showServiceView". Each click handler flips
	 * its field and commits it to the preferences in the same step.
	 */
	boolean rememberPassword;
	boolean autoLoginChecked;
	boolean serviceAgreed;
	boolean openService;
	boolean bAutoLogin; // 自动登陆
	private boolean isLocking;
	SharedPreferences preferences;
	//首次登陆加载数据
	Dialog loadingDialog;
	private LinearLayout serviceLinearLayout;

	// 显示对话信息
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Every message first closes a showing loading dialog, so a code 11 replaces any
			// earlier one, and any reply or error ends the wait.
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

			switch (msg.what) {
				case 0:
				case 13:
					LoginFinish((String) msg.obj);
					break;
				case 11:
					loadingDialog = LoadingDialog.createLoadingDialog(Login.this, "", (String) msg.obj, null);
					loadingDialog.show();
					break;
				case 10:
					// Code 10 shows the text as a popup centered on the "ml_id_first" view instead
					// of a system toast. The popup is shown only when ToastUtil returns one.
					PopupWindow pw = ToastUtil.makeToast(Login.this, (String) msg.obj);
					InputMethodManager imm = (InputMethodManager)Login.this.getSystemService(
					        Context.INPUT_METHOD_SERVICE);
					//得到InputMethodManager的实例
					if (!imm.isActive()) {
					    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS);
					    //关闭软键盘，开启方法相同，这个方法是切换开启与关闭状态的
					}
					if(pw!=null)
						pw.showAtLocation((View) findViewById(ResourceHelper.getIdentifier(Login.this,"R.id.ml_id_first")), Gravity.CENTER | Gravity.CENTER, 0, 0);
					break;
			}
			super.handleMessage(msg);
		}
	};
	// login finish, login callback and finish activity
	final void LoginFinish(String info) {
		// The reply must carry an int "result". On 200 with a listener set, a missing "data"
		// object throws before the credentials are saved, so the catch shows the request-failed
		// text and the screen stays open.
		try {
			JSONObject loginRes = new JSONObject(info);
			int info_result = loginRes.getInt("result");
			// The listener is told before preferences are written and the activity finishes. Any
			// other code goes to onFailure with that code, then the server's "msg" is shown.
			if (info_result == 200) {
				if(MelreDor.getInstance().getLoginCallback() !=null){
					JSONObject data = loginRes.getJSONObject("data");
					MelreDor.getInstance().getLoginCallback().onSuccess(data);
				}
				// With rememberPassword set, both fields are stored encrypted. Otherwise only the
				// password is cleared, and the saved username stays.
				if (rememberPassword) {
					String username = edt_username.getText().toString().trim();
					String password = edt_psw.getText().toString().trim();
					preferences.edit().putString("username", aes(username)).commit();
					preferences.edit().putString("password", aes(password)).commit();
				} else {
					preferences.edit().putString("password", "").commit();
				}
				finish();
			} else {
				if(MelreDor.getInstance().getLoginCallback() !=null){
					MelreDor.getInstance().getLoginCallback().onFailure(info_result);
				}
				String errmsg = loginRes.getString("msg");
				if (errmsg != null)
					SendToHandler(10, errmsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_10")));
		}

	}

	final void SendToHandler(int i, String s) {
		// Builds a fresh Message with the code in what and the text in obj. The handler runs it on
		// the thread that built the activity, so worker threads may call this.
		Message message = new Message();
		message.what = i;
		message.obj = s;
		if (handler != null)
			handler.sendMessage(message);
	}

	private String aes(String password) {
		// Any encryption failure is printed and yields an empty string, which is then what gets
		// stored.
		AESEncode aes = new AESEncode();
		String aesPassword = "";
		try {
			aesPassword = aes.encrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return aesPassword;
	}

	final void autoLogin() {
		// Runs doLogin on a new thread with the Login_name and Login_password values that
		// initLocalData decrypted.
		new Thread() {
			public void run() {
				doLogin(Login_name, Login_password);
				this.interrupt();
			}
		}.start();
	}

	private String dec(String password) {
		// A value that fails to decrypt becomes an empty string, which the auto-login check in
		// initLocalData treats as a missing credential.
		AESEncode aes = new AESEncode();
		String aesPassword = "";
		try {
			aesPassword = aes.decrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return aesPassword;
	}

	// account login
	final void doLogin(String username, String userpwd) {

		// Does no checks of its own. The login button validates first, while autoLogin relies on
		// initLocalData having confirmed that both stored values are non-empty.
		new LoginTask(this, username, userpwd).start();
	}

	/**
	 * These static helpers let code outside the class post handler messages, start a login, and
	 * read or set the input fields and stored credentials.
	 */
	public static void sendMessage(Login login, int what, String obj) {
		login.SendToHandler(what, obj);
	}

	public static void startLogin(Login login, String username, String userpwd) {
		login.doLogin(username, userpwd);
	}

	public static EditText getUserNameInput(Login login) {
		return login.edt_username;
	}

	public static EditText getPasswordInput(Login login) {
		return login.edt_psw;
	}

	public static String getUserName(Login login) {
		return login.Login_name;
	}

	public static String getPassword(Login login) {
		return login.Login_password;
	}

	public static void setUserName(Login login, String name) {
		login.Login_name = name;
	}

	public static void setPassword(Login login, String password) {
		login.Login_password = password;
	}

	/**
	 * Set by GeneralRegist after a successful registration. The fields are filled before
	 * LoginFinish so it can store them when rememberPassword is set.
	 */
	private void fromRegdata(Bundle savedInstanceState) {
		Intent from = getIntent();
		// A launch from MelreDor carries no extras, so this step does nothing there.
		if (from.getStringExtra("regSucc") != null) {
			String regResuInfo = from.getStringExtra("regSucc");
			edt_username.setText(from.getStringExtra("username"));
			edt_psw.setText(from.getStringExtra("password"));
			LoginFinish(regResuInfo);
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_4")));
		}
	}

	private View.OnTouchListener OTL = new View.OnTouchListener() {

		// Pressing darkens the modify, login and register buttons, and releasing restores their
		// colors. Returning false keeps the click listeners working.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {

				if (v.getId() == btn_modify_pw.getId()) {
					v.setBackgroundColor(Color.parseColor("#2148a7"));
				} else if (v.getId() == btn_login.getId()) {
					v.setBackgroundColor(Color.parseColor("#b47a08"));
				} else if (v.getId() == btn_toregist.getId()) {
					v.setBackgroundColor(Color.parseColor("#3c63a2"));
				}
				v.setPadding(0, 0, 0, 0);
			} else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {

				if (v.getId() == btn_modify_pw.getId()) {
					v.setBackgroundColor(Color.parseColor("#243A80"));
				} else if (v.getId() == btn_login.getId()) {
					v.setBackgroundColor(Color.parseColor("#FFAB0E"));
				} else if (v.getId() == btn_toregist.getId()) {
					v.setBackgroundColor(Color.parseColor("#364A7E"));
				}
				v.setPadding(0, 0, 0, 0);

			}
			return false;
		}
	};

	/**
	 * Needs the views from initLoginView. Defaults when nothing is stored: rememberPassword true,
	 * autoLoginChecked false, serviceAgreed true, service row shown.
	 */
	private void initLocalData() {
		isLocking = false;
		preferences = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
		rememberPassword = preferences.getBoolean("flag1", true);
		autoLoginChecked = preferences.getBoolean("flag2", false);
		serviceAgreed = preferences.getBoolean("flag3", true);
		openService = preferences.getBoolean("showServiceView", true);

		if (!openService) {
			serviceLinearLayout.setVisibility(View.GONE);
		} else {
			serviceLinearLayout.setVisibility(View.VISIBLE);
		}

		if (serviceAgreed) {
			service_check.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_2"));
		} else {
			service_check.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_1"));
		}
		// Stored values are trimmed and then decrypted. The name fills its field even when
		// rememberPassword is off; the password is filled only when it is on.
		Login_name = preferences.getString("username", "").trim();
		Login_name = dec(Login_name);
		Login_password = preferences.getString("password", "").trim();
		Login_password = dec(Login_password);
		edt_username.setText(Login_name);
		if (rememberPassword) {
			btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_2"));
			edt_psw.setText(Login_password);
			// Auto-login needs rememberPassword and autoLoginChecked and a non-empty stored name and
			// password. If a credential is missing, autoLoginChecked is cleared and saved, so it is not
			// retried on the next launch.
			if (autoLoginChecked) {
				// For example, a stored name with a password that failed to decrypt gives an empty
				// Login_password and lands in this branch.
				if ((Login_name == null) || "".equals(Login_name) || (Login_password == null)
						|| "".equals(Login_password)) {
					autoLoginChecked = false;
					preferences.edit().putBoolean("flag2", autoLoginChecked).commit();
				} else {
					btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_2"));
					// The loading dialog covers the 1.5-second wait. Its dismiss callback is
					// empty, and the first handler message closes it.
					loadingDialog = LoadingDialog.createLoadingDialog(this, getString(ResourceHelper.getIdentifier(this,
							"R.string.ml_tt_login_5")), getString(ResourceHelper.getIdentifier(this,
									"R.string.ml_tt_login_6")),
							new LoadingDialog.MissCallback() {
								@Override
								public void onMiss() {
								}
							});
					loadingDialog.show();

					// onCreate runs on the main thread, so this Handler posts there. After 1500
					// ms, autoLogin starts the request with the stored values.
					Handler loginHandler = new Handler();
					loginHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							autoLogin();
						}
					}, 1500);
				}
			} else {
				btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_1"));
			}
		} else {
			// With rememberPassword off, both boxes show unchecked whatever "flag2" holds, and no
			// automatic login is attempted.
			btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_1"));
			btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_1"));
		}
	}

	private void initLoginView() {
		// Must follow setContentView. It marks both boxes checked, and initLocalData then sets
		// them from the stored flags.
		edt_username = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_general_name"));
		edt_psw = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_psw"));
		btn_select1 = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_select1"));
		btn_select2 = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_select2"));
		btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_2"));
		btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_2"));
		btn_login = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_login"));
		btn_toregist = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_toregist"));
		btn_forgetmm = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_forgetmm"));
		btn_modify_pw = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_modify_pw"));
		btn_log_user_service = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_log_user_service"));
		serviceLinearLayout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.ml_login_layout_service"));
		service_check = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service"));
		btn_fw = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service_fw"));
		btn_pra = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service_pra"));

	}

	// 数据回传
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only btn_toregist starts an activity for a result, so code 15 comes back from that
		// screen. Its extras match the ones fromRegdata reads and go through the same steps.
		if (resultCode == 15) {
			Bundle resData = data.getExtras();
			String regResuInfo = resData.getString("regSucc");
			edt_username.setText(resData.getString("username"));
			edt_psw.setText(resData.getString("password"));
			LoginFinish(regResuInfo);
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_4")));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: the views must be found before initLocalData fills them, and fromRegdata
		// runs after it, so a registration result overrides the stored credentials in the fields.
		try {
			setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_login"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			initLoginView();
		} catch (Exception e) {

			e.printStackTrace();
		}
		initLocalData();

		fromRegdata(savedInstanceState);

		// These two boxes write "flag1" and "flag2" on each tap. Unchecking remember does not
		// clear the saved password until the next successful login.
		btn_select1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (rememberPassword) {
					rememberPassword = false;
					preferences.edit().putBoolean("flag1", rememberPassword).commit();
					btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
							"R.drawable.ml_tt_check_1"));
				} else {
					rememberPassword = true;
					preferences.edit().putBoolean("flag1", rememberPassword).commit();
					btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
							"R.drawable.ml_tt_check_2"));
				}
			}
		});

		btn_select2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (autoLoginChecked) {
					autoLoginChecked = false;
					preferences.edit().putBoolean("flag2", autoLoginChecked).commit();
					btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
							"R.drawable.ml_tt_check_1"));
				} else {
					autoLoginChecked = true;
					preferences.edit().putBoolean("flag2", autoLoginChecked).commit();
					btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
							"R.drawable.ml_tt_check_2"));
				}

			}
		});

		btn_log_user_service.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent accountServiceIntent = new Intent(Login.this, ServiceGame.class);
				Login.this.startActivity(accountServiceIntent);
			}
		});

		btn_login.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Checks follow the registration screen's order: the terms agreement when shown,
				// then an empty name, then an empty password. The trimmed input also replaces
				// Login_name and Login_password.
				if (openService && !serviceAgreed) {
					SendToHandler(10, getString(ResourceHelper.getIdentifier(Login.this,
							"R.string.ml_reg_sure_service")));
				} else {
					Login_name = edt_username.getText().toString().trim();
					Login_password = edt_psw.getText().toString().trim();
					if (Login_name == null || "".equals(Login_name))
						SendToHandler(10, getString(ResourceHelper.getIdentifier(Login.this,
								"R.string.ml_tt_login_2")));
					else if (Login_password == null || "".equals(Login_password))
						SendToHandler(10, getString(ResourceHelper.getIdentifier(Login.this,
								"R.string.ml_tt_login_3")));
					else {
						doLogin(Login_name, Login_password);
					}
				}
			}
		});
		// 去注册
		btn_toregist.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, AccountRegist.class);
				// Started for a result, so a code 15 reply reaches onActivityResult here.
				Login.this.startActivityForResult(intent, 0);
			}
		});

		// 忘记密码
		btn_forgetmm.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Login.this.startActivity(new Intent(Login.this, FindPassword.class));
			}
		});
		// 修改密码
		btn_modify_pw.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, MotifyPassword.class);
				Login.this.startActivity(intent);
			}
		});

		// 同意服务条款
		service_check.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Shares "flag3" with the registration screen, so a change here shows there too.
				if (serviceAgreed) {
					service_check.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
							"R.drawable.ml_tt_check_1"));
					serviceAgreed = false;
					preferences.edit().putBoolean("flag3", serviceAgreed).commit();
				} else {
					service_check.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
							"R.drawable.ml_tt_check_2"));
					serviceAgreed = true;
					preferences.edit().putBoolean("flag3", serviceAgreed).commit();
				}

			}
		});

		// 游戏服务条款
		btn_fw.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, ServiceGame.class);
				intent.putExtra("from", "service");
				Login.this.startActivity(intent);
			}
		});

		btn_pra.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, ServiceGame.class);
				intent.putExtra("from", "privacy");
				Login.this.startActivity(intent);
			}
		});

		btn_modify_pw.setOnTouchListener(OTL);
		btn_toregist.setOnTouchListener(OTL);
		btn_login.setOnTouchListener(OTL);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The terms row is hidden while paused. onResume shows it again only when openService is
		// true, so a row turned off by preference stays hidden.
		if (serviceLinearLayout != null) {
			serviceLinearLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (serviceLinearLayout != null) {
			if (openService) {
				serviceLinearLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
