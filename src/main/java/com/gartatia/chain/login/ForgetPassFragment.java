/*
 * Runs the password reset form. It sets up the phone, ID, new-password, confirmation and code
 * fields, and hands both button clicks to ForgetPasswordPresenter along with the type read from
 * the "pwd manager" argument. The presenter reads the typed values through the getters and drives
 * the screen back through startCountDown, showImageCodeDialog, setCaptcha, dismissImageCodeDialog
 * and onResetSuccess. The image-code dialog is built once and shown only while the fragment is
 * resumed. A dismiss requested at any other time is remembered and carried out in onResume.
 * Destroying the fragment stops the countdown and cancels the code and reset requests.
 */
package com.gartatia.chain.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseFragment;
import com.gartatia.chain.base.dialog.ImageCodeDialog;
import com.gartatia.chain.common.ui.CommonEditText;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.CodeCountDownTimer;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.event.Notification;
import com.gartatia.chain.login.presenter.ForgetPasswordPresenter;
import com.gartatia.chain.login.view.ResetCaptchaView;
import com.gartatia.chain.model.User;

/**
 * Password reset screen. The presenter drives it through the ResetCaptchaView callbacks.
 */
public class ForgetPassFragment extends BaseFragment implements ResetCaptchaView {
  private CommonEditText phoneEdit;
  private CommonEditText idEdit;
  private CommonEditText pswEdit, rePswEdit;
  private CommonEditText codeEdit;
  private LinearLayout idLayout;

  private TextView getCodeButton;
  private TextView registerButton;
  /**
   * Reassigned by each startCountDown; onDestroy cancels whichever instance the field holds at
   * that point.
   */
  private CodeCountDownTimer countDownTimer;
  private ForgetPasswordPresenter presenter;

  /**
   * Built lazily on the first showImageCodeDialog and reused afterwards, so its listener is
   * attached only once.
   */
  private ImageCodeDialog imageCodeDialog;
  /**
   * Last code submitted in the image dialog. It stays null until the first submit and is only ever
   * overwritten, never cleared, in this class.
   */
  private String imageCode;
  private String TAG = "ForgetPassFragment";
  /**
   * Passed to the presenter's send, reset and captcha-load calls. It stays 0 when no arguments
   * were supplied.
   */
  private int pwdManagerType;

  /**
   * Set when a dismiss arrives while the fragment is not resumed; onResume replays the dismiss and
   * clears the flag.
   */
  private boolean resumePending;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The presenter is created on attach, before any view exists, so it must not read the fields
    // until onCreateView has run initViews.
    presenter = new ForgetPasswordPresenter(context, this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    // Cancels any pending request on the code and forgot paths when the screen is destroyed.
    HttpClientHelper.cancelRequest("/lsdk/openapi/v1/code");
    HttpClientHelper.cancelRequest("/lsdk/openapi/v1/forgot");
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.xyb_forget_password, container, false);
    initViews(view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Bundle bundle = getArguments();
    if (bundle != null) {
      // getInt returns 0 when the key is absent, so a bundle without it gives type 0.
      pwdManagerType = bundle.getInt("pwd manager");
      // The title is set only when arguments exist; LoginFragment.openForgetPassword always
      // supplies them.
      setTitle(R.string.xyb_forget_psw_login_title);
    }
  }

  private void initViews(View view) {

    idLayout = (LinearLayout) view.findViewById(R.id.reset_password_fragment_id_layout);

    phoneEdit = (CommonEditText) view.findViewById(R.id.reset_password_fragment_phone_et);
    phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
    // Length limits: phone 11, ID 6, both passwords 12 and SMS code 6 characters.
    phoneEdit.setMaxLength(11);
    phoneEdit.setHint(R.string.xyb_forget_psw_phone_hint);

    idEdit = (CommonEditText) view.findViewById(R.id.reset_password_fragment_id_et);
    idEdit.setHint(R.string.xyb_forget_psw_identity_hint);
    idEdit.setMaxLength(6);

    pswEdit = (CommonEditText) view.findViewById(R.id.reset_password_fragment_pwd_et);
    pswEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
    pswEdit.setMaxLength(12);
    pswEdit.setHint(R.string.xyb_forget_psw_new_pass_hint);
    rePswEdit = (CommonEditText) view.findViewById(R.id.reset_password_fragment_re_pwd_et);
    rePswEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
    rePswEdit.setMaxLength(12);
    rePswEdit.setHint(R.string.xyb_forget_psw_message_confirm_pass_null);

    codeEdit = (CommonEditText) view.findViewById(R.id.reset_password_fragment_code_et);
    codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    codeEdit.setHint(R.string.xyb_forget_psw_dynamic_hint);
    codeEdit.setMaxLength(6);

    getCodeButton = (TextView) view.findViewById(R.id.reset_password_get_code_btn);
    getCodeButton.setOnClickListener(this);

    registerButton = (TextView) view.findViewById(R.id.reset_password_fragment_register_button);
    registerButton.setOnClickListener(this);

    // When UserManager already holds a user, the phone is filled in and locked, so the reset can
    // only target that number.
    User user = UserManager.getInstance().getUser();
    if (user != null) {
      phoneEdit.setText(user.getPhone());
      phoneEdit.setEnabled(false);
    }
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
      case R.id.reset_password_get_code_btn: {
        // Both buttons only delegate. The presenter validates and reads the fields through the
        // getters below.
        presenter.sendSmsCode(pwdManagerType);
        break;
      }

      case R.id.reset_password_fragment_register_button: {
        presenter.resetPassword(pwdManagerType);
        break;
      }

      default:
        break;
    }
  }


  @Override
  protected String getPageName() {
    return "Password_page";
  }

  @Override
  public String getPhone() {
    // These getters are read by the presenter.
    return phoneEdit.getText();
  }

  @Override
  public String getNewPassword() {
    return pswEdit.getText();
  }

  @Override
  public String getConfirmPassword() {
    return rePswEdit.getText();
  }

  @Override
  public String getSmsCode() {
    return codeEdit.getText();
  }

  @Override
  public String getIdNumber() {
    return idEdit.getText();
  }

  @Override
  public String getImageCode() {
    return imageCode;
  }

  @Override
  public void startCountDown() {

    // Counts 60 000 ms in 1 000 ms ticks on getCodeButton, which is 60 steps.
    countDownTimer = new CodeCountDownTimer(60 * 1000, 1000, getCodeButton);
    countDownTimer.start();
  }

  @Override
  public void onResetSuccess() {
    // Stored user data is cleared first. A "login" Notification is posted only if an
    // eventDispatcher is present.
    AppUtils.clearUserData(getContext());
    if (eventDispatcher != null) {
      eventDispatcher.post(new Notification("login"));
    }
  }

  @Override
  public void setCaptcha(Bitmap captcha) {
    // A captcha that arrives before the dialog was ever created is dropped.
    if (imageCodeDialog != null) {
      imageCodeDialog.setCodeBitmap(captcha);
    }
  }

  @Override
  public void showImageCodeDialog() {
    // Without an activity or its FragmentManager there is nowhere to show the dialog, so nothing
    // is built or loaded.
    if (getActivity() == null || getActivity().getFragmentManager() == null) {
      return;
    }
    if (imageCodeDialog == null) {
      imageCodeDialog = new ImageCodeDialog();
      imageCodeDialog.setListener(new ImageCodeDialog.ImageCodeListener() {
        @Override
        public void onRefresh() {
          // Refresh in the dialog asks for a new captcha with the same type as the other calls.
          presenter.loadCaptcha(pwdManagerType);
        }

        @Override
        public void onSubmit(String code) {
          // The typed image code is stored before the SMS request is sent, so getImageCode() can
          // return it to the presenter.
          imageCode = code;
          presenter.sendSmsCode(pwdManagerType);
        }

        @Override
        public void onCancel() {
          // Cancelling only tells the presenter to drop its captcha id; imageCode keeps its last
          // value.
          presenter.clearCaptchaId();
        }
      });
    }

    // Shows the dialog only when resumed and not already on screen, which avoids a second show.
    // When not resumed, the dialog goes into the inherited pendingDialogs list instead.
    if (isResumed()) {
      if (imageCodeDialog.getDialog() == null
        || !imageCodeDialog.getDialog().isShowing()) {
        imageCodeDialog.show(getActivity().getFragmentManager(), "image_code_dialog");
      }
    } else if (pendingDialogs != null) {
      pendingDialogs.add(imageCodeDialog);
    }

    // The captcha load is requested whether the dialog was shown or queued.
    presenter.loadCaptcha(pwdManagerType);
  }

  @Override
  public void dismissImageCodeDialog() {
    // A DialogFragment dismiss commits a transaction, which fails after state is saved. When not
    // resumed, the request is therefore deferred through resumePending.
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
