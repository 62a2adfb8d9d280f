// Stand-in for gomobile's go.Seq, part of the proxy core that no registry serves.
package go

object Seq {
    var context: Any? = null
        private set

    @JvmStatic
    fun setContext(context: Any?) {
        this.context = context
    }
}
