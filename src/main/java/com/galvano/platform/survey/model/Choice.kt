/*
 * Data record linking a question ID to one option's ID, text and number.
 */
package com.galvano.platform.survey.model

data class Choice (
    val questionID: String,
    val optionID: String,
    val optionText: String,
    val optionNumber: Int,
)
