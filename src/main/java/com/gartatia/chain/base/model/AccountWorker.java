/*
 * Keeps a Context and a ViewMarker view alongside the user loading it inherits from UserLoader.
 */
package com.gartatia.chain.base.model;

import android.content.Context;

import com.gartatia.chain.base.view.ViewMarker;

public class AccountWorker extends UserLoader {

    private Context context;
    private ViewMarker view;

    public AccountWorker(Context context, ViewMarker view) {
        this.view = view;
        this.context = context;
    }
}
