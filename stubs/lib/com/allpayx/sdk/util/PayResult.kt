// Stand-in for the AllPayX SDK's PayResult, which no registry serves: it keeps the raw result.
package com.allpayx.sdk.util

class PayResult(val rawResult: String)
