/*
 * Logs in with a user name and an SMS verification code on a background thread. It posts the
 * channel id, user name and code, signed into an X-App-Sign header, to the VCodeLogin endpoint.
 * The SmsLogin screen gets code 11 before the request, then 20 with the response body or 10 with
 * an error string, and 12 with null last.
 */
package app.account;

import com.solnomex.account.SmsLogin;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import app.util.HttpClient;
import com.solnomex.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class VCodeLoginTask
  extends Thread
{
  public final SmsLogin login;
  public final String userName;
  public final String vcode;
  
  public VCodeLoginTask(SmsLogin login, String userName, String vcode)
  {
    this.login = login;
    this.userName = userName;
    this.vcode = vcode;
  }
  
  public void run()
  {
    Map<String, String> params = new HashMap<>();
    params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
    params.put("userName", this.userName);
    params.put("vcode", this.vcode);

    Map<String, String> headers = MLHttpUtils.getHeaderParams();

    // Signing comes after all three params are in place, because the signature is derived from the
    // finished maps.
    headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));

    SmsLogin.sendMessage(this.login, 11, this.login
      .getString(ResourceHelper.getIdentifier(this.login, "R.string.ml_tt_login_9")));
    if (HttpClient.post(HttpClient.getApiUrl() + "/VCodeLogin", params, headers)) {
      SmsLogin.sendMessage(this.login, 20, HttpClient.getResponse());
    } else {
      SmsLogin.sendMessage(this.login, 10, this.login
        .getString(ResourceHelper.getIdentifier(this.login, "R.string.ml_tt_login_17")));
    }
    SmsLogin.sendMessage(this.login, 12, null);
  }
}
