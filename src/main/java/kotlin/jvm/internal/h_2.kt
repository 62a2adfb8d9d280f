package kotlin.jvm.internal

/**
 * Function type that also reports how many parameters it takes.
 */
public interface h_2<out R> : Function<R> {
  /** Returns the arity of this function */
  public val arity: Int
}
