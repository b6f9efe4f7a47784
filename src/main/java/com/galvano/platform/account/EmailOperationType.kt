package com.galvano.platform.account

/**
 * What Joyple.Auth.ManagementEmailAccount asks of the account server for an email address:
 * whether it is taken, or a temporary password mailed to it.
 */
enum class EmailOperationType {
    EMAIL_DUPLICATE,
    EMAIL_FIND_PASSWD
}
