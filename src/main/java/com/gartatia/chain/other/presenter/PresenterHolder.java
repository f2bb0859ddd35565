/*
 * Keeps a Context and a CommonView passed in together, in package-private fields that other
 * classes in this package can read directly.
 */
package com.gartatia.chain.other.presenter;

import android.content.Context;

import com.gartatia.chain.other.view.CommonView;

public class PresenterHolder {
    CommonView view;
    Context context;

    public PresenterHolder(Context context, CommonView view) {
        this.view = view;
        this.context = context;
    }
}
