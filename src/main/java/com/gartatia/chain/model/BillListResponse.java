package com.gartatia.chain.model;

import java.util.List;

/**
 * bill.list 返回: the user's bills in "data"; data.message is the url of the add-bill page.
 */
public class BillListResponse {

    /**
     * Gson fills fields by name, so renaming a field here changes the JSON key it reads.
     */
    private BillListData data;

    public BillListData getData() {
        return data;
    }

    public static class BillListData {

        private List<Bill> list;

        private boolean hasMore;

        private String message;

        public List<Bill> getList() {
            return list;
        }

        /**
         * A reply without hasMore reads false, and one without list gives a null list.
         */
        public boolean hasMore() {
            return hasMore;
        }

        public String getMessage() {
            return message;
        }

        /**
         * 账单
         */
        public static class Bill {

            private String cardType;

            private String bankName;

            private String cardNumberTail;

            private String holderName;

            private String repayDate;

            private int remainDays;

            /**
             * repayAmount and creditLimit stay strings as sent; nothing here parses them as
             * numbers.
             */
            private String repayAmount;

            private String creditLimit;

            private String logoUrl;

            private boolean autoRepay;

            //1: 本期无需还款
            private int repayStatus;

            //本地示例账单
            private boolean demo;

            public String getCardType() {
                return cardType;
            }

            public void setCardType(String cardType) {
                this.cardType = cardType;
            }

            public String getBankName() {
                return bankName;
            }

            public void setBankName(String bankName) {
                this.bankName = bankName;
            }

            public String getCardNumberTail() {
                return cardNumberTail;
            }

            public void setCardNumberTail(String cardNumberTail) {
                this.cardNumberTail = cardNumberTail;
            }

            public String getHolderName() {
                return holderName;
            }

            public void setHolderName(String holderName) {
                this.holderName = holderName;
            }

            public String getRepayDate() {
                return repayDate;
            }

            public void setRepayDate(String repayDate) {
                this.repayDate = repayDate;
            }

            public int getRemainDays() {
                return remainDays;
            }

            public void setRemainDays(int remainDays) {
                this.remainDays = remainDays;
            }

            public String getRepayAmount() {
                return repayAmount;
            }

            public void setRepayAmount(String repayAmount) {
                this.repayAmount = repayAmount;
            }

            public String getCreditLimit() {
                return creditLimit;
            }

            public void setCreditLimit(String creditLimit) {
                this.creditLimit = creditLimit;
            }

            public String getLogoUrl() {
                return logoUrl;
            }

            public boolean isAutoRepay() {
                return autoRepay;
            }

            public int getRepayStatus() {
                return repayStatus;
            }

            public boolean isDemo() {
                return demo;
            }

            /**
             * The setters let a bill be built locally, as the demo bill is. logoUrl, autoRepay and
             * repayStatus have no setter, so on such a bill they keep null, false and 0.
             */
            public void setDemo(boolean demo) {
                this.demo = demo;
            }
        }
    }
}
