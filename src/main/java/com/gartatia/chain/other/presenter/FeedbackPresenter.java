/*
 * Sends the signed-in user's feedback text to the gateway and reports the outcome to a
 * FeedbackView. submitFeedback checks the text and reads the user from UserManager. It builds a
 * JSON body of a "data" object (text, phone, masterId) plus a "method" name and posts it. The
 * network callback then hides progress and shows either a success message or the server's error.
 */
package com.gartatia.chain.other.presenter;

import com.gartatia.chain.R;
import com.gartatia.chain.base.model.UserLoader;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.model.User;
import com.gartatia.chain.other.view.FeedbackView;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackPresenter extends UserLoader {
    private FeedbackView view;

    public FeedbackPresenter(FeedbackView view) {
        this.view = view;
    }

    public void submitFeedback(String content) {
        // Empty input stops here with a message, and no request is made.
        if (AppUtils.isEmptyString(content)) {
            view.showMessageRes(R.string.more_feed_back_message_null);
        } else {
            User user = UserManager.getInstance().getUser();
            // With no signed-in user the method ends silently: no progress, no request, no
            // message.
            if (user != null) {
                view.showProgress();

                JSONObject params = new JSONObject();
                try {
                    JSONObject data = new JSONObject();
                    data.put("feedback", content);
                    data.put("phone", user.getPhone());
                    data.put("masterId", user.getMasterId());

                    params.put("data", data);
                    params.put("method", "user.feedback");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/gateway"), "ad")
                        .tag("user.feedback")
                        .upString(params.toString(), com.lzy.okgo.model.HttpParams.MEDIA_TYPE_JSON)
                        .execute(new com.lzy.okgo.callback.StringCallback() {
                            @Override
                            public void onSuccess(String s) {
                                // Any exception thrown by the view calls in this block is caught
                                // and dropped, so it never reaches the HTTP callback.
                                try {
                                    view.hideProgress();

                                    view.showMessageRes(R.string.more_feed_back_commit_success);
                                    view.onSubmitSuccess();
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError(Exception e, String errorCode, String message) {
                                // Progress is hidden on both outcomes; here the view also gets the
                                // error code and message.
                                view.hideProgress();
                                view.showError(errorCode, message);
                            }
                        });
            }
        }
    }
}
