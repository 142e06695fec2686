package com.sdk;

/**
 * The resources that the core names through this class, forwarded to the linked R.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class string {
        public static final int app_name_service = R.string.app_name_service;
        public static final int app_name_service_stop = R.string.app_name_service_stop;
        public static final int app_name_service_text = R.string.app_name_service_text;
        public static final int ok_button = R.string.ok_button;

        private string() {
        }
    }

    public static final class drawable {
        public static final int aria_logo = R.drawable.aria_logo;
        public static final int transparent = R.drawable.transparent;

        private drawable() {
        }
    }
}
