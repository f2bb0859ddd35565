/*
 * Builds the more page. Its rows open the about and disclaimer pages, send the user to an app
 * market listing, or ask VersionPresenter for an upgrade check, whose answer comes back through
 * showUpgrade or onNoUpgrade. A developer path lets the backend scheme, host, port and base path
 * be switched. Both the domain picker and the manual address box apply the choice to AppSession,
 * write it to preferences and restart the app from its launch intent. The developer row, the
 * header title and the address confirm button all use this fragment as their click listener, so
 * their handling lives in onClick.
 */
package com.gartatia.chain.other;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseFragment;
import com.gartatia.chain.base.callback.DialogCallback;
import com.gartatia.chain.base.dialog.NotifyDialog;
import com.gartatia.chain.base.dialog.SelectOneDialog;
import com.gartatia.chain.common.util.AnalyticsUtils;
import com.gartatia.chain.common.util.AppInfo;
import com.gartatia.chain.common.util.AppSession;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.CheckVersionUtils;
import com.gartatia.chain.common.util.ResourceUtils;
import com.gartatia.chain.model.HomeData;
import com.gartatia.chain.model.ListItem;
import com.gartatia.chain.other.presenter.VersionPresenter;
import com.gartatia.chain.other.view.VersionView;

import java.util.ArrayList;
import java.util.List;

public class MoreInfoFragment extends BaseFragment implements VersionView
{
    /**
     * The dialog is kept so that onPause can dismiss an open domain picker. A new one replaces it
     * each time the developer row is clicked.
     */
    private SelectOneDialog devDialog;

    private TextView versionText;

    /**
     * This row is hidden when the view is built, so its click handler in onClick runs only after
     * the row is made visible.
     */
    private LinearLayout developerView;

    private VersionPresenter presenter = new VersionPresenter(this);

    /**
     * 以下为debug版本，用于配置修改dev地址
     */
    private View testIpOkView;

    private EditText testIpInput;

    /**
     * clickCount and lastClickTime together count rapid taps on the header title; see the
     * header_title case in onClick.
     */
    private int clickCount = 0;

    private long lastClickTime = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.xyb_fragment_more, container, false);

        // 关于应用
        LinearLayout aboutApp = (LinearLayout) rootView.findViewById(R.id.more_about_app_view);
        aboutApp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AnalyticsUtils.onEvent(getActivity(), "about");
                MoreInfoFragment.this.addFragment(new MoreAboutAppFragment());
            }
        });

        // 免责声明
        LinearLayout disclaimerButton = (LinearLayout) rootView.findViewById(R.id.more_disclaimer_view);
        disclaimerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsUtils.onEvent(getActivity(), "Disclaime");
                MoreInfoFragment.this.addFragment(new MoreDisclaimerFragment());
            }
        });

        // 应用评价
        LinearLayout praiseButton = (LinearLayout) rootView.findViewById(R.id.more_go_praise_view);
        praiseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsUtils.onEvent(getActivity(), "Comment");

                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A market URI is handled by an installed store app, and the package name
                    // makes it open this app's own listing.
                    intent.setData(Uri.parse("market://details?id=" + AppInfo.getAppPackageName()));
                    startActivity(intent);
                }
                catch (ActivityNotFoundException notFound)
                {
                    // When no activity can handle a market URI, for example with no store
                    // installed, the user gets a message instead of an uncaught exception.
                    AppUtils.showShortToast(getActivity(), R.string.app_market_not_found);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // 当前版本信息
        versionText = (TextView) rootView.findViewById(R.id.more_check_version_text_view);
        // The text is cleared here and is set only by onNoUpgrade, once a check finds no newer
        // version.
        versionText.setText("");

        // 检查新版本
        LinearLayout versionButton = (LinearLayout) rootView.findViewById(R.id.more_check_version_view);
        versionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The presenter answers through the VersionView methods, showUpgrade when there is
                // upgrade info and onNoUpgrade otherwise.
                presenter.checkUpgrade();
            }
        });

        // 开发人员专用配置接口信息
        developerView = (LinearLayout) rootView.findViewById(R.id.more_developer_view);
        developerView.setOnClickListener(this);
        developerView.setVisibility(View.GONE);

        // 版本号展示
        TextView sessionKeyView = (TextView) rootView.findViewById(R.id.more_current_version);
        // The resource format string receives the session key as its argument, so the label shows
        // whatever AppSession holds when the view is built.
        sessionKeyView.setText(String.format(ResourceUtils.getString(R.string.more_version), AppSession.getSessionKey()));

        // titleView is an inherited field. Pointing it at this layout's header makes taps on the
        // title reach onClick.
        titleView = (TextView) rootView.findViewById(R.id.header_title);
        titleView.setOnClickListener(this);

        testIpOkView = rootView.findViewById(R.id.test_ip_ok);
        testIpInput = (EditText) rootView.findViewById(R.id.test_ip);
        testIpOkView.setOnClickListener(this);
        // The manual address box and its confirm button also start hidden, like the developer row.
        testIpOkView.setVisibility(View.GONE);
        testIpInput.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // Clicks are ignored once the fragment has no activity, because the developer branches
        // need it for preferences, the dialog and the restart.
        if (getActivity() == null)
        {
            return;
        }
        switch (v.getId())
        {
        case R.id.more_developer_view:
            devDialog = new SelectOneDialog();
            ArrayList<ListItem> domain = new ArrayList<>();
            //debug 用
            String[] arrays = ResourceUtils.getStringArray(R.array.domain_value);
            for (int index = 0; index < arrays.length; index++)
            {
                domain.add(new ListItem(arrays[index], arrays[index]));
            }

            devDialog.setOptions(domain);
            devDialog.setListener(new SelectOneDialog.OnSelectListener()
            {
                @Override
                public void onSelect(ListItem item)
                {
                    if (item != null && item.getValue() != null)
                    {
                        String host;
                        int port;
                        String basePath;
                        String scheme;
                        String value = item.getValue();
                        String[] hosts = value.split("://");
                        if (hosts != null && hosts.length >= 2)
                        {
                            scheme = hosts[0];
                            String[] paths = hosts[1].split("/");
                            // At least two segments are needed, so an entry with nothing after the
                            // host is ignored without any message.
                            if (paths != null && paths.length >= 2)
                            {
                                host = paths[0];
                                String[] ports = null;
                                if (host.contains(":"))
                                {
                                    ports = host.split(":");
                                }
                                // The default port comes from a string resource. It is kept unless
                                // the host part splits on its colon into exactly two pieces, in
                                // which case the second piece becomes the port.
                                port = Integer.valueOf(ResourceUtils.getString(R.string.dev_port));
                                basePath = paths[1];
                                if (ports != null && ports.length == 2)
                                {
                                    host = ports[0];
                                    port = Integer.valueOf(ports[1]);
                                }
                                // The config is applied to AppSession and also written to the
                                // debug_dev preference keys, so the choice is stored before the
                                // restart below.
                                AppSession.initPrimaryConfig(scheme, host, port, basePath);

                                AppUtils.putPreference(getActivity(), "debug_dev_scheme", scheme);
                                AppUtils.putPreference(getActivity(), "debug_dev_host", host);
                                AppUtils.putPreference(getActivity(), "debug_dev_port", port);
                                AppUtils.putPreference(getActivity(), "debug_dev_path", basePath);

                                // The current activity is finished and the package launch intent
                                // is started with FLAG_ACTIVITY_CLEAR_TOP, so the app comes back
                                // from its entry screen with the new host.
                                getActivity().finish();
                                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                }
            });

            // The tag is empty; onPause finds this dialog through the devDialog field, not by tag.
            devDialog.show(getActivity().getFragmentManager(), "");
            break;
        case R.id.header_title:
            // A tap within one second of the previous one increments the count, while a slower tap
            // resets it to zero, and lastClickTime is updated on every tap. The resetting tap adds
            // nothing, so the seventh tap of a fast run is the first to show the channel toast,
            // and each further fast tap shows it again.
            if (System.currentTimeMillis() - lastClickTime < 1000L)
            {
                clickCount++;

                if (clickCount > 5)
                {
                    AppUtils.showLongToast(ApplicationLike.context, AppInfo.getChannelId());
                }
            }
            else
            {
                clickCount = 0;
            }
            lastClickTime = System.currentTimeMillis();
            break;
        case R.id.test_ip_ok:
            // An exception from parsing, such as a non-numeric port, is raised before
            // initPrimaryConfig and is swallowed below, so the session stays as it was.
            try
            {
                String scheme;
                String host;
                String basePath;
                int port;
                String value = testIpInput.getText().toString();
                // Input shorter than ten characters is dropped before any parsing.
                if (value == null || value.length() < 10)
                {
                    return;
                }
                String[] hosts = value.split("://");
                if (hosts != null && hosts.length >= 2)
                {
                    scheme = hosts[0];
                    String[] paths = hosts[1].split("/");
                    host = hosts[1];
                    String[] ports = null;
                    if (paths != null)
                    {
                        host = paths[0];
                        if (host.contains(":"))
                        {
                            ports = host.split(":");
                        }
                        port = Integer.valueOf(ResourceUtils.getString(R.string.dev_port));
                        basePath = "";
                        if (paths.length >= 2)
                        {
                            basePath = paths[1];
                        }
                        if (ports != null && ports.length == 2)
                        {
                            host = ports[0];
                            port = Integer.valueOf(ports[1]);
                        }
                    }
                    else
                    {
                        port = -1;
                        basePath = "";
                    }
                    AppSession.initPrimaryConfig(scheme, host, port, basePath);

                    AppUtils.putPreference(getActivity(), "debug_dev_scheme", scheme);
                    AppUtils.putPreference(getActivity(), "debug_dev_host", host);
                    AppUtils.putPreference(getActivity(), "debug_dev_port", port);
                    AppUtils.putPreference(getActivity(), "debug_dev_path", basePath);

                    getActivity().finish();
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                }
            }
            catch (Exception e)
            {
            }

            break;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The picker is dismissed when the page pauses, and the field is nulled so that the next
        // click on the developer row builds a fresh dialog.
        if (devDialog != null)
        {
            devDialog.dismiss();
            devDialog = null;
        }
    }

    @Override
    public void showUpgrade(final HomeData data)
    {
        // Nothing is shown if the fragment is detached or the response has no upgrade info.
        if (getActivity() != null && data != null && data.getUpgradeInfo() != null)
        {
            String title = "最新版本" + data.getUpgradeInfo().getVersion();
            if (AppUtils.isEmptyString(title))
            {
                title = ResourceUtils.getString(R.string.more_version_check_title);
            }
            // The release note is shown as the message text, and the fallback message is used
            // when it is empty.
            String msg = data.getUpgradeInfo().getDescription();
            if (AppUtils.isEmptyString(msg))
            {
                msg = ResourceUtils.getString(R.string.more_version_check_download_failed);
            }

            // Cancel does nothing, so dismissing the dialog leaves the installed version as it is.
            NotifyDialog dialog = new NotifyDialog(getActivity(), new DialogCallback()
            {
                @Override
                public void onConfirm()
                {
                    // Confirm downloads the apk url.
                    CheckVersionUtils.startDownload(data.getUpgradeInfo().getApkUrl());
                }

                @Override
                public void onCancel()
                {
                }
            });
            dialog.show();
            dialog.setTitle(title);
            dialog.setMessage(msg);
            dialog.setIconResource(R.drawable.ab_img_update);
            dialog.setMainButtonText(ResourceUtils.getString(R.string.xyb_version_update_immediately));
        }
    }

    @Override
    public void onNoUpgrade()
    {
        // 未检测到新版本
        versionText.setText(R.string.more_is_new_version);
        // The toast message is built by formatting the session key into the no-new-version string
        // resource.
        AppUtils.showLongToast(getContext(), ResourceUtils.getFormattedString(R.string.xyb_download_no_new_version, AppSession.getSessionKey()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.more_title);
    }

    @Override
    protected String getPageName()
    {
        return "more_page";
    }
}
