/*
 * Empty abstract class with no members; it only declares the type.
 */
package com.galvano.platform.account.ui.compose.utils;

public abstract class ComposeUtilsBase {
}
