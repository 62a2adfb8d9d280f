/*
 * Two outcomes per request, each tagged with the code the request was made with.
 */
package network

/** What HttpRequest reports, on the main thread. */
interface ApiCallback {
    fun onFailure(code: Int, message: String?)

    /** data is the whole reply: its envelope's code, message and data. */
    fun onSuccess(code: Int, data: String?)
}
