/*
 * JSON-object form of the dialog options. Reading any lateinit string before it is assigned
 * throws.
 */
package uts.sdk.modules.yumkerDialog

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DialogOptionsJSONObject : UTSJSONObject() {
  lateinit var title: String
  lateinit var message: String
  lateinit var confirmText: String
  lateinit var dismissText: String
  var onConfirm: UTSCallback? = null
  var onDismiss: UTSCallback? = null
}
