/*
 * Turns a VpnState into what the main screen shows: showState looks up the state's label, clears
 * the action text, asks the activity's animation controller for the on or off background colour,
 * and shows the spinner only while the VPN is changing state. The views are looked up lazily, on
 * first use, so the presenter can be built before the layout exists, but the first showState must
 * come after it is set.
 */
package com.selvolio.android.features.main.presenter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selvolio.android.R
import com.selvolio.android.features.main.AbstractMainActivity
import com.selvolio.android.vpn.VpnState

/**
 * Shows the VPN's state: its status text, the screen's colour, and a spinner while it changes.
 */
class VpnStateUiPresenter(private val activity: AbstractMainActivity) {

    private val statusText: TextView by lazy {
        activity.findViewById<TextView>(R.id.status_text_view)
    }
    private val actionText: TextView by lazy {
        activity.findViewById<TextView>(R.id.action_text)
    }
    private val loadingSpinner: View by lazy {
        activity.findViewById<View>(R.id.loading_spinner)
    }

    /**
     * Also clears the text an earlier error left.
     */
    fun showState(state: VpnState) {
        // The label is picked by the enum's position, so R.array.core_vpn_states must list one
        // entry per VpnState in declaration order: CONNECTED, ordinal 2, shows the third item.
        statusText.text = activity.resources.getStringArray(R.array.core_vpn_states)[state.ordinal]
        actionText.text = null
        // Only CONNECTED gets the on colour; CONNECTING and DISCONNECTING keep the off colour.
        val color = if (state == VpnState.CONNECTED) R.color.core_vpn_on else R.color.core_vpn_off
        activity.animationController.updateBackgroundColor(ContextCompat.getColor(activity, color))
        enableLoadingSpinner(state == VpnState.CONNECTING || state == VpnState.DISCONNECTING)
    }

    /**
     * GONE rather than INVISIBLE, so the hidden spinner takes no room in the layout.
     */
    fun enableLoadingSpinner(on: Boolean) {
        loadingSpinner.visibility = if (on) View.VISIBLE else View.GONE
    }
}
