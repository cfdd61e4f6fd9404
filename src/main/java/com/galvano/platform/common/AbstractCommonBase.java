/*
 * Empty abstract base class whose only member is a public no-argument constructor.
 */
package com.galvano.platform.common;

public abstract class AbstractCommonBase {
    public AbstractCommonBase() {
    }
}
