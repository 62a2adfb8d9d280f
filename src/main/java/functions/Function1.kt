package functions

import y1.b_2

/** A function that takes 1 argument. */
public interface Function1<in P1, out R> : b_2<R> {
    /** Invokes the function with the specified arguments. */
    public operator fun invoke(p1: P1): R
}
