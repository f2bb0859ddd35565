/*
 * Shows a placeholder page that inflates a fixed layout and has no logic of its own. Once the base
 * fragment has set up the view, it sets the header title.
 */
package com.gartatia.chain.other;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseFragment;

public class EmptyFragment extends BaseFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // False keeps the layout unattached, because the fragment framework adds the returned view
        // to the container itself.
        View rootView = inflater.inflate(R.layout.empty_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setTitleText("资产星球");
    }

    @Override
    protected String getPageName()
    {
        return "EmptyFragment";
    }
}
