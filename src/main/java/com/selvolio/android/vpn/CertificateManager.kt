/*
 * Parses the bundled CA certificate once per process: getInstance builds the manager on its first
 * call, and later calls reuse the same X509Certificate.
 */
package com.selvolio.android.vpn

import android.content.Context
import com.selvolio.android.R
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * The VPN's CA certificate, which the native daemon trusts; shipped as `R.raw.core_vpn_ca` (DER).
 */
class CertificateManager private constructor(context: Context) {

    /**
     * use closes the resource stream even if parsing throws.
     */
    val certificate: X509Certificate = context.resources.openRawResource(R.raw.core_vpn_ca).use {
        CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
    }

    companion object {
        private var instance: CertificateManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CertificateManager =
            instance ?: CertificateManager(context).also { instance = it }
    }
}
