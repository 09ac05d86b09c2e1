/*
 * JSON-object form of the match options, holding callbacks as UTSCallback values.
 */
package uts.sdk.modules.yumkerDialog

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DialogMatchOptionsJSONObject : UTSJSONObject() {
  var onConfirm: UTSCallback? = null
  var onDismiss: UTSCallback? = null
}
