/*
 * getValue returns the constant's own name, so USD is sent as the string USD.
 */
package com.galvano.platform.billing;

/** The kind of money a purchase is paid with, as the pay server names it. */
public enum eMoneyType {
    USD;

    public String getValue() {
        return name();
    }
}
