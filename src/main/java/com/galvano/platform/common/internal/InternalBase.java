/*
 * Declares an empty abstract base class that adds no fields or methods.
 */
package com.galvano.platform.common.internal;

public abstract class InternalBase {
}
