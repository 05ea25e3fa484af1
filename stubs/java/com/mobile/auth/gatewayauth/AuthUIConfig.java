package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the phone-number auth SDK's auth-page look. It keeps what its page shows: the
 * page and button backgrounds (drawable names) and the button text; the other setters keep nothing.
 */
public class AuthUIConfig {
    public final String pageBackgroundPath;
    public final String logBtnBackgroundPath;
    public final String logBtnText;

    private AuthUIConfig(Builder builder) {
        this.pageBackgroundPath = builder.pageBackgroundPath;
        this.logBtnBackgroundPath = builder.logBtnBackgroundPath;
        this.logBtnText = builder.logBtnText;
    }

    public static class Builder {
        private String pageBackgroundPath;
        private String logBtnBackgroundPath;
        private String logBtnText;

        public Builder setPageBackgroundPath(String value) {
            this.pageBackgroundPath = value;
            return this;
        }

        public Builder setLogBtnBackgroundPath(String value) {
            this.logBtnBackgroundPath = value;
            return this;
        }

        public Builder setLogBtnText(String value) {
            this.logBtnText = value;
            return this;
        }

        /**
         * This setter and every one after it, up to create, returns the builder without storing
         * its value, so a built config carries only the backgrounds and the button text. The SDK's
         * builder, by contrast, records these layout and privacy settings for its auth page.
         */
        public Builder setDialogWidth(int value) {
            return this;
        }

        public Builder setDialogHeight(int value) {
            return this;
        }

        public Builder setDialogBottom(boolean value) {
            return this;
        }

        public Builder setAuthPageActIn(String value1, String value2) {
            return this;
        }

        public Builder setAuthPageActOut(String value1, String value2) {
            return this;
        }

        public Builder setNavHidden(boolean value) {
            return this;
        }

        public Builder setCheckboxHidden(boolean value) {
            return this;
        }

        public Builder setLogoHidden(boolean value) {
            return this;
        }

        public Builder setSloganHidden(boolean value) {
            return this;
        }

        public Builder setSwitchAccHidden(boolean value) {
            return this;
        }

        public Builder setNumberLayoutGravity(int value) {
            return this;
        }

        public Builder setNumFieldOffsetY(int value) {
            return this;
        }

        public Builder setNumberSize(int value) {
            return this;
        }

        public Builder setLogBtnLayoutGravity(int value) {
            return this;
        }

        public Builder setLogBtnOffsetY(int value) {
            return this;
        }

        public Builder setLogBtnWidth(int value) {
            return this;
        }

        public Builder setLogBtnHeight(int value) {
            return this;
        }

        public Builder setLogBtnTextColor(int value) {
            return this;
        }

        public Builder setProtocolGravity(int value) {
            return this;
        }

        public Builder setPrivacyOffsetY_B(int value) {
            return this;
        }

        public Builder setAppPrivacyOne(String value1, String value2) {
            return this;
        }

        public Builder setAppPrivacyColor(int value1, int value2) {
            return this;
        }

        public Builder setVendorPrivacyPrefix(String value) {
            return this;
        }

        public Builder setVendorPrivacySuffix(String value) {
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(this);
        }
    }
}
