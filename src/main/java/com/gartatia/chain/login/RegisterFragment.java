/*
 * Runs the registration form. Phone, SMS code, password and invite code fields feed
 * RegisterPresenter, which reads them through the getters and calls back to start the countdown,
 * manage the image-code dialog, open login, or report success. openLogin toggles with
 * LoginFragment by going back when a LoginFragment lies below, instead of stacking another. The
 * agreement link opens the disclaimer screen. On success, notifications are cleared, the push
 * alias is bound to the user, and the activity finishes with a "back home" result. Destroying the
 * fragment stops the countdown and cancels the register request.
 */
package com.gartatia.chain.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseFragment;
import com.gartatia.chain.base.dialog.ImageCodeDialog;
import com.gartatia.chain.common.ui.CommonEditText;
import com.gartatia.chain.common.util.AnalyticsUtils;
import com.gartatia.chain.common.util.CodeCountDownTimer;
import com.gartatia.chain.common.util.FastClickChecker;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.InputUtils;
import com.gartatia.chain.common.util.PushSettings;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.login.presenter.RegisterPresenter;
import com.gartatia.chain.login.view.RegisterCaptchaView;
import com.gartatia.chain.model.User;
import com.gartatia.chain.other.MoreDisclaimerFragment;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Registration screen.
 */
public class RegisterFragment extends BaseFragment implements RegisterCaptchaView {

  private CommonEditText phoneEdit;
  private CommonEditText pswEdit;
  private CommonEditText codeEdit;
  private CommonEditText inviteEdit;
  private RegisterPresenter presenter;

  private TextView getCodeButton;
  private TextView registerButton;
  private TextView loginLink;
  private CodeCountDownTimer countDownTimer;
  private ImageCodeDialog imageCodeDialog;
  private String imageCode;
  /**
   * Set when a dismiss arrives while not resumed; onResume replays it and clears the flag.
   */
  private boolean resumePending;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Created on attach, before the views exist, with this fragment as its RegisterCaptchaView.
    presenter = new RegisterPresenter(context, this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.xyb_fragment_register, container, false);
    initViews(view);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setTitle(R.string.xyb_reg_fragment_resister_title);
  }

  private void initViews(View view) {
    phoneEdit = (CommonEditText) view.findViewById(R.id.xyb_reg_fragment_phone_et);
    phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
    // Length limits: phone 11, code 6, password 12 and invite code 20 characters.
    phoneEdit.setMaxLength(11);
    phoneEdit.setHint((R.string.xyb_reg_fragment_phone_number));
    InputUtils.setupPhoneInput(phoneEdit);

    codeEdit = (CommonEditText) view.findViewById(R.id.xyb_reg_fragment_code_et);
    codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    codeEdit.setHint(R.string.xyb_reg_fragment_phone_verification_code2);
    codeEdit.setMaxLength(6);

    pswEdit = (CommonEditText) view.findViewById(R.id.xyb_reg_fragment_pass_et);
    pswEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
    pswEdit.setMaxLength(12);
    pswEdit.setHint(R.string.xyb_reg_fragment_pwd);

    inviteEdit = (CommonEditText) view.findViewById(R.id.xyb_reg_fragment_invite_code_et);
    inviteEdit.setMaxLength(20);
    inviteEdit.setHint(R.string.xyb_reg_fragment_invite_code);


    getCodeButton = (TextView) view.findViewById(R.id.register_get_code_btn);
    getCodeButton.setOnClickListener(this);
    // The agreement view is not kept in a field; only its click is routed through onClick.
    view.findViewById(R.id.xyb_reg_fragment_agreement).setOnClickListener(this);

    registerButton = (TextView) view.findViewById(R.id.xyb_reg_fragment_register_button);
    registerButton.setOnClickListener(this);

    loginLink = (TextView) view.findViewById(R.id.xyb_reg_fragment_go_login);
    loginLink.setOnClickListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Completes a dismiss that was requested while the fragment was paused.
    if (resumePending) {
      dismissImageCodeDialog();
      resumePending = false;
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);

    switch (v.getId()) {
      case R.id.register_get_code_btn: {
        // Rapid repeat taps are dropped; the dialog's onSubmit path sends the SMS request without
        // this check.
        if (FastClickChecker.isRapidClick()) {
          return;
        }
        presenter.sendSmsCode();
        break;
      }

      case R.id.xyb_reg_fragment_register_button: {
        presenter.register();
        break;
      }

      case R.id.xyb_reg_fragment_go_login: {
        presenter.openLogin();
        break;
      }

      case R.id.xyb_reg_fragment_agreement: {
        AnalyticsUtils.onEvent(getActivity(), "Disclaime");//查看免责声明
        // The disclaimer is pushed on top, so back returns to this form.
        addFragment(new MoreDisclaimerFragment());
        break;
      }

      default:
        break;
    }
  }

  @Override
  public void onDestroy() {
    // Stops the countdown and cancels any pending request on the register path before the base
    // class tears down.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    HttpClientHelper.cancelRequest("/lsdk/openapi/v1/register");
    super.onDestroy();
  }

  @Override
  protected String getPageName() {
    return "register_page";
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
  public String getInviteCode() {
    return inviteEdit.getText();
  }

  @Override
  public void startCountDown() {
    // Counts 60 000 ms in 1 000 ms ticks on getCodeButton, replacing any earlier timer reference.
    countDownTimer = new CodeCountDownTimer(60 * 1000, 1000, getCodeButton);
    countDownTimer.start();
  }

  @Override
  public String getSmsCode() {
    return codeEdit.getText();
  }

  @Override
  public void openLogin() {
    // Toggles back to LoginFragment. If it is below this one it goes back, otherwise a new one is added.
    if (isPreviousFragment(LoginFragment.class)) {
      goBack();
    } else {
      hideKeyboard();
      addFragment(new LoginFragment());
    }
  }

  @Override
  public void onRegisterSuccess() {

    User user = UserManager.getInstance().getUser();
    // Both a stored user and an attached activity are required. Without either, nothing happens
    // and the screen stays open.
    if (user != null && getActivity() != null) {
      // Existing notifications are cleared before the alias is bound to the new user id.
      MiPushClient.clearNotification(getActivity());
      if (PushSettings.isAliasSet()) {
        MiPushClient.setAlias(getActivity(), user.getUserId(), null);
      } else {
        MiPushClient.setAlias(getActivity(), user.getUserId(), null);
        PushSettings.setAliasSet(true);
      }

      Intent intent = new Intent();
      intent.putExtra("back home", true);
      // A fixed "login scene" value that differs from the one LoginFragment sends.
      intent.putExtra("login scene", "20081023021726100");
      Activity activity = getActivity();
      activity.setResult(Activity.RESULT_OK, intent);
      activity.finish();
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
          // Refresh requests a new captcha with type 3200, the same type used below.
          presenter.loadCaptcha(3200);
        }

        @Override
        public void onSubmit(String code) {
          // The code is stored first so getImageCode returns it when the presenter handles the SMS
          // request.
          imageCode = code;
          presenter.sendSmsCode();
        }

        @Override
        public void onCancel() {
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

  @Override
  public void dismissImageCodeDialog() {
    // A DialogFragment dismiss after state is saved fails, so while not resumed the request waits
    // in resumePending for onResume.
    if (isResumed()) {
      if (imageCodeDialog != null) {
        imageCodeDialog.hideKeyboard();
        imageCodeDialog.dismiss();
      }
    } else {
      resumePending = true;
    }
  }

  @Override
  public String getImageCode() {
    return imageCode;
  }
}
