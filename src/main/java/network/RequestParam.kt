/*
 * One form field; a null value is sent as an empty string.
 */
package network

class RequestParam(val name: String, val value: Any?)
