/*
 * Names the four kinds of email-account request; the constant chosen decides which one runs.
 */
package com.galvano.platform.account

/** What managementEmailAccount does with an email account. */
enum class EmailOperationType {
    EMAIL_CHANGE_PASSWORD,
    EMAIL_CHECK_PASSWORD,
    EMAIL_DUPLICATE,
    EMAIL_FIND_PASSWD,
}
