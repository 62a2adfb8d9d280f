// Stand-in for libv2ray, the proxy core: a Go mobile library that no registry serves. It acts as the
// core does toward its caller (reads its config, has the host set up the VPN, runs, stops) but
// proxies nothing.
package libv2ray

import org.json.JSONObject

interface V2RayVPNServiceSupportsSet {
    fun onEmitStatus(l: Long, s: String?): Long
    fun prepare(): Long
    fun protect(l: Long): Boolean
    fun setup(s: String): Long
    fun shutdown(): Long
}

class V2RayPoint internal constructor(private val supportSet: V2RayVPNServiceSupportsSet) {
    var configureFileContent: String = ""
    var domainName: String = ""

    @Volatile
    var isRunning = false
        private set

    /** Fails on a config that is not JSON, or when the host cannot set up the VPN. */
    fun runLoop(prefIPv6: Boolean) {
        JSONObject(configureFileContent)
        if (supportSet.setup(domainName) != 0L) {
            throw Exception("VPN setup failed")
        }
        isRunning = true
        supportSet.onEmitStatus(0, "Running")
    }

    fun stopLoop() {
        isRunning = false
        supportSet.shutdown()
        supportSet.onEmitStatus(0, "Closed")
    }
}

object Libv2ray {
    var assetPath = ""
        private set

    fun newV2RayPoint(supportSet: V2RayVPNServiceSupportsSet, ipv6: Boolean) = V2RayPoint(supportSet)

    fun initV2Env(assetPath: String, deviceId: String) {
        this.assetPath = assetPath
    }
}
