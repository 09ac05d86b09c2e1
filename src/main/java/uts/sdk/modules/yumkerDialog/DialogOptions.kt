/*
 * Typed options for the text dialog. The four strings are marked non-null for JSON mapping, and
 * the confirm and dismiss callbacks are optional.
 */
package uts.sdk.modules.yumkerDialog

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DialogOptions(
  @field:JsonNotNull
  open var title: String,
  @field:JsonNotNull
  open var message: String,
  @field:JsonNotNull
  open var confirmText: String,
  @field:JsonNotNull
  open var dismissText: String,
  open var onConfirm: (() -> Unit)? = null,
  open var onDismiss: (() -> Unit)? = null
) : UTSObject()
