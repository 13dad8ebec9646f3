/*
 * Stand-in for the ByteDance ad SDK, for runs and tests here: the settings passed to TTAdSdk.init.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    String appId;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
