package kotlin.jvm.internal

/** A declaration container backed by a Java class. */
public interface JavaClassContainer {
    /** Returns the wrapped Java class. */
    fun jClass(): Class<*>
}
