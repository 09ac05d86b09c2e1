/*
 * Typed options holding the optional confirm and dismiss callbacks for the match dialog.
 */
package uts.sdk.modules.yumkerDialog

import io.dcloud.uts.UTSObject

open class DialogMatchOptions(
  open var onConfirm: (() -> Unit)? = null,
  open var onDismiss: (() -> Unit)? = null
) : UTSObject()
