package kotlin.jvm.internal

import java.util.Iterator
import java.util.NoSuchElementException
import kotlin.jvm.internal.markers.KMappedMarker

/** Read-only iterator over the elements of an array. */
class a_2<T>(val array: Array<T>) : Iterator<T>, KMappedMarker {
    private var b = 0
    override fun hasNext() = b < array.size
    override fun next(): T {
        try {
            return array[b++]
        }
        catch (e: ArrayIndexOutOfBoundsException) {
            // Undo the increment so a failed next() leaves the position unchanged and hasNext()
            // stays false.
            b--
            throw NoSuchElementException(e.message)
        }
    }

    override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
