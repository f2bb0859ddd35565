/*
 * Shows one push message. The PushMessage is read from the arguments under the key "s message
 * info". Its title goes into a TextView and its HTML content into a WebView, while its extras map
 * supplies an optional date and page title. The arguments are read twice: in onCreateView for the
 * body and again in onViewCreated for the title. Going back sends the showHome broadcast only when
 * the host is MainActivity.
 */
package com.gartatia.chain.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseFragment;
import com.gartatia.chain.home.MainActivity;
import com.gartatia.chain.message.entity.PushMessage;

public class PushMsgFragment extends BaseFragment {

    private PushMessage message;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aa_fragment_push_msg, container, false);
        // The arguments must exist and hold a PushMessage with non-null extras under this key;
        // otherwise the lines below throw.
        message = (PushMessage) getArguments().getSerializable("s message info");
        TextView title = (TextView) view.findViewById(R.id.mi_message_detail_title_text_view);
        TextView tvDate = (TextView) view.findViewById(R.id.mi_message_detail_date_text_view);
        WebView contentWebView = (WebView) view.findViewById(R.id.mi_message_detail_content_web_view);
        title.setText(message.getTitle());

        // The date label is set only when the extras contain messageDate; otherwise it keeps the
        // text from the layout.
        if (message.getExtras().containsKey("messageDate")) {
            tvDate.setText(message.getExtras().get("messageDate"));
        }

        // The content string is rendered as HTML with UTF-8 encoding and about:blank as the base
        // URL.
        contentWebView.loadDataWithBaseURL("about:blank", message.getContent(), "text/html", "utf-8", null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        message = (PushMessage) getArguments().getSerializable("s message info");
        // The screen title changes only when the extras contain messageTypeCn.
        if (message.getExtras().containsKey("messageTypeCn")) {
            setTitleText(message.getExtras().get("messageTypeCn"));
        }
    }

    @Override
    protected String getPageName() {
        return "page_push_msg";
    }

    @Override
    public void goBack() {
        super.goBack();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            getActivity().sendBroadcast(new Intent("com.gartatia.chain.main.showHome"));
        }
    }
}
