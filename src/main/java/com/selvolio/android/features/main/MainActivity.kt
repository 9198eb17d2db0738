package com.selvolio.android.features.main

/**
 * The launcher activity: the main screen as [AbstractMainActivity] builds it.
 */
class MainActivity : AbstractMainActivity()
