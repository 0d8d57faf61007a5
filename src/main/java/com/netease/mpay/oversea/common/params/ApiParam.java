package com.netease.mpay.oversea.common.params;

/**
 * One name and value sent to the game server.
 */
public interface ApiParam {
    String getName();

    String getValue();
}
