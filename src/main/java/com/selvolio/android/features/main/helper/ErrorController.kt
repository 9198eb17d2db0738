/*
 * Shows a VPN connection error on the main screen and reports it to analytics. displayError
 * ignores NO_ERROR; for any other state it turns the background to the error color, stops the
 * loading spinner, sets the action text and chooses a status message. It then sends an error
 * report, limited to one a minute by a timestamp kept in Config. The two public flags are set from
 * outside, and the dedicated status message appears only when both are true.
 */
package com.selvolio.android.features.main.helper

import android.text.format.DateUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.selvolio.android.R
import com.selvolio.android.features.main.AbstractMainActivity
import com.selvolio.android.features.support.analytics.AnalyticsHelper
import com.selvolio.android.shared.data.Config
import com.selvolio.android.shared.helper.extensions.getResourceProvider
import com.selvolio.android.vpn.VpnErrorState
import java.util.Date

class ErrorController(private val activity: AbstractMainActivity) {

    /**
     * Both flags must be true for the dedicated status message. Either flag alone still shows the
     * generic network message.
     */
    var isBuildLollipopAndEstablishReturnNull = false
    var isBuildLollipopAndPrepareReturnNull = false

    private val actionText: TextView by lazy {
        activity.findViewById<TextView>(R.id.action_text)
    }
    private val vpnStatus: TextView by lazy {
        activity.findViewById<TextView>(R.id.status_text_view)
    }

    /**
     * Returns true when an error was shown. For NO_ERROR it returns false, and it leaves the
     * screen unchanged and sends no report.
     */
    fun displayError(error: VpnErrorState): Boolean {
        if (error != VpnErrorState.NO_ERROR) {
            val uiColors = activity.getResourceProvider().vpnUiColors

            activity.animationController.updateBackgroundColor(uiColors.vpnErr)
            activity.vpnStateUiPresenter.enableLoadingSpinner(false)

            actionText.setText(R.string.core_error_connecting_vpn)
            displayErrorUi()

            uploadErrorReport()
            return true
        }
        return false
    }

    private fun displayErrorUi() {
        if (isBuildLollipopAndPrepareAndEstablishNull) {
            vpnStatus.setTextColor(activity.resources.getColor(R.color.core_status_error_text_color))
            vpnStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            vpnStatus.setText(R.string.core_error_lollipop_nulls)
            vpnStatus.gravity = Gravity.FILL_HORIZONTAL
            AnalyticsHelper.lollipopNullError(activity)
        } else {
            vpnStatus.setText(R.string.core_error_network_connection)
        }
    }

    private fun uploadErrorReport() {
        val config = Config.getInstance(activity)
        val time = Date().time
        // Limits uploads to one a minute: an error less than a minute after the last upload is
        // skipped.
        if (config.lastErrorUploadTime < time - DateUtils.MINUTE_IN_MILLIS) {
            AnalyticsHelper.vpnConnectionError(activity)
            // The time is written only after a report is sent, so skipped errors don't move the
            // window forward. For example, after an upload at 0 ms, an error at 30,000 ms is
            // skipped and one at 60,001 ms is sent.
            config.write(activity, "last_error_upload_time", time)
        }
    }

    private val isBuildLollipopAndPrepareAndEstablishNull: Boolean
        get() = isBuildLollipopAndPrepareReturnNull && isBuildLollipopAndEstablishReturnNull
}
