package com.selvolio.android.vpn

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.selvolio.android.vpn.imc.RemediationInstruction

/**
 * Holds the VPN's state for the screens, bound locally. [CharonVpnService] reports to it from its
 * threads; each change is applied and told to the listeners on the main thread, in order.
 */
class VpnStateService : Service() {

    fun interface VpnStateListener {
        fun stateChanged()
    }

    inner class LocalBinder : Binder() {
        fun getService(): VpnStateService = this@VpnStateService
    }

    private val binder = LocalBinder()
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<VpnStateListener>()
    private val instructions = mutableListOf<RemediationInstruction>()
    private var currentState = VpnState.DISABLED
    private var currentError = VpnErrorState.NO_ERROR

    val state: VpnState
        get() = currentState

    val errorState: VpnErrorState
        get() = currentError

    /** The instructions received for the current connection. */
    val remediationInstructions: List<RemediationInstruction>
        get() = instructions.toList()

    override fun onBind(intent: Intent?): IBinder = binder

    /** Call on the main thread. */
    fun registerListener(listener: VpnStateListener) {
        listeners.add(listener)
    }

    /** Call on the main thread. */
    fun unregisterListener(listener: VpnStateListener) {
        listeners.remove(listener)
    }

    /**
     * A new connection: CONNECTING, with the last error and instructions cleared.
     */
    fun startConnection() = update {
        currentState = VpnState.CONNECTING
        currentError = VpnErrorState.NO_ERROR
        instructions.clear()
    }

    fun setState(state: VpnState) = update { currentState = state }

    fun setError(error: VpnErrorState) = update { currentError = error }

    fun addRemediationInstruction(instruction: RemediationInstruction) = update { instructions.add(instruction) }

    private fun update(change: () -> Unit) {
        handler.post {
            change()
            for (listener in listeners.toList()) {
                listener.stateChanged()
            }
        }
    }
}
