package com.dramevo.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * In-app browser: shows the page of the intent's URL, and the pages it links to, in a WebView.
 */
class BrowserActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.dataString!!)
    }

    companion object {
        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, BrowserActivity::class.java).setData(Uri.parse(url)))
        }
    }
}
