package com.gartatia.chain.message.presenter;

import android.content.Context;

import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.http.ListRequest;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.message.view.MessageView;
import com.gartatia.chain.model.MessageEntity;
import com.gartatia.chain.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the message list: pages the user's "message.list" from the gateway. A refresh
 * reloads the first page; otherwise the next page is appended.
 */
public class MessagePresenter {

    private final int pageSize = 20;
    Context context;
    MessageView view;
    /**
     * The index of the next page to load. It advances only when a non-empty page arrives.
     */
    private int pageIndex = 0;
    /**
     * Holds every loaded page in order. The same list object is passed to the view each time.
     */
    private List<MessageEntity> messages = new ArrayList<>();

    public MessagePresenter(Context context, MessageView view) {
        this.context = context;
        this.view = view;
    }

    public void loadMessages(String tag, final boolean isRefresh) {
        User user = UserManager.getInstance().getUser();
        // Without a user nothing is requested; only the refresh indicator is stopped.
        if (user == null) {
            view.stopRefresh();
            return;
        }
        // A refresh asks for page 0 but leaves pageIndex alone until the response arrives.
        final int index = isRefresh ? 0 : pageIndex;
        JSONObject params = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("masterId", user.getId());
            data.put("pageIndex", index);
            data.put("pageSize", pageSize);
            params.put("data", data);
            params.put("method", "message.list");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/gateway"), "ad")
                .tag(tag)
                .upString(params.toString(), com.lzy.okgo.model.HttpParams.MEDIA_TYPE_JSON)
                .execute(new ListRequest<MessageEntity>(MessageEntity.class, null) {
                    @Override
                    public void onSuccess(List<MessageEntity> list) {
                        if (list.size() > 0) {
                            // Page 0 comes from a refresh or from the first load, and either one
                            // replaces the whole list.
                            if (index == 0) {
                                messages.clear();
                                // Messages up to now count as read for the unread count.
                                AppUtils.putPreference(context, "s message time", System.currentTimeMillis());
                            }
                            messages.addAll(list);
                            // After page 0 arrives pageIndex is 1, so the next load that is not a
                            // refresh asks for page 1.
                            pageIndex = index + 1;
                            view.showMessages(messages, isRefresh);
                        } else if (messages.size() == 0) {
                            view.showEmpty();
                            view.stopRefresh();
                        } else {
                            view.showMessages(null, isRefresh);
                        }
                    }

                    @Override
                    public void onFailure(String errCode, String errMsg) {
                        view.stopRefresh();
                        view.showFailure(errCode, errMsg);
                    }
                });
    }
}
