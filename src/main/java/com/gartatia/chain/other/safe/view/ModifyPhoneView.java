/*
 * Callbacks the phone-change presenter uses: which code was sent, and completion.
 */
package com.gartatia.chain.other.safe.view;

import com.gartatia.chain.base.view.ExtendedView;

public interface ModifyPhoneView extends ExtendedView {

    void onCodeSent(int type);

    void onChangeSuccess();

}
