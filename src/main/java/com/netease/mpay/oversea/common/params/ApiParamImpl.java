/*
 * Holds one name and value pair, fixed at construction, to send to the game server; neither is
 * checked for null.
 */
package com.netease.mpay.oversea.common.params;

public class ApiParamImpl implements ApiParam {

    private final String name;
    private final String value;

    public ApiParamImpl(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
