package com.netease.mpay.oversea.model.type;

public enum ThirdPartyType {
    LINE_GAME(1),
    TWITTER(2),
    VK(3);

    private final int code;

    ThirdPartyType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The type with the given code, or null when no type has it.
     */
    public static ThirdPartyType fromCode(int code) {
        for (ThirdPartyType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
