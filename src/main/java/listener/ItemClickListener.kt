/*
 * Callback that reports a click by the clicked item's position.
 */
package listener

interface ItemClickListener {
    fun onItemClick(position: Int)
}
