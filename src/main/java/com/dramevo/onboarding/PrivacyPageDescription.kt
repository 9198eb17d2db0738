package com.dramevo.onboarding

import androidx.annotation.StringRes

/**
 * The privacy page's top text: a string resource, whose links open the privacy policy.
 */
class PrivacyPageDescription(@StringRes val topText: Int)
