/*
 * Screen for moving the account to a new phone number in three steps. The user requests a code for
 * the old number, then a code for the new number (sending the old code along), then submits both
 * codes. The fragment binds the inputs and forwards each click to a ModifyPhonePresenter. On
 * onCodeSent it starts a 60 second countdown on the matching button. On onChangeSuccess it saves
 * the new number, clears user data and posts a login notification. onDestroy stops timers and
 * pending requests.
 */
package com.gartatia.chain.other.safe;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseBrowserFragment;
import com.gartatia.chain.base.BaseFragment;
import com.gartatia.chain.common.ui.CommonEditText;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.CodeCountDownTimer;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.event.Notification;
import com.gartatia.chain.model.User;
import com.gartatia.chain.other.safe.phone.ModifyPhonePresenter;
import com.gartatia.chain.other.safe.view.ModifyPhoneView;

public class ChangePhoneFragment extends BaseFragment implements ModifyPhoneView{
    private CommonEditText oldPhoneEt;
    private CommonEditText oldCodeEt;
    private CommonEditText newPhoneEt;
    private CommonEditText newCodeEt;
    private TextView getOldCodeBtn;
    private TextView getNewCodeBtn;
    private TextView cantGetCodeView;
    private TextView commitBtn;
    private CodeCountDownTimer countDownTimer;

    private CodeCountDownTimer oldCodeCountDownTimer;

    /**
     * Built when the field is initialised, with this fragment as its view, so it exists before
     * onCreateView runs.
     */
    private ModifyPhonePresenter presenter = new ModifyPhonePresenter(this);

    @Override
    public void onDestroy() {
        // The countdowns are stopped so they no longer update a button after the fragment is gone.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        // Cancelled on its own because countDownTimer may by now point at the new phone's timer
        // while this one is still running.
        if(oldCodeCountDownTimer!=null){
            oldCodeCountDownTimer.cancel();
        }
        super.onDestroy();
        // Pending requests under these three tags are cancelled.
        HttpClientHelper.cancelRequest("/api/v1/getdcodesigned");
        HttpClientHelper.cancelRequest("/api/v1/changephone/newdcode");
        HttpClientHelper.cancelRequest("/api/v1/changephone");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ab_change_phone, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.xyb_modify_phone_title);
        // The link to the help page is hidden when no user is loaded or UserManager reports it is
        // not available.
        if(UserManager.getInstance().getUser()==null ||!UserManager.isAvailable()){
            cantGetCodeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getPageName() {
        return "CTelnumb_page";
    }

    private void bindViews(View view){
        User user = UserManager.getInstance().getUser();
        // account stays null without a user; the old phone field is then left editable (see the
        // check at the end).
        String account = user != null ? user.getPhone() : null;

        oldPhoneEt = (CommonEditText) view.findViewById(R.id.xyb_modify_phone_old_phone_et);
        oldCodeEt = (CommonEditText) view.findViewById(R.id.xyb_modify_phone_old_code_et);
        oldCodeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        oldCodeEt.setHint(R.string.xyb_reg_fragment_phone_verification_code);
        // Codes are capped at 6 characters and the new phone number at 11.
        oldCodeEt.setMaxLength(6);

        newPhoneEt = (CommonEditText) view.findViewById(R.id.xyb_modify_phone_new_phone_et);
        newPhoneEt.setMaxLength(11);
        newPhoneEt.setInputType(InputType.TYPE_CLASS_PHONE);
        newPhoneEt.setHint(R.string.xyb_modify_phone_phone);

        newCodeEt = (CommonEditText) view.findViewById(R.id.xyb_modify_phone_new_code_et);
        newCodeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        newCodeEt.setHint(R.string.xyb_reg_fragment_phone_verification_code);
        newCodeEt.setMaxLength(6);

        getOldCodeBtn = (TextView) view.findViewById(R.id.change_phone_get_old_code_btn);
        getOldCodeBtn.setOnClickListener(this);
        getNewCodeBtn = (TextView) view.findViewById(R.id.change_phone_get_new_code_btn);
        getNewCodeBtn.setOnClickListener(this);

        cantGetCodeView = (TextView) view.findViewById(R.id.xyb_modify_phone_cant_get_code_text_view);
        cantGetCodeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cantGetCodeView.getPaint().setAntiAlias(true);//抗锯齿
        cantGetCodeView.setOnClickListener(this);

        commitBtn = (TextView) view.findViewById(R.id.xyb_modify_phone_commit);
        commitBtn.setOnClickListener(this);


        oldPhoneEt.setOnTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!AppUtils.isEmptyString(s.toString())) {
                }
            }
        });

        newPhoneEt.setOnTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!AppUtils.isEmptyString(s.toString())) {
                }
            }
        });

        newCodeEt.setOnTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The commit button switches to the main background once the new code field holds
                // any text; this is the only place that sets it.
                if (!AppUtils.isEmptyString(s.toString())) {
                    commitBtn.setBackgroundResource(R.drawable.xyb_bg_main_btn);
                }
            }
        });

        // A known number is filled in and locked, so only the new number and codes are typed.
        if (!AppUtils.isEmptyString(account)) {
            oldPhoneEt.setText(account);
            oldPhoneEt.setEnabled(false);
        }

    }

    @Override
    public void onClick(View view) {
        // The base class's click handling runs before this screen's own cases.
        super.onClick(view);
        switch (view.getId()){
            case R.id.change_phone_get_old_code_btn:
                presenter.requestOldPhoneCode();
                break;
            case R.id.xyb_modify_phone_cant_get_code_text_view:
                // A fixed help page opens in a browser fragment added on top of this one.
                BaseBrowserFragment browserFragment = BaseBrowserFragment.newInstance("http://www.app.example/modify/telephone", null, "modify_phone_web");
                addFragment(browserFragment);
                break;
            case R.id.change_phone_get_new_code_btn:
                // Asking for the new number's code passes the raw text of the old code and the new
                // number to the presenter.
                presenter.requestNewPhoneCode(oldCodeEt.getText(), newPhoneEt.getText());
                break;
            case R.id.xyb_modify_phone_commit:
                // Commit hands the raw old code, new phone and new code to the presenter in that
                // order.
                presenter.changePhone(oldCodeEt.getText(),newPhoneEt.getText(),newCodeEt.getText());
                break;
        }
    }

    @Override
    public void onCodeSent(int type) {
        // type 1 counts down on the old phone's button, otherwise on the new phone's
        countDownTimer = new CodeCountDownTimer(1000 * 60, 1000, type == 1? getOldCodeBtn : getNewCodeBtn);
        countDownTimer.start();
        // The old phone's countdown is kept apart, so the new phone's does not lose it.
        if (type == 1) {
            oldCodeCountDownTimer = countDownTimer;
        }
        AppUtils.showLongToast(getActivity(), R.string.xyb_dynamic_success);
    }

    @Override
    public void onChangeSuccess() {
        AppUtils.showLongToast(getActivity(), R.string.xyb_modify_phone_change_mobile_success);
        // The new number is stored under a fixed preference key, then user data is cleared.
        AppUtils.putPreference(getContext(), "s account", newPhoneEt.getText());
        AppUtils.clearUserData(getContext());

        // The login notification is posted only when an event dispatcher is set.
        if (eventDispatcher != null) {
            eventDispatcher.post(new Notification("login"));
        }
    }
}
