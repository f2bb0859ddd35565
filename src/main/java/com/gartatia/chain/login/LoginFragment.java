/*
 * Login screen with two tabs that share one second input field. The left tab is code login with a
 * get-code button. The right tab is password login with register and forget-password links, and
 * switchTab reconfigures the field for each mode. SignInPresenter reads the phone, password and
 * image code through the getters and calls back to count down, show or dismiss the image-code
 * dialog, open other screens, or report success. The dialog is shown only while the fragment is
 * resumed, and a late dismiss is deferred to onResume. On success the push alias is bound, several
 * list-refresh broadcasts go out, and the activity finishes with a "back home" result.
 */
package com.gartatia.chain.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseFragment;
import com.gartatia.chain.base.dialog.ImageCodeDialog;
import com.gartatia.chain.common.ui.CommonEditText;
import com.gartatia.chain.common.util.AnalyticsUtils;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.CodeCountDownTimer;
import com.gartatia.chain.common.util.FastClickChecker;
import com.gartatia.chain.common.util.InputUtils;
import com.gartatia.chain.common.util.PushSettings;
import com.gartatia.chain.common.util.ResourceUtils;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.login.presenter.SignInPresenter;
import com.gartatia.chain.login.view.LoginCaptchaView;
import com.gartatia.chain.model.User;
import com.xiaomi.mipush.sdk.MiPushClient;

public class LoginFragment extends BaseFragment implements LoginCaptchaView {

  private CommonEditText phoneEdit;
  private CommonEditText pswEdit;
  private TextView loginButton;
  private TextView leftTab;
  private TextView rightTab;
  private TextView getCodeButton;
  private TextView forgetPassButton;
  private CodeCountDownTimer countDownTimer;
  private SignInPresenter presenter;
  private ImageCodeDialog imageCodeDialog;
  private String imageCode;
  /**
   * Set when a dismiss arrives while not resumed; onResume replays it and clears the flag.
   */
  private boolean resumePending;

  /**
   * Focus-gain timestamps in milliseconds, paired with the focus-loss time when the durations are
   * reported.
   */
  private long phoneFocusTime;
  private long pswFocusTime;

  private TextView registerButton;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    presenter = new SignInPresenter(context, this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.common_fragment_login, container, false);
    leftTab = (TextView) view.findViewById(R.id.header_title_left);
    rightTab = (TextView) view.findViewById(R.id.header_title_right);
    getCodeButton = (TextView) view.findViewById(R.id.tv_yzm);
    leftTab.setOnClickListener(this);
    rightTab.setOnClickListener(this);
    getCodeButton.setOnClickListener(this);

    phoneEdit = (CommonEditText) view.findViewById(R.id.sign_in_fragment_phone);
    InputUtils.setupPhoneInput(phoneEdit);
    pswEdit = (CommonEditText) view.findViewById(R.id.sign_in_fragment_pass);

    // Phone field: phone keyboard, 11 characters. The password settings below are overridden by
    // switchTab(true) at the end of onCreateView.
    phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
    phoneEdit.setMaxLength(11);
    phoneEdit.setHint(ResourceUtils.getString(R.string.sign_in_fragment_account_hint));

    pswEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
    pswEdit.setMaxLength(12);
    pswEdit.setHint(ResourceUtils.getString(R.string.sign_in_fragment_pass_hint));

    loginButton = (TextView) view.findViewById(R.id.sign_in_fragment_login_button);
    registerButton = (TextView) view.findViewById(R.id.sign_in_fragment_register);
    registerButton.setOnClickListener(this);

    forgetPassButton = (TextView) view.findViewById(R.id.sign_in_fragment_forget_pass);
    forgetPassButton.setOnClickListener(this);

    loginButton.setOnClickListener(this);

    phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          // Only the start time is stored here; the duration event is sent when focus is lost.
          phoneFocusTime = System.currentTimeMillis();
        } else {
          //统计手机号聚焦时间
          AnalyticsUtils.trackDuration(getActivity(),
            "Login_Telnumb", phoneFocusTime, System.currentTimeMillis());
        }
      }
    });

    pswEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        //统计密码聚焦时间
        if (hasFocus) {
          pswFocusTime = System.currentTimeMillis();
        } else {
          AnalyticsUtils.trackDuration(getActivity(),
            "Login_Password", pswFocusTime, System.currentTimeMillis());
        }
      }
    });

    // Starts on the left (code) tab, which replaces the hint, input type and length set above on
    // pswEdit.
    switchTab(true);
    return view;
  }


  /**
   * Left tab: code hint, plain text, 6 characters, code button shown, register and forget links
   * hidden. Right tab: password variation, 12 characters, links shown. The field is emptied on
   * each switch so text typed for one mode is not submitted in the other.
   */
  private void switchTab(boolean leftSelect) {
    leftTab.setSelected(leftSelect);
    rightTab.setSelected(!leftSelect);

    registerButton.setVisibility(leftSelect ? View.GONE : View.VISIBLE);

    pswEdit.setHint(leftSelect ? "请输入验证码" : "请输入登录密码");
    pswEdit.setText("");

    getCodeButton.setVisibility(leftSelect ? View.VISIBLE : View.GONE);

    forgetPassButton.setVisibility(leftSelect ? View.GONE : View.VISIBLE);

    if (leftSelect) {
      pswEdit.setInputType(InputType.TYPE_CLASS_TEXT);
      pswEdit.setMaxLength(6);
    } else {
      pswEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
      pswEdit.setMaxLength(12);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (resumePending) {
      dismissImageCodeDialog();
      resumePending = false;
    }
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Prefills the phone saved under "s account" and moves focus to the second field. The empty
    // default means nothing was saved.
    String preAccount = (String) AppUtils.getPreference(getActivity(), "s account", "");
    if (!AppUtils.isEmptyString(preAccount)) {
      phoneEdit.setText(preAccount);
      pswEdit.requestFocus();
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.header_title_left: {
        // Switches only when the tapped tab is not already selected, so tapping the active tab
        // does not wipe the typed text.
        if (!leftTab.isSelected()) {
          switchTab(true);
        }
        break;
      }

      case R.id.header_title_right: {
        if (leftTab.isSelected()) {
          switchTab(false);
        }
        break;
      }

      case R.id.tv_yzm: {
        // Rapid repeat taps are dropped before a new SMS request; the dialog's onSubmit path does
        // not pass through this check.
        if (FastClickChecker.isRapidClick()) {
          return;
        }
        presenter.sendSmsCode();
        break;
      }

      case R.id.sign_in_fragment_login_button: {
        // Passes true when the left (code) tab is active, so the presenter knows which login mode
        // the second field holds.
        presenter.login(leftTab.isSelected());
        break;
      }

      case R.id.sign_in_fragment_register: {
        presenter.openRegister();
        break;
      }

      case R.id.sign_in_fragment_forget_pass: {
        presenter.openForgetPassword();
        break;
      }

      default:
        break;
    }
  }

  @Override
  protected String getPageName() {
    return "S_login";
  }

  @Override
  public String getPhone() {
    return phoneEdit.getText();
  }

  @Override
  public String getPassword() {
    return pswEdit.getText();
  }

  @Override
  public String getImageCode() {
    return imageCode;
  }

  @Override
  public void openForgetPassword() {
    AnalyticsUtils.onEvent(getActivity(), "Login_Fpassword");//忘记密码
    ForgetPassFragment forgetPassFragment = new ForgetPassFragment();

    Bundle bundle = new Bundle();
    // 3000 becomes ForgetPassFragment's pwdManagerType, which it forwards to every presenter call
    // that takes a type.
    bundle.putInt("pwd manager", 3000);
    forgetPassFragment.setArguments(bundle);

    hideKeyboard();
    addFragment(forgetPassFragment);
  }

  @Override
  public void onLoginSuccess() {
    // The activity can be gone by the time the presenter reports success, and the code below needs
    // it.
    if (getActivity() == null) {
      return;
    }

    User user = UserManager.getInstance().getUser();
    // A success without a stored user only shows a toast and leaves the screen open.
    if (user == null) {
      AppUtils.showLongToast(getActivity(), R.string.sign_in_fragment_invalid_user);
      return;
    }

    // The push alias is bound to the user on every login; the first time through, the flag is set
    // as well.
    if (PushSettings.isAliasSet()) {
      MiPushClient.setAlias(getActivity(), user.getUserId(), null);
    } else {
      MiPushClient.setAlias(getActivity(), user.getUserId(), null);
      PushSettings.setAliasSet(true);
    }

    //区块列表需要获取最新数据
    Intent refreshBlock = new Intent("block_need_get_data");
    LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(refreshBlock);

    //圈列表需要获取最新数据
    Intent refreshGroup = new Intent("group_list_need_get_data");
    LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(refreshGroup);

    // Each action string must match the one its receiver registered; only receivers on the
    // application's LocalBroadcastManager get these.
    Intent refresh = new Intent("repay_plan_browserneed_get_data");
    LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(refresh);
    //账单列表需要获取最新数据
    Intent refreshBill = new Intent("bill_list_need_get_data");
    LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(refreshBill);
    Intent refreshJob = new Intent("job_get_data");
    LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(refreshJob);

    Intent intent = new Intent();
    intent.putExtra("back home", true);
    // The result carries a fixed "login scene" value that differs from the one RegisterFragment
    // sends.
    intent.putExtra("login scene", "20081023021626100");

    Activity activity = getActivity();
    activity.setResult(Activity.RESULT_OK, intent);
    activity.finish();
  }

  @Override
  public void startCountDown() {
    // Counts 60 000 ms in 1 000 ms ticks on getCodeButton; the previous timer reference is
    // replaced.
    countDownTimer = new CodeCountDownTimer(60 * 1000, 1000, getCodeButton);
    countDownTimer.start();
  }

  @Override
  public void goBack() {
    if (getActivity() == null) {
      return;
    }


    hideKeyboard();
    // Unless RegisterFragment is below this one, back leaves the activity with the "back home" result
    // instead of popping a fragment.
    if (!isPreviousFragment(RegisterFragment.class)) {
      Intent intent = new Intent();
      intent.putExtra("back home", true);
      Activity activity = getActivity();
      activity.setResult(Activity.RESULT_OK, intent);
      activity.finish();
    } else {
      super.goBack();
    }
  }

  @Override
  public void openRegister() {
    AnalyticsUtils.onEvent(getActivity(), "Login_register");

    // Toggles to RegisterFragment. If it is already below this one, goes back instead of stacking a second
    // copy.
    if (isPreviousFragment(RegisterFragment.class)) {
      goBack();
    } else {
      hideKeyboard();
      addFragment(new RegisterFragment());
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops the countdown so it no longer updates the button after the fragment is destroyed.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
  }

  @Override
  public void setCaptcha(Bitmap captcha) {

    // A captcha that arrives before the dialog exists is dropped.
    if (imageCodeDialog != null) {
      imageCodeDialog.setCodeBitmap(captcha);
    }
  }

  @Override
  public void showImageCodeDialog() {
    // Without an activity or its FragmentManager, no dialog is built and no captcha is requested.
    if (getActivity() == null || getActivity().getFragmentManager() == null) {
      return;
    }

    if (imageCodeDialog == null) {
      imageCodeDialog = new ImageCodeDialog();
      imageCodeDialog.setListener(new ImageCodeDialog.ImageCodeListener() {
        @Override
        public void onRefresh() {
          // Captcha requests here always use type 3200, the same value RegisterFragment uses.
          presenter.loadCaptcha(3200);
        }

        @Override
        public void onSubmit(String code) {
          // The code is stored before the SMS request so getImageCode returns it when the
          // presenter reads it.
          imageCode = code;
          presenter.sendSmsCode();
        }

        @Override
        public void onCancel() {
          // Cancelling only clears the presenter's captcha id; imageCode keeps its last value.
          presenter.clearCaptchaId();
        }
      });
    }

    // Shown only when resumed and not already showing; otherwise the dialog is queued in the
    // inherited pendingDialogs list.
    if (isResumed()) {
      if (imageCodeDialog.getDialog() == null
        || !imageCodeDialog.getDialog().isShowing()) {
        imageCodeDialog.show(getActivity().getFragmentManager(), "image_code_dialog");
      }
    } else if (pendingDialogs != null) {
      pendingDialogs.add(imageCodeDialog);
    }

    // The captcha load is requested whether the dialog was shown or queued.
    presenter.loadCaptcha(3200);
  }

  public void dismissImageCodeDialog() {
    // A DialogFragment dismiss after state is saved fails, so while not resumed the request is
    // held in resumePending until onResume.
    if (isResumed()) {
      if (imageCodeDialog != null) {
        imageCodeDialog.hideKeyboard();
        imageCodeDialog.dismiss();
      }
    } else {
      resumePending = true;
    }
  }
}
