/*
 * Shows the message center as a pull-to-refresh list backed by MessageAdapter and fed by
 * MessagePresenter. The presenter calls back through showMessages, showEmpty and stopRefresh. The
 * presenter and adapter are built on attach, so they outlive view recreation. When the view is
 * created, an adapter that already has rows is only redrawn; otherwise a first load is posted 400
 * ms later. A showMessages call with isRefresh false clears the unread count kept by BaseActivity.
 */
package com.gartatia.chain.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseActivity;
import com.gartatia.chain.base.BaseFragment;
import com.gartatia.chain.common.util.Logger;
import com.gartatia.chain.common.util.ResourceUtils;
import com.gartatia.chain.message.adapter.MessageAdapter;
import com.gartatia.chain.message.presenter.MessagePresenter;
import com.gartatia.chain.message.view.MessageView;
import com.gartatia.chain.model.MessageEntity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MessageFragment extends BaseFragment implements MessageView {

    private PullToRefreshListView listView;

    MessagePresenter presenter;

    private LinearLayout nullDataView;

    private MessageAdapter adapter;

    /**
     * Set by goBack and cleared by onResume.
     */
    private boolean homeShown;

    /**
     * Created lazily for the delayed first load and kept so that onDestroy can cancel that pending
     * load.
     */
    private Handler handler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both are created here rather than in onCreateView, so the loaded rows survive the view
        // being destroyed and recreated. The adapter starts with a null list, which counts as zero
        // rows.
        presenter = new MessagePresenter(context, this);
        adapter = new MessageAdapter(context, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xyb_fragment_message, container, false);
        //绑定视图
        nullDataView = (LinearLayout) view.findViewById(R.id.message_null_data_view);
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        nullDataView.setVisibility(View.GONE);
        // BOTH enables pull-down and pull-up, which reach the two callbacks below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Pull-down passes true as the second argument; pull-up and the first load pass
                // false.
                presenter.loadMessages(createStamp, true);
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                presenter.loadMessages(createStamp, false);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.message_title);

        // On returning to this fragment with rows already loaded, the list is redrawn instead of
        // reloaded.
        if (adapter != null && adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            if (handler == null) {
                handler = new Handler();
            }
            // The first load waits 400 ms. It is posted on the kept handler so that onDestroy can
            // remove it if the fragment is destroyed first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.loadMessages(createStamp, false);
                }
            }, 400);
        }
    }

    @Override
    protected String getPageName() {
        return "s_message_center";
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment shown again takes back presses again.
        homeShown = false;
    }

    @Override
    public void onPreLoad() {
        super.onPreLoad();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void stopRefresh() {
        if (listView != null) {
            Logger.logDebugWithTag("bright", "stopListViewRefresh");
            // Completion runs 300 ms later on a new Handler that is not kept in the handler field,
            // so onDestroy does not remove it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 300);
        }
    }

    @Override
    public void showMessages(List<MessageEntity> data, boolean isRefresh) {
        // A result that arrives after the fragment is detached is dropped.
        if (getActivity() == null) {
            return;
        }
        // A null list means there are no further messages. A non-null list, even an empty one,
        // takes the else branch.
        if (data == null) {
            // 没有更多消息
            showToastText(ResourceUtils.getString(R.string.message_no_more_message));
            stopRefresh();
        } else {
            nullDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setMessages(data);
            adapter.notifyDataSetChanged();
            stopRefresh();
            // Only calls with isRefresh false reset the shared unread count to 0 and notify a
            // hosting BaseActivity through onMessageCountUpdated.
            if (!isRefresh) {
                // 设置消息未读数量
                BaseActivity.setNewMsgCount(0);
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).onMessageCountUpdated();
                }
            }
        }
    }

    @Override
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        nullDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void goBack() {
        // homeShown lets this run once while shown, so the home broadcast is sent only on the
        // first back press.
        if (!homeShown) {
            homeShown = true;

            super.goBack();
            // The broadcast is sent only while the fragment is still attached to an activity.
            if (getActivity() != null) {
                getActivity().sendBroadcast(new Intent("com.gartatia.chain.main.showHome"));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler, including
            // the delayed first load.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
