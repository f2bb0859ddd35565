package com.gartatia.chain.model;

/**
 * 图片验证码返回: the captcha's uuid and its PNG image as Base64, in "data".
 */
public class CaptchaResponse {

    private Captcha data;

    public Captcha getData() {
        return data;
    }

    public static class Captcha {

        private String uuid;

        private String image;

        public String getUuid() {
            return uuid;
        }

        /**
         * Returned still Base64-encoded, as sent; decoding is left to the caller.
         */
        public String getImage() {
            return image;
        }
    }
}
