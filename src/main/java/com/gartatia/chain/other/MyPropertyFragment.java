/*
 * Sets up the my-assets page. It inflates a layout with a list, total and available amount labels,
 * a time label and an empty view, and sets the page title. A PresenterHolder is created with this
 * fragment as its CommonView, and onCreate makes a Handler. The views are only looked up here, and
 * nothing in this class writes to them.
 */
package com.gartatia.chain.other;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseFragment;
import com.gartatia.chain.other.presenter.PresenterHolder;
import com.gartatia.chain.other.view.CommonView;

public class MyPropertyFragment extends BaseFragment implements CommonView {

    /**
     * The holder is built during field initialization, before the fragment is attached, so it
     * receives whatever getContext returns at that point.
     */
    private PresenterHolder presenter = new PresenterHolder(getContext(), this);

    private ListView propertyList;
    private TextView timeText;
    private TextView allPropertyText;
    private TextView enablePropertyText;
    private View emptyView;

    Handler handler;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler created with no arguments binds to the Looper of the thread that calls
        // onCreate, which for fragment callbacks is the main thread.
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_property, container, false);
        propertyList = (ListView) rootView.findViewById(R.id.lv_property);
        allPropertyText = (TextView) rootView.findViewById(R.id.tv_all_property);
        enablePropertyText = (TextView) rootView.findViewById(R.id.tv_enable_property);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        emptyView = rootView.findViewById(R.id.lL_empty);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText("我的资产");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId())
        {

        }

    }

    @Override
    protected String getPageName() {
        return "MyPropertyFragment";
    }
}
