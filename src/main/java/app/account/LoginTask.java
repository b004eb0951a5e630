/*
 * Runs a user-name and password login on a background thread. It sends the current channel id, the
 * user name and the password, RSA-encrypted with the SDK public key. These are signed into an
 * X-App-Sign header and posted to the Login endpoint through HttpClient. The Login screen gets
 * code 11 with a status string first, then 13 with the response body or 10 with an error string,
 * and 12 with null last on both paths.
 */
package app.account;

import com.solnomex.account.Login;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import app.util.HttpClient;
import com.solnomex.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class LoginTask
  extends Thread
{
  public final Login login;
  public final String password;
  public final String userName;
  
  public LoginTask(Login login, String userName, String password)
  {
    this.login = login;
    this.userName = userName;
    this.password = password;
  }
  
  public void run()
  {
    Map<String, String> params = new HashMap<>();
    params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
    
    params.put("userName", this.userName);
    params.put("password", RSAUtils.encrypt(this.password, MLSDK.getInstance().getPublicKey(), "utf-8"));

    Map<String, String> headers = MLHttpUtils.getHeaderParams();

    // The signature is computed from params and the header map as they stand here, so it must come
    // after every param is added.
    headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
    Login.sendMessage(this.login, 11, this.login
      .getString(ResourceHelper.getIdentifier(this.login, "R.string.ml_tt_login_1")));
    if (HttpClient.post(HttpClient.getApiUrl() + "/Login", params, headers)) {
      Login.sendMessage(this.login, 13, HttpClient.getResponse());
    } else {
      Login.sendMessage(this.login, 10, this.login
        .getString(ResourceHelper.getIdentifier(this.login, "R.string.ml_tt_login_7")));
    }
    Login.sendMessage(this.login, 12, null);
  }
}
