// Stand-in for AppsFlyer (an ad-attribution service, whose SDK can't load here): the SDK's settings.
package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerProperties {
    private static final AppsFlyerProperties instance = new AppsFlyerProperties();
    private final Map<String, Object> properties = new HashMap<>();

    public static AppsFlyerProperties getInstance() {
        return instance;
    }

    public void set(String key, boolean value) {
        properties.put(key, value);
    }
}
