/*
 * Empty abstract class with no members; it only declares the type.
 */
package com.galvano.platform.billing;

public abstract class BillingBase {
}
