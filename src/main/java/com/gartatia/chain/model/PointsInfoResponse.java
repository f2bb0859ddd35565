package com.gartatia.chain.model;

/**
 * points.info 返回: the asset page's tips and the page url for importing bills, in "data".
 */
public class PointsInfoResponse {

    private HomeDataItem data;

    public HomeDataItem getData() {
        return data;
    }

    public static class HomeDataItem {

        private String importTip;

        private String refreshTip;

        private String inviteTip;

        /**
         * MoXiePresenter keeps only the part before the first "?", so any query sent here is
         * dropped.
         */
        private String url;

        public String getImportTip() {
            return importTip;
        }

        public String getRefreshTip() {
            return refreshTip;
        }

        public String getInviteTip() {
            return inviteTip;
        }

        public String getUrl() {
            return url;
        }
    }
}
