package com.netease.mpay.oversea.config;

import com.netease.mpay.oversea.model.type.ThirdPartyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the game configures for each third party, such as the permissions to request.
 */
public class ThirdPartyConfig {

    private static final ThirdPartyConfig instance = new ThirdPartyConfig();

    private final Map<ThirdPartyType, List<String>> permissions = new HashMap<>();

    public static ThirdPartyConfig getInstance() {
        return instance;
    }

    public synchronized void setPermissions(ThirdPartyType type, List<String> list) {
        permissions.put(type, list == null ? null : new ArrayList<>(list));
    }

    /**
     * A new list on every call, so callers may change it; null when none is set.
     */
    public synchronized List<String> getPermissions(ThirdPartyType type) {
        List<String> list = permissions.get(type);
        return list == null ? null : new ArrayList<>(list);
    }
}
