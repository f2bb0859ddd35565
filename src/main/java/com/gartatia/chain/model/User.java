package com.gartatia.chain.model;

/**
 * 用户信息: the signed-in user as the login, register and user.info replies give it (see
 * UserParser). The id, the phone and the wallet flag each have one value, read under all the names
 * the callers use.
 */
public class User {

    /**
     * One field backs getMasterId, getId and getUserId. setMasterId and setUserId overwrite each
     * other.
     */
    private String masterId;

    private String token;

    /**
     * getPhone and getMobile share this field, and hasWallet and isWalletCreated share hasWallet.
     */
    private String phone;

    //登录账号
    private String account;

    private boolean hasWallet;

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getId() {
        return masterId;
    }

    public String getUserId() {
        return masterId;
    }

    public void setUserId(String userId) {
        this.masterId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return phone;
    }

    public void setMobile(String mobile) {
        this.phone = mobile;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public boolean hasWallet() {
        return hasWallet;
    }

    public boolean isWalletCreated() {
        return hasWallet;
    }

    public void setHasWallet(boolean hasWallet) {
        this.hasWallet = hasWallet;
    }
}
