package com.dramevo.rating.util

/**
 * The user's answer to the last prompt; UNKNOWN after the Play review flow, which tells none.
 */
enum class UserSelection {
    NO_SELECTION, PROVIDE_RATING, DENY_RATING, UNKNOWN
}
