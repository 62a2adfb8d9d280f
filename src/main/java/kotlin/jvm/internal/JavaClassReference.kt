/*
 * Wraps a Java class as a JavaClassContainer. toString adds a note to the class's own text; for
 * example, String gives "class java.lang.String (Kotlin reflection is not available)".
 */
package kotlin.jvm.internal

class JavaClassReference(private val jClass: Class<*>, private val moduleName: String) : JavaClassContainer {
    override fun jClass(): Class<*> = jClass

    /**
     * Equality and hash use only the wrapped class; moduleName never affects either.
     */
    override fun equals(other: Any?): Boolean =
            other is JavaClassReference && jClass() == other.jClass()

    override fun hashCode(): Int = jClass().hashCode()

    override fun toString(): String = jClass().toString() + " (Kotlin reflection is not available)"
}
