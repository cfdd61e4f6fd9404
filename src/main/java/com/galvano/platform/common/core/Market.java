/*
 * Each store carries its numeric pay-server code and a flag; getMarketCode picks between that code
 * and the enum name.
 */
package com.galvano.platform.common.core;

/** The store the game is published on. */
public enum Market {
    /**
     * The first argument is the code, the second whether market info is required.
     */
    GOOGLE(1, false),
    ONESTORE(2, true),
    AMAZON(3, false),
    MYCARD(4, true),
    ALIPAY(5, true),
    PG_JOYPLE(6, false),
    GALAXY(7, false);

    private final int code;
    private final boolean requiredMarketInfo;

    Market(int code, boolean requiredMarketInfo) {
        this.code = code;
        this.requiredMarketInfo = requiredMarketInfo;
    }

    /** The store's code on the pay server, or with billing false the store's name. */
    public String getMarketCode(boolean billing) {
        // For example ONESTORE gives "2" with billing true and "ONESTORE" with billing false.
        return billing ? String.valueOf(code) : name();
    }

    /** Whether the store's billing service is built with the market info that the pay server keeps for the game. */
    public boolean isRequiredMarketInfo() {
        return requiredMarketInfo;
    }
}
