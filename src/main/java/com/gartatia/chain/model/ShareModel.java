package com.gartatia.chain.model;

/**
 * 分享: what a page hands to the share dialog.
 */
public class ShareModel {

    /**
     * Only read; values come from the parsed share.info "data".
     */
    public static class ShareContent {

        private String title;

        private String content;

        private String imageUrl;

        private String link;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLink() {
            return link;
        }

        @Override
        public String toString() {
            // All four fields print as they are, so a missing one shows as "null".
            return "ShareContent{title=" + title + ", content=" + content + ", imageUrl=" + imageUrl + ", link=" + link + "}";
        }
    }
}
