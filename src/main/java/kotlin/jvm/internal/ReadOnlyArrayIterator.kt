/*
 * Walks an array from index 0 to its end, one element per next(). The array's out-of-bounds error
 * becomes the iterator's end-of-elements error.
 */
package kotlin.jvm.internal

import java.util.Iterator
import java.util.NoSuchElementException
import kotlin.jvm.internal.markers.KMappedMarker

/** Read-only iterator over the elements of an array. */
class ReadOnlyArrayIterator<T>(val array: Array<T>) : Iterator<T>, KMappedMarker {
    /**
     * Position of the next element; it equals array.size once all elements are returned.
     */
    private var index = 0
    override fun hasNext() = index < array.size
    override fun next(): T {
        try {
            return array[index++]
        }
        catch (e: ArrayIndexOutOfBoundsException) {
            // Undo the increment so a failed next() leaves the position unchanged and hasNext()
            // stays false.
            index--
            throw NoSuchElementException(e.message)
        }
    }

    override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
