/*
 * Callback taking an item position; being a fun interface, it accepts lambdas.
 */
package com.galvano.platform.survey.listener

fun interface OnItemChangeListener {
    fun onItemChanged(position: Int)
}
