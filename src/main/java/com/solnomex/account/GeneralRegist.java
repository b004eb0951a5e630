/*
 * Registration screen that opens with a generated account name and six-digit password, checks the
 * terms box and both fields, then starts GeneralRegisterThread with the trimmed input. Progress
 * and replies come back as Handler messages, posted through SendToHandler or the static
 * sendMessage. Codes 0 and 15 parse the reply in registerFinish, 11 and 12 show and hide the
 * loading dialog, and 10 shows a toast. The terms flag is stored in the "AccountInfo" preferences
 * under "flag3", the same key Login reads, so agreeing on either screen carries over. On a 200
 * reply it opens Login with the reply, plus the typed credentials when registerType is 1.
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
import com.melredor.sdk.MLSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.account.GeneralRegisterThread;
import app.util.DialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralRegist extends Activity {

    LinearLayout layoutRes;

    Button mGeneralRegistBtn;

    Button mAutoCreateBtn;

    Button toAccountRegistBtn;

    private EditText edt_general_name;

    private EditText edt_general_pw;

    Button mBackBtn;

    Button service_check;

    TextView btn_fw;

    TextView btn_pra;

    /**
     * Read from "showServiceView" in onCreate. When false, the terms row is hidden and
     * generalRegister skips the agreement check.
     */
    private boolean openService;

    private LinearLayout serviceLinearLayout;

    Dialog loadingDialog;

    SharedPreferences preferences;

    /**
     * Mirrors "flag3" and defaults to true when nothing is stored. Each tap on service_check flips
     * it and writes it back at once.
     */
    boolean serviceAgreed;

    /**
     * Only setState assigns this. registerFinish passes the field text to Login when it is 1, and
     * empty strings for any other value, including the default 0.
     */
    int registerType;

    /**
     * Stays empty until generalRegister passes its checks. Code outside the class reads it through
     * getChannelId.
     */
    String channelId = "";

    // 显示对话信息
    Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity, so
        // these cases run there even when a message is sent from another thread. Unknown codes go
        // only to super.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 15:
                    registerFinish((String) msg.obj);
                    break;
                case 11:
                    // Each code 11 builds a new dialog from msg.obj, and only the latest is kept
                    // in loadingDialog for cases 10 and 12 and onDestroy to dismiss.
                    loadingDialog = LoadingDialog.createLoadingDialog(GeneralRegist.this, "", (String) msg.obj, null);
                    loadingDialog.show();
                    break;
                case 12:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 10:
                    // Code 10 closes a showing loading dialog before the toast, so an error also
                    // ends the wait state.
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    Toast.makeText(GeneralRegist.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

            }
            super.handleMessage(msg);

        }
    };

    private View.OnClickListener OCL = new View.OnClickListener() {
        // One listener serves all seven bound views and tells them apart by view id. Going to
        // Login or AccountRegist finishes this screen, while the two terms pages open on top of
        // it.
        public void onClick(View v) {
            // 提交注册信息
            if (v.getId() == mGeneralRegistBtn.getId()) {
                generalRegister();
                // 返回登录界面
            } else if (v.getId() == mBackBtn.getId()) {
                Intent intent = new Intent(GeneralRegist.this, Login.class);
                GeneralRegist.this.startActivity(intent);
                GeneralRegist.this.finish();
                // 自动生成
            } else if (v.getId() == mAutoCreateBtn.getId()) {
                autoCreateRegInfo();
                // 跳转到账号注册界面
            } else if (v.getId() == toAccountRegistBtn.getId()) {
                Intent intent = new Intent();
                intent.setClass(GeneralRegist.this, AccountRegist.class);
                GeneralRegist.this.startActivity(intent);
                GeneralRegist.this.finish();
            }

            else if (v.getId() == btn_fw.getId()) {
                Intent intent = new Intent(GeneralRegist.this, ServiceGame.class);
                // The "from" extra is "service" here and "privacy" for btn_pra, the same values
                // Login sends.
                intent.putExtra("from", "service");
                GeneralRegist.this.startActivity(intent);
            }

            else if (v.getId() == btn_pra.getId()) {
                Intent intent = new Intent(GeneralRegist.this, ServiceGame.class);
                intent.putExtra("from", "privacy");
                GeneralRegist.this.startActivity(intent);
            }

            else if (v.getId() == service_check.getId()) {
                // The drawable and the preference change together, so the box on screen,
                // serviceAgreed and "flag3" stay in step. A failure in the drawable lookup is
                // printed and skips both updates.
                try {
                    if (serviceAgreed) {
                        service_check.setBackgroundResource(ResourceHelper.getIdentifier(GeneralRegist.this,
                                "R.drawable.ml_tt_check_1"));
                        serviceAgreed = false;
                        preferences.edit().putBoolean("flag3", false).commit();
                    } else {
                        service_check.setBackgroundResource(ResourceHelper.getIdentifier(GeneralRegist.this,
                                "R.drawable.ml_tt_check_2"));
                        serviceAgreed = true;
                        preferences.edit().putBoolean("flag3", true).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private View.OnTouchListener OTL = new View.OnTouchListener() {

        // Pressing darkens the four action buttons and releasing restores their normal color.
        // Returning false leaves the event unconsumed, so the click listener still runs.
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {

                if (v.getId() == mBackBtn.getId()) {
                    v.setBackgroundColor(Color.parseColor("#dec477"));
                } else if (v.getId() == mGeneralRegistBtn.getId()) {
                    v.setBackgroundColor(Color.parseColor("#b47a08"));
                } else if (v.getId() == mAutoCreateBtn.getId()) {
                    v.setBackgroundColor(Color.parseColor("#008390"));
                } else if (v.getId() == toAccountRegistBtn.getId()) {
                    v.setBackgroundColor(Color.parseColor("#2671d8"));
                }
                // Padding is forced to zero on both press and release, so the button keeps the
                // same padding in either state.
                v.setPadding(0, 0, 0, 0);
            } else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {

                if (v.getId() == mBackBtn.getId()) {
                    v.setBackgroundColor(Color.parseColor("#D77914"));
                } else if (v.getId() == mGeneralRegistBtn.getId()) {
                    v.setBackgroundColor(Color.parseColor("#FFAB0E"));
                } else if (v.getId() == mAutoCreateBtn.getId()) {
                    v.setBackgroundColor(Color.parseColor("#00ADBA"));
                } else if (v.getId() == toAccountRegistBtn.getId()) {
                    v.setBackgroundColor(Color.parseColor("#2F81F9"));
                }
                v.setPadding(0, 0, 0, 0);

            }
            return false;
        }
    };

    private void BindEvent() {
        // Must run after InitCtrls because it uses every view it binds. The terms links and
        // checkbox get only the click listener, not the press colors.
        mGeneralRegistBtn.setOnClickListener(OCL);
        mAutoCreateBtn.setOnClickListener(OCL);
        mBackBtn.setOnClickListener(OCL);
        toAccountRegistBtn.setOnClickListener(OCL);
        btn_fw.setOnClickListener(OCL);
        btn_pra.setOnClickListener(OCL);
        service_check.setOnClickListener(OCL);
        mGeneralRegistBtn.setOnTouchListener(OTL);
        mBackBtn.setOnTouchListener(OTL);
        mAutoCreateBtn.setOnTouchListener(OTL);
        toAccountRegistBtn.setOnTouchListener(OTL);
    }

    private void InitCtrls() {
        // Needs setContentView to have run first. Each id is resolved by name through
        // ResourceHelper before findViewById.
        layoutRes = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this, "R.id.layout_general_reg"));
        mGeneralRegistBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_general_reg"));
        toAccountRegistBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_tosave_reg"));
        mAutoCreateBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_auto_create"));
        edt_general_name = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_general_name"));
        edt_general_pw = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_general_pw"));
        mBackBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_regtoback_login"));
        serviceLinearLayout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this,
                "R.id.ml_general_layout_service"));
        service_check = (Button) findViewById(ResourceHelper
                .getIdentifier(this, "R.id.ml_general_btn_sel_service"));
        btn_fw = (TextView) findViewById(ResourceHelper.getIdentifier(this,
                "R.id.ml_general_btn_sel_service_fw"));
        btn_pra = (TextView) findViewById(ResourceHelper.getIdentifier(this,
                "R.id.ml_general_btn_sel_service_pra"));

    }

    final void SendToHandler(int i, String s) {
        // Builds a fresh Message with the code in what and the text in obj, which the handler
        // casts back to String. This lets worker threads report without touching views.
        Message message = new Message();
        message.what = i;
        message.obj = s;
        if (handler != null)
            handler.sendMessage(message);
    }

    final void autoCreateRegInfo() {
        String keyStr = "ABCDEFGHJKLMNPQRSTUVWXYZ";
        int ran = (int) (Math.random() * 24.0D);
        char eCode = keyStr.charAt(ran);
        // Time in tenths of a second less a fixed offset, so names made at least a tenth of a
        // second apart get different digits.
        long currentTime = (System.currentTimeMillis() / 100L - 14515776000L);
        String genUserName = eCode + Long.toString(currentTime);
        // Math.random is below 1, so randomPercent runs from 0 to 899998 and the password is
        // always six digits, 100000 to 999998. For example, 0.5 gives 449999 and the password
        // 549999.
        int randomPercent = (int) (Math.random() * 899999.0D);
        String genPassWord = Integer.toString(100000 + randomPercent);

        edt_general_name.setText(genUserName);
        edt_general_pw.setText(genPassWord);
    }

    final void generalRegister() {
        // Checks run in a fixed order and stop at the first failure, each shown as a code 10
        // toast: the terms agreement when the row is shown, then an empty name, then an empty
        // password.
        final String strUserName = edt_general_name.getText().toString().trim();
        final String strPwNum = edt_general_pw.getText().toString().trim();
        if (openService && !serviceAgreed) {
            SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_reg_sure_service")));
        } else {
            if (strUserName == null || "".equals(strUserName)) {
                SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_2")));
            } else if (strPwNum == null || "".equals(strPwNum)) {
                SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_8")));
            } else {
                // channelId is set before the thread starts, so a getChannelId call made after
                // start returns the channel that was current at submit time.
                channelId = Integer.toString(MLSDK.getInstance().getCurrChannel());
                new GeneralRegisterThread(this, strUserName, strPwNum).start();
            }
        }

    }

    /**
     * These static helpers give code outside the class the handler, channelId, registerType, the
     * four action buttons, and the register and generate actions.
     */
    public static void sendMessage(GeneralRegist ac, int what, String obj) {
        ac.SendToHandler(what, obj);
    }

    public static String getChannelId(GeneralRegist ac) {
        return ac.channelId;
    }

    public static void setState(GeneralRegist ac, int state) {
        ac.registerType = state;
    }

    public static View getConfirmView(GeneralRegist ac) {
        return ac.mGeneralRegistBtn;
    }

    public static View getBackView(GeneralRegist ac) {
        return ac.mBackBtn;
    }

    public static View getGenerateView(GeneralRegist ac) {
        return ac.mAutoCreateBtn;
    }

    public static View getRegisterView(GeneralRegist ac) {
        return ac.toAccountRegistBtn;
    }

    public static void confirm(GeneralRegist ac) {
        ac.generalRegister();
    }

    public static void generate(GeneralRegist ac) {
        ac.autoCreateRegInfo();
    }

    /**
     * Expects JSON with an int "result". 200 means success; any other value shows "msg". A reply
     * that is not JSON, or lacks these keys, shows the request-failed message.
     */
    final void registerFinish(String regInfo) {
        try {
            JSONObject regRes = new JSONObject(regInfo);
            int info_result = regRes.getInt("result");
            if (info_result == 200) {
                // 注册成功，执行登录
                String account = "";
                String password = "";
                if (registerType == 1) {
                    account = edt_general_name.getText().toString().trim();
                    password = edt_general_pw.getText().toString().trim();
                }
                // Login receives the raw reply under "regSucc", and its fromRegdata fills the two
                // fields and runs LoginFinish on it. This screen is not finished and shows the
                // dialog from saveCurrentImage.
                Intent intent = new Intent(this, Login.class);
                intent.putExtra("regSucc", regInfo);
                intent.putExtra("username", account);
                intent.putExtra("password", password);
                startActivity(intent);
                saveCurrentImage();
            } else {
                // A missing "msg" throws JSONException and ends in the catch below with the
                // request-failed text.
                String resMsg = regRes.getString("msg");
                if (resMsg != null) {
                    SendToHandler(10, resMsg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_10")));
        }
    }

    private void saveCurrentImage() {
        // Both buttons of the warning dialog only dismiss it. Neither choice does anything else.
        DialogBuilder builder = new DialogBuilder(GeneralRegist.this);
        builder.setListeners(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.createWarnDialog().show();
    }

    private String urlEncode(String StrEncoder, String code) {
        // If the charset name is not supported, the error is printed and the input comes back
        // unencoded.
        String url;
        url = StrEncoder;
        try {
            url = URLEncoder.encode(url, code);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return url;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 15 is passed up unchanged with its data. The screen then closes so that the
        // caller receives it.
        if (resultCode == 15) {
            this.setResult(15, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_reg_general"));
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Preferences load before the flags are read below. InitCtrls runs before BindEvent and
        // before the visibility and background calls that use the views.
        preferences = this.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);

        InitCtrls();
        BindEvent();
        // With nothing stored, the agreement counts as given and the terms row is shown.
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

        // Runs last, once the fields exist, so the screen opens with a generated name and password
        // already filled in.
        autoCreateRegInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A dialog still showing when the activity goes away would outlive its window, so it is
        // dismissed here.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
