// Stand-in for an outside SDK that VpnApp starts, which no registry serves: it keeps the config.
package sdk

import android.content.Context

class SdkConfig(val context: Context, val mode: Int)

class SdkConfigBuilder private constructor(private val context: Context) {
    private var mode = 0

    fun setMode(mode: Int) = apply { this.mode = mode }

    fun build() = SdkConfig(context, mode)

    companion object {
        fun from(context: Context) = SdkConfigBuilder(context)
    }
}

object SdkHolder {
    var config: SdkConfig? = null
        private set

    fun init(config: SdkConfig) {
        this.config = config
    }
}
