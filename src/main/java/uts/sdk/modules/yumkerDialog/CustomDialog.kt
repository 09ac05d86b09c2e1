/*
 * Builds and shows a Dialog with a transparent background from an inflated layout, filling in its
 * title, message and two button labels from the instance's stored settings. configure overwrites
 * those settings and returns the same instance, so calls can be chained. Each show inflates a
 * fresh view from the current values, so changes made after show only appear on the next show.
 * This instance holds at most one Dialog: show closes any earlier one first, and each button click
 * runs its callback and then calls dismiss. The companion show does construction, configure and
 * show in one call.
 */
package uts.sdk.modules.yumkerDialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

class CustomDialog(
  private val context: Context,
  private var title: String = "",
  private var message: String = "",
  private var confirmText: String = "允许",
  private var dismissText: String = "拒绝",
  private var onConfirm: (() -> Unit)? = null,
  private var onDismiss: (() -> Unit)? = null
) {

  /**
   * The open dialog, or null. It is assigned only at the end of show and cleared by dismiss.
   */
  private var dialog: Dialog? = null

  /**
   * Each parameter defaults to the current field, so a call that names only some arguments keeps
   * the rest. For example, configure(title = "A") changes only the title.
   */
  fun configure(
    title: String = this.title,
    message: String = this.message,
    confirmText: String = this.confirmText,
    dismissText: String = this.dismissText,
    onConfirm: (() -> Unit)? = this.onConfirm,
    onDismiss: (() -> Unit)? = this.onDismiss
  ): CustomDialog {
    this.title = title
    this.message = message
    this.confirmText = confirmText
    this.dismissText = dismissText
    this.onConfirm = onConfirm
    this.onDismiss = onDismiss
    return this
  }

  fun show() {
    // Closes this instance's earlier dialog so that repeated show calls don't stack windows.
    dismiss()

    val dialog = Dialog(context)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    // Tapping outside closes the Dialog directly. This runs neither callback and leaves the dialog
    // field set.
    dialog.setCanceledOnTouchOutside(true)

    val dialogView = createDialogView()
    dialog.setContentView(dialogView)
    dialog.show()

    this.dialog = dialog
  }

  fun dismiss() {
    dialog?.dismiss()
    dialog = null
  }

  private fun createDialogView(): View {
    val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null)

    val tvTitle = dialogView.findViewById<TextView>(R.id.tv_title)
    tvTitle.text = title

    val tvMessage = dialogView.findViewById<TextView>(R.id.tv_message)
    tvMessage.text = message

    val btnConfirm = dialogView.findViewById<Button>(R.id.btn_confirm)
    btnConfirm.text = confirmText
    // The callback runs before dismiss, so it still sees this dialog as open.
    btnConfirm.setOnClickListener {
      onConfirm?.invoke()
      dismiss()
    }

    val btnDismiss = dialogView.findViewById<Button>(R.id.btn_dismiss)
    btnDismiss.text = dismissText
    btnDismiss.setOnClickListener {
      onDismiss?.invoke()
      dismiss()
    }

    return dialogView
  }

  companion object {
    fun show(
      context: Context,
      title: String,
      message: String,
      confirmText: String = "允许",
      dismissText: String = "拒绝",
      onConfirm: (() -> Unit)? = null,
      onDismiss: (() -> Unit)? = null
    ): CustomDialog {
      // The default labels from the constructor are replaced at once by the values passed to
      // configure.
      val dialog = CustomDialog(context)
      dialog.configure(
        title = title,
        message = message,
        confirmText = confirmText,
        dismissText = dismissText,
        onConfirm = onConfirm,
        onDismiss = onDismiss
      )
      dialog.show()
      return dialog
    }
  }
}
