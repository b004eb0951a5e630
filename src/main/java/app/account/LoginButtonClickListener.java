/*
 * Validates the login form on click. The trimmed user name and password are stored on the Login
 * activity, then checked in that order. The first empty one sends message 10 with its own string
 * and stops. When both are present, Login.startLogin runs with the stored values.
 */
package app.account;

import android.view.View;

import com.solnomex.account.Login;

import com.solnomex.utils.ResourceHelper;

public class LoginButtonClickListener
  implements View.OnClickListener
{
  public final Login login;

  public LoginButtonClickListener(Login login)
  {
    this.login = login;
  }
  
  public void onClick(View view)
  {
    Login.setUserName(this.login, Login.getUserNameInput(this.login).getText().toString().trim());
    Login.setPassword(this.login, Login.getPasswordInput(this.login).getText().toString().trim());
    // Trimming happens before this check, so a name made only of spaces is rejected as empty.
    if ((Login.getUserName(this.login) == null) || ("".equals(Login.getUserName(this.login))))
    {
      Login.sendMessage(this.login, 10, this.login.getString(ResourceHelper.getIdentifier(this.login, "R.string.ml_tt_login_2")));
      return;
    }
    if ((Login.getPassword(this.login) == null) || ("".equals(Login.getPassword(this.login))))
    {
      Login.sendMessage(this.login, 10, this.login.getString(ResourceHelper.getIdentifier(this.login, "R.string.ml_tt_login_3")));
      return;
    }
    Login.startLogin(this.login, Login.getUserName(this.login), Login.getPassword(this.login));
  }
}
