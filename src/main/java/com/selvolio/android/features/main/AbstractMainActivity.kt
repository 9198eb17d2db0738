/*
 * A tap on the switch stores is_vpn_on in Config and then starts CharonVpnService, or sends it a
 * disconnect request. The VPN's state and errors come back through the bound VpnStateService,
 * which calls stateChanged. The service binding, its listener and the broadcast receiver are set
 * up in onCreate and released in onDestroy. On Lollipop, two flags on errorController record when
 * the consent check or the interface setup returned null.
 */
package com.selvolio.android.features.main

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import com.dramevo.onboarding.DataCollectionOnboarding
import com.dramevo.onboarding.OnboardingOptions
import com.dramevo.rating.RatingPrompt
import com.selvolio.android.R
import com.selvolio.android.features.main.helper.AnimationController
import com.selvolio.android.features.main.helper.ErrorController
import com.selvolio.android.features.main.presenter.BottomCardPresenter
import com.selvolio.android.features.main.presenter.VpnStateUiPresenter
import com.selvolio.android.shared.data.Config
import com.selvolio.android.vpn.CharonVpnService
import com.selvolio.android.vpn.VpnStateService

/**
 * The main screen: the VPN switch, the VPN's state and errors from the bound [VpnStateService], and
 * the bottom cards. At start it shows the data-collection onboarding and the rating prompt.
 */
abstract class AbstractMainActivity : AppCompatActivity(), VpnStateService.VpnStateListener {

    val animationController = AnimationController(this)
    val vpnStateUiPresenter = VpnStateUiPresenter(this)
    val errorController = ErrorController(this)
    val bottomCardPresenter = BottomCardPresenter(this)

    /**
     * Lazy, so the lookup runs only after setContentView in onCreate; looked up any earlier, it
     * would find no view.
     */
    private val enableVpn: CompoundButton by lazy {
        findViewById<CompoundButton>(R.id.enable_vpn)
    }
    /**
     * Null until the service connects and again after it disconnects; stateChanged returns early
     * while it is null.
     */
    private var stateService: VpnStateService? = null

    private val stateConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder) {
            // The cast works only because the bound service runs in this process and returns its
            // LocalBinder.
            stateService = (service as VpnStateService.LocalBinder).getService()
                .apply { registerListener(this@AbstractMainActivity) }
            // Called once here, so the screen shows the current state without waiting for the next
            // change.
            stateChanged()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Android calls this only if the service goes away unexpectedly; it is not called by
            // unbindService.
            stateService = null
        }
    }

    /**
     * CharonVpnService sends this on Lollipop when Android gave it no VPN interface.
     */
    private val establishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            errorController.isBuildLollipopAndEstablishReturnNull = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.core_activity_main)
        // A click listener is used because setting isChecked in code, as onResume does, fires no
        // click. By the time this listener runs, the button has already toggled, so isChecked
        // holds the value the user asked for.
        enableVpn.setOnClickListener { if (enableVpn.isChecked) enableVpn() else disableVpn() }
        bottomCardPresenter.setup()
        // BIND_AUTO_CREATE creates the service if it is not yet running; onServiceConnected
        // arrives later on the main thread.
        bindService(Intent(this, VpnStateService::class.java), stateConnection, BIND_AUTO_CREATE)
        registerReceiver(establishReceiver, IntentFilter("com.selvolio.ESTABLISH_NOTIFICATION"))

        // Both run on every onCreate, including recreation after a configuration change.
        DataCollectionOnboarding.show(this, OnboardingOptions.Builder(
            getString(R.string.core_privacy_link), getString(R.string.core_terms_link)).build())
        RatingPrompt.show(this)
    }

    override fun onResume() {
        super.onResume()
        // The switch shows the user's choice, also after a refused consent or a change made elsewhere.
        enableVpn.isChecked = Config.getInstance(this).isVpnOn
        bottomCardPresenter.updateNotificationIndicator()
        bottomCardPresenter.updateYoutubeUi()
    }

    override fun onDestroy() {
        // Mirrors the setup in onCreate; the listener is removed before unbinding, so the service
        // does not call back into a destroyed activity.
        unregisterReceiver(establishReceiver)
        stateService?.unregisterListener(this)
        unbindService(stateConnection)
        super.onDestroy()
    }

    /**
     * Shows the VPN's state, then its error, if any.
     */
    override fun stateChanged() {
        val service = stateService ?: return
        vpnStateUiPresenter.showState(service.state)
        // The state is shown first, then the error.
        errorController.displayError(service.errorState)
    }

    /**
     * RegionSelectionCard calls this after it writes a new region.
     */
    fun updateRegionUi() {
        bottomCardPresenter.updateRegionUi()
    }

    /**
     * Asks Android's VPN consent first; a null [VpnService.prepare] means it is already given.
     */
    private fun enableVpn() {
        val consent = VpnService.prepare(this)
        if (consent != null) {
            // Android shows its consent dialog, and the answer arrives in onActivityResult with
            // PREPARE_VPN.
            startActivityForResult(consent, PREPARE_VPN)
            return
        }
        // Only API level 21 matches; API 22 does not.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            errorController.isBuildLollipopAndPrepareReturnNull = true
        }
        startVpn()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If consent is refused, nothing is written. For example, the user turns the switch on and
        // then cancels the dialog: is_vpn_on stays false, and onResume turns the switch back off.
        if (requestCode == PREPARE_VPN && resultCode == RESULT_OK) {
            startVpn()
        }
    }

    private fun startVpn() {
        // The choice is written before the service starts, so onResume and the checklists read it
        // at once.
        Config.getInstance(this).write(this, "is_vpn_on", true)
        CharonVpnService.start(this)
    }

    private fun disableVpn() {
        Config.getInstance(this).write(this, "is_vpn_on", false)
        // Asks the running service to disconnect through an extra, instead of calling stopService.
        startService(Intent(this, CharonVpnService::class.java).putExtra(CharonVpnService.DISCONNECT_VPN, true))
    }

    private companion object {
        /**
         * The request code that links the consent dialog's result back to enableVpn.
         */
        const val PREPARE_VPN = 1
    }
}
