package y1

/** The function type that every functions.FunctionN and kotlin.jvm.internal.h_2 extend. */
public interface b_2<out R>
