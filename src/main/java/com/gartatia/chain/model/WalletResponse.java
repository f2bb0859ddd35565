package com.gartatia.chain.model;

/**
 * wallet.get 返回: the user's wallet in "data", read as getData or getWallet.
 */
public class WalletResponse {

    private WalletInfo data;

    public WalletInfo getData() {
        return data;
    }

    /**
     * Same field as getData.
     */
    public WalletInfo getWallet() {
        return data;
    }

    public static class WalletInfo {

        /**
         * points and balance stay strings as sent; nothing here parses them.
         */
        private String walletId;

        private boolean hasWallet;

        //积分
        private String points;

        //余额
        private String balance;

        //钱包地址
        private String address;

        public String getWalletId() {
            return walletId;
        }

        public boolean hasWallet() {
            return hasWallet;
        }

        public String getPoints() {
            return points;
        }

        public String getBalance() {
            return balance;
        }

        public String getAddress() {
            return address;
        }
    }
}
