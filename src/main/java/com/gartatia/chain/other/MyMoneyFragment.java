/*
 * Shows the user's wallet or a form to create one. onViewCreated chooses from the current user:
 * with no user the page goes back, and a user with a wallet gets the balance view and a load
 * request to WalletPresenter. A user without a wallet sees the creation form with their phone
 * number. The create button validates the two passwords before asking the presenter to create the
 * wallet. The presenter answers through showWallet and onWalletCreated, and onWalletCreated
 * switches to the balance view and loads it.
 */
package com.gartatia.chain.other;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseFragment;
import com.gartatia.chain.common.ui.CommonEditText;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.model.User;
import com.gartatia.chain.model.WalletResponse;
import com.gartatia.chain.other.presenter.WalletPresenter;
import com.gartatia.chain.other.view.WalletView;

public class MyMoneyFragment extends BaseFragment implements View.OnClickListener ,WalletView{
    private LinearLayout hasWalletLayout;
    private TextView moneyText;
    private TextView addressText;
    private TextView nameText;
    private LinearLayout noWalletLayout;
    private TextView phoneText;
    private CommonEditText passwordInput;
    private CommonEditText passwordAgainInput;
    private TextView createButton;
    private WalletPresenter presenter = new WalletPresenter(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_money, container, false);
        hasWalletLayout = (LinearLayout) rootView.findViewById(R.id.ll_has_wallet);
        moneyText = (TextView) rootView.findViewById(R.id.tv_money);
        addressText = (TextView) rootView.findViewById(R.id.tv_address);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        noWalletLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_wallet);
        phoneText = (TextView) rootView.findViewById(R.id.tv_phone);
        passwordInput = (CommonEditText) rootView.findViewById(R.id.edt_psw);
        passwordAgainInput = (CommonEditText) rootView.findViewById(R.id.edt_psw_again);
        createButton = (TextView) rootView.findViewById(R.id.create_button);
        createButton.setOnClickListener(this);
        // Both fields are capped at 12 characters, the same upper limit the create button checks.
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setMaxLength(12);
        passwordInput.setHint(R.string.xyb_wallet_pwd);
        passwordAgainInput.setMaxLength(12);
        passwordAgainInput.setHint(R.string.xyb_wallet_pwd_again);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText("我的钱包");

        User user = UserManager.getInstance().getUser();
        if(user == null)
        {
            // goBack runs when UserManager returns no user, and the branches below are then
            // skipped.
            goBack();
        }
        else if(user.isWalletCreated())
        {
            hasWalletLayout.setVisibility(View.VISIBLE);
            noWalletLayout.setVisibility(View.GONE);

            // 获取钱包信息
            presenter.loadWallet();
        }
        else
        {
            hasWalletLayout.setVisibility(View.GONE);
            noWalletLayout.setVisibility(View.VISIBLE);

            phoneText.setText(user.getPhone());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId())
        {
            case R.id.create_button:
                String pwd = passwordInput.getText();
                String secondPwd = passwordAgainInput.getText();
                // Length is checked before equality. A 5-character password gets the length
                // message even when both fields match, and only a 6 to 12 character password equal
                // to the second entry reaches createWallet.
                if(pwd.length() < 6 || pwd.length() > 12)
                {
                    AppUtils.showShortToast("密码长度必须在6-12位");
                }
                else if(!pwd.equals(secondPwd))
                {
                    AppUtils.showShortToast("两次输入密码不一致！");
                }
                else
                {
                    presenter.createWallet(pwd);
                }
                break;
        }
    }

    @Override
    protected String getPageName() {
        return "MyMoneyFragment";
    }

    @Override
    public void showWallet(WalletResponse.WalletInfo wallet) {
        // The balance and address are set from the wallet info exactly as the presenter delivers
        // them.
        moneyText.setText(wallet.getBalance());
        addressText.setText(wallet.getAddress());
    }

    @Override
    public void onWalletCreated() {
        // After creation this applies the same visibility switch as onViewCreated and fetches the
        // wallet, so the balance view fills in without reopening the page.
        hasWalletLayout.setVisibility(View.VISIBLE);
        noWalletLayout.setVisibility(View.GONE);

        // 获取钱包信息
        presenter.loadWallet();
    }
}
