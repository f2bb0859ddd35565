/*
 * Shows the personal page through data binding. A MePresenter is created with each view, set as
 * the binding's view model and detached when that view is destroyed, while a HomePresenter is
 * created on attach with this fragment as its view.
 */
package com.gartatia.chain.home;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BasePickImageFragment;
import com.gartatia.chain.base.presenter.MePresenter;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.databinding.MeFragmentBinding;
import com.gartatia.chain.home.presenter.HomePresenter;
import com.gartatia.chain.home.view.HomeBaseView;

public class MeFragment extends BasePickImageFragment implements HomeBaseView{

    public static final String TAG =  MeFragment.class.getSimpleName();
    private MeFragmentBinding binding;
    private MePresenter presenter;
    private HomePresenter homePresenter;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        homePresenter = new HomePresenter(context, this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_me, container, false);
        presenter = new MePresenter(getActivity(), this);
        binding.setViewModel(presenter);
        return binding.getRoot();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    @Override
    protected String getPageName() {
        return "Personal_page";
    }

    @Override
    public void onResume() {
        super.onResume();
        // presenter is set only in onCreateView, so the check covers a resume before any view
        // exists; notifyChange refreshes the bound fields.
        if(presenter != null){
            presenter.notifyChange();
        }

    }

    @Override
    public void onPreLoad() {
        super.onPreLoad();
    }

    @Override
    public void goBack() {
        super.goBack();
    }

    @Override
    public void onImageCropped(String imagePath) {

    }


    @Override
    public void onDestroy() {
        // Cancels the HTTP requests tagged with TAG before the fragment is torn down.
        HttpClientHelper.cancelRequest(TAG);
        super.onDestroy();
    }


}
