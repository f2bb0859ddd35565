/*
 * Opens a push message's link in the inherited browser page. The PushMessage comes from the
 * arguments under "s message info". Its url extra is loaded if present, and each title reported by
 * the page becomes the screen title. Back sends the showHome broadcast only when the host is
 * MainActivity.
 */
package com.gartatia.chain.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gartatia.chain.base.BaseBrowserFragment;
import com.gartatia.chain.home.MainActivity;
import com.gartatia.chain.message.entity.PushMessage;

public class PushUrlFragment extends BaseBrowserFragment {

    private PushMessage message;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        message = (PushMessage) getArguments().getSerializable("s message info");
        // Without a url extra, nothing is loaded.
        if (message.getExtras().containsKey("url")) {
            loadUrl(message.getExtras().get("url"));
        }
        setTitleListener(new TitleListener() {
            @Override
            public void onTitleChanged(String title) {
                setTitleText(title);
            }
        });
    }

    @Override
    public void goBack() {
        super.goBack();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            getActivity().sendBroadcast(new Intent("com.gartatia.chain.main.showHome"));
        }
    }

    @Override
    protected String getPageName() {
        return "page_push_url";
    }
}
