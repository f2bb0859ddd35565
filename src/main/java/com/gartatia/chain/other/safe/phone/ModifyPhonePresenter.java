/*
 * Runs a three-step phone number change against the server: send a code to the current number,
 * send a code to the new number, then submit the change. Each step reads the session user from
 * UserManager and does nothing at all when there is none, not even showing progress. The flags
 * oldCodeSent and newCodeSent are set only by the success callbacks of the first two steps, and
 * changePhone refuses to submit until both are set, so the steps must succeed in that order. Every
 * request callback hides the progress indicator before it reports success or passes the server's
 * error code and message to the view.
 */
package com.gartatia.chain.other.safe.phone;

import com.gartatia.chain.R;
import com.gartatia.chain.base.model.UserLoader;
import com.gartatia.chain.common.http.request.phone.ChangePhoneCodeRequest;
import com.gartatia.chain.common.http.request.phone.ChangePhoneRequest;
import com.gartatia.chain.common.http.request.phone.GetDcodeRequest;
import com.gartatia.chain.common.http.response.CodeResponse;
import com.gartatia.chain.common.http.response.ResponseCallback;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.model.User;
import com.gartatia.chain.other.safe.view.ModifyPhoneView;

public class ModifyPhonePresenter extends UserLoader {
    private ModifyPhoneView view;

    /**
     * Set only when the code for the current number was sent successfully; nothing in this class
     * clears it, so it stays set for the presenter's lifetime.
     */
    private boolean oldCodeSent = false;
    /**
     * Set only when the code for the new number was sent successfully; changePhone checks it only
     * after the new number passes its own checks.
     */
    private boolean newCodeSent = false;

    public ModifyPhonePresenter(ModifyPhoneView view) {
        this.view = view;
    }

    public void requestOldPhoneCode() {
        // With no session user the method returns silently, so the view gets no message either.
        User user = UserManager.getInstance().getUser();
        if (user != null) {
            view.showProgress();
            GetDcodeRequest request = new GetDcodeRequest(user.getToken(), user.getMobile());
            // Each of the three requests carries its own fixed app id.
            request.setAppId("20081023008526100");
            request.setCallback(new ResponseCallback<CodeResponse>() {
                @Override
                public void onSuccess(CodeResponse response) {
                    view.hideProgress();

                    oldCodeSent = true;
                    // 1 tells the view the code went to the current number; requestNewPhoneCode
                    // reports 2 for the new number.
                    view.onCodeSent(1);
                }

                @Override
                public void onFailure(String errorCode, String message) {
                    view.hideProgress();

                    view.showError(errorCode, message);
                }
            });
        }
    }

    /**
     * Checks run in order, and only the first failure is shown, with no request sent; for example
     * an old code of "12345" has length 5 and yields the old-code error message. This step does
     * not look at oldCodeSent.
     */
    public void requestNewPhoneCode(String oldCode, final String newPhone) {
        User user = UserManager.getInstance().getUser();
        if (user != null) {
            // Emptiness is tested before length, so an empty code gets the "null" message rather
            // than the wrong-length one.
            if (AppUtils.isEmptyString(oldCode)) {
                view.showMessageRes(R.string.xyb_modify_phone_message_old_dynamic_null);
            } else if (oldCode.length() != 6) {
                view.showMessageRes(R.string.xyb_modify_phone_message_old_dynamic_error);
            } else if (AppUtils.isEmptyString(newPhone)) {
                view.showMessageRes(R.string.xyb_modify_phone_message_new_phone_null);
            } else if (!AppUtils.isChinaMobile(newPhone)) {
                view.showMessageRes(R.string.xyb_modify_phone_message_new_phone_error);
            } else {
                //request
                view.showProgress();
                // The old code goes to the server together with the new number here; changePhone
                // later sends only the new number and the new code.
                ChangePhoneCodeRequest request = new ChangePhoneCodeRequest(user.getToken(), newPhone, oldCode);
                request.setAppId("20081023008626100");
                request.setCallback(new ResponseCallback<CodeResponse>() {
                    @Override
                    public void onSuccess(CodeResponse response) {
                        view.hideProgress();
                        newCodeSent = true;
                        view.onCodeSent(2);
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                        view.hideProgress();
                        view.showError(errorCode, message);
                    }
                });
            }
        }
    }


    public void changePhone(String oldCode, final String newPhone, String newCode) {
        User user = UserManager.getInstance().getUser();
        if (user != null) {
            // Each sent-flag is checked where its code is first needed: the old-code flag before
            // any field check, the new-code flag only after the new number passes. With both flags
            // set, old code "123456", a valid new number and new code "12345", the checks stop at
            // the new-code length message.
            if (!oldCodeSent) {
                view.showMessageRes(R.string.xyb_modify_phone_message_old_dynamic_not_get);
            } else if (AppUtils.isEmptyString(oldCode)) {
                view.showMessageRes(R.string.xyb_modify_phone_message_old_dynamic_null);
            } else if (oldCode.length() != 6) {
                view.showMessageRes(R.string.xyb_modify_phone_message_old_dynamic_error);
            } else if (AppUtils.isEmptyString(newPhone)) {
                view.showMessageRes(R.string.xyb_modify_phone_message_new_phone_null);
            } else if (!AppUtils.isChinaMobile(newPhone)) {
                view.showMessageRes(R.string.xyb_modify_phone_message_new_phone_error);
            } else if (!newCodeSent) {
                view.showMessageRes(R.string.xyb_modify_phone_message_new_dynamic_not_get);
            } else if (AppUtils.isEmptyString(newCode)) {
                view.showMessageRes(R.string.xyb_modify_phone_message_new_dynamic_null);
            } else if (newCode.length() != 6) {
                view.showMessageRes(R.string.xyb_modify_phone_message_new_dynamic_error);
            } else {
                //request
                view.showProgress();
                // oldCode is only validated locally in this step and is not part of this request.
                ChangePhoneRequest request = new ChangePhoneRequest(user.getToken(), newPhone, newCode);
                request.setAppId("20081023002526100");
                request.setCallback(new ResponseCallback<CodeResponse>() {
                    @Override
                    public void onSuccess(CodeResponse response) {
                        view.hideProgress();
                        // The session user is fetched again and not reused from the outer scope;
                        // if the session was cleared meanwhile there is none to update.
                        User user = UserManager.getInstance().getUser();
                        if (user != null) {
                            // newPhone is final so the callback can read it; the changed user is
                            // then stored back through setUser.
                            user.setMobile(newPhone);
                            UserManager.getInstance().setUser(user);
                        }
                        // The view hears of success even when no session user was left to update.
                        view.onChangeSuccess();
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                        view.hideProgress();
                        view.showError(errorCode, message);
                    }
                });
            }
        }
    }
}
