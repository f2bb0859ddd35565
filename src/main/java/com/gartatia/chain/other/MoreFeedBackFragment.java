/*
 * Collects free-text feedback and hands it to FeedbackPresenter, which reports back through the
 * FeedbackView callback this fragment implements. The button handler trims the input and rejects
 * empty text with a message. It also checks a few exact command strings that show the channel id
 * or build time, or open the more-info page, instead of submitting. On a successful submit the
 * presenter calls onSubmitSuccess, which posts a go-back notification through the event
 * dispatcher.
 */
package com.gartatia.chain.other;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseFragment;
import com.gartatia.chain.common.util.AppInfo;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.ResourceUtils;
import com.gartatia.chain.event.Notification;
import com.gartatia.chain.other.presenter.FeedbackPresenter;
import com.gartatia.chain.other.view.FeedbackView;

public class MoreFeedBackFragment extends BaseFragment implements FeedbackView
{
    /**
     * The presenter is created in the field initializer, so it holds this fragment as its view
     * from construction on.
     */
    private FeedbackPresenter feedBackPresenter = new FeedbackPresenter(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.feed_back, container, false);
        final EditText editText = (EditText) rootView.findViewById(R.id.more_feed_back_edit_text);
        TextView button = (TextView) rootView.findViewById(R.id.more_feed_back_button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Trimming first means that input of only spaces counts as empty and is never
                // sent.
                String content = editText.getText().toString().trim();
                if (AppUtils.isEmptyString(content))
                {
                    showMessageRes(R.string.more_feed_back_message_null);
                }
                else
                {
                    try
                    {
                        // Only exact matches after trimming count as commands. Each one shows a
                        // toast or opens a page and returns before submitFeedback, so these
                        // strings are not sent as feedback.
                        if (content.equals("@channel#&"))
                        {
                            AppUtils.showShortToast(ApplicationLike.context, AppInfo.getChannelId());
                            return;
                        }
                        else if (content.equals("@channel@"))
                        {
                            AppUtils.showShortToast(ApplicationLike.context, AppInfo.getChannelId());
                            return;
                        }
                        else if (content.equals("@time@"))
                        {
                            AppUtils.showLongToast(ApplicationLike.context, ResourceUtils.getString(R.string.build_time));
                            return;
                        }
                        else if (content.equals("@more@"))
                        {
                            openMoreInfo();
                            return;
                        }
                    }
                    catch (Exception e)
                    {
                    }

                    // This is reached for any other non-empty text. It is also reached when a
                    // command branch throws, since the empty catch falls through to here.
                    feedBackPresenter.submitFeedback(content);
                }
            }
        });
        return rootView;
    }

    private void openMoreInfo()
    {
        // Navigation is requested by posting a notification instead of adding the fragment
        // directly, so the dispatcher's listener performs the fragment transaction.
        eventDispatcher.post(new Notification("add fragment", new MoreInfoFragment()));
    }

    @Override
    public void onSubmitSuccess()
    {
        // The null check skips navigation if no dispatcher is set when the presenter's callback
        // arrives.
        if (eventDispatcher != null)
        {
            eventDispatcher.post(new Notification("go back"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.more_feed_back);
    }

    @Override
    protected String getPageName()
    {
        return "Feedback_page";
    }
}
