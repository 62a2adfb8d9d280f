// Stand-in for the Payssion SDK's PayResponse, which no registry serves.
package com.payssion.android.sdk.model

import java.io.Serializable

class PayResponse(val orderId: String) : Serializable
