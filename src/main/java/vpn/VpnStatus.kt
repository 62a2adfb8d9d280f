/*
 * Passes each state change to every registered listener, on the thread that calls updateState.
 */
package vpn

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The connection state, as the VPN service reports it: 2 once the interface is up, 4 once it is down.
 */
object VpnStatus {
    interface Listener {
        fun updateState(state: Int, msg: String)
    }

    /**
     * Copy-on-write lets a listener add or remove itself during updateState without breaking the
     * loop. A listener added twice is called twice.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addStateListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeStateListener(listener: Listener?) {
        listeners.remove(listener)
    }

    fun updateState(state: Int, msg: String) {
        for (listener in listeners) {
            listener.updateState(state, msg)
        }
    }
}
