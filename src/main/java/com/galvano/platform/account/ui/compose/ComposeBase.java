/*
 * Empty abstract class with no members; it only declares the type.
 */
package com.galvano.platform.account.ui.compose;

public abstract class ComposeBase {
}
