/*
 * Callback taking an integer progress; plain interface, so lambdas need object expressions.
 */
package com.galvano.platform.survey.listener

interface OnProgressChangeListener {
    fun onProgressChanged(progress: Int)
}
