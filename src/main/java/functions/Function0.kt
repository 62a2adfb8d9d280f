package functions

import y1.b_2

/** A function that takes 0 arguments. */
public interface Function0<out R> : b_2<R> {
    /** Invokes the function. */
    public operator fun invoke(): R
}
