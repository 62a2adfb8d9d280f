package kotlin.jvm.internal

class n_2(private val jClass: Class<*>, private val moduleName: String) : d_2 {
    override fun a(): Class<*> = jClass

    /**
     * Equality and hash use only the wrapped class; moduleName never affects either.
     */
    override fun equals(other: Any?): Boolean =
            other is n_2 && a() == other.a()

    override fun hashCode(): Int = a().hashCode()

    override fun toString(): String = a().toString() + " (Kotlin reflection is not available)"
}
