package kotlin.jvm.internal

import y1.b_2

/**
 * Function type that also reports how many parameters it takes.
 */
public interface h_2<out R> : b_2<R> {
  /** Returns the arity of this function */
  public val arity: Int
}
