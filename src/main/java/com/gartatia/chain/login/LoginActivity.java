/*
 * Hosts the login flow. onCreate installs a LoginFragment in the container and records it on the
 * inherited fragmentStack. Back presses call the top fragment's goBack while more than one
 * fragment is stacked. With exactly one left, the activity finishes with RESULT_OK and a "back
 * home" extra. onSessionCheck is overridden with an empty body for this screen.
 */
package com.gartatia.chain.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseActivity;

public class LoginActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.main_activity_login);

    showRootFragment();
  }

  private void showRootFragment() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

    LoginFragment loginFragment = new LoginFragment();
    fragmentTransaction.replace(container.getId(), loginFragment);
    fragmentTransaction.commit();
    // Recording the fragment on fragmentStack lets onBackPressed count the stacked screens.
    fragmentStack.add(loginFragment);
  }

  @Override
  protected void onSessionCheck() {

  }
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    if (getTopFragment() != null) {
      // Example: Login with Register on top gives size 2, so Register's goBack runs instead of
      // finishing.
      if (fragmentStack.size() > 1) {
        getTopFragment().goBack();
        return;
      }

      if (fragmentStack.size() == 1) {
        Intent intent = new Intent();
        intent.putExtra("back home", true);
        setResult(RESULT_OK, intent);
        finish();
        return;
      }

    }
    super.onBackPressed();
  }
}
