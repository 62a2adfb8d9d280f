package k2

/** Marks a Java collection type that is read-only on the Kotlin side. */
public interface a_2
