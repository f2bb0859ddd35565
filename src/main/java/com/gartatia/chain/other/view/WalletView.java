/*
 * Wallet view contract: showWallet gets the wallet info from a load, and onWalletCreated follows a
 * successful create.
 */
package com.gartatia.chain.other.view;

import com.gartatia.chain.base.view.ExtendedView;
import com.gartatia.chain.model.WalletResponse;

public interface WalletView extends ExtendedView {
    void showWallet(WalletResponse.WalletInfo walletInfo);
    void onWalletCreated();
}
