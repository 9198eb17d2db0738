package com.dramevo.onboarding.util

import android.content.Context

/**
 * The strings of these resource ids, one bulleted line each.
 */
fun List<Int>.toBulletedList(context: Context): CharSequence =
    joinToString("\n") { "\u2022 " + context.getString(it) }
