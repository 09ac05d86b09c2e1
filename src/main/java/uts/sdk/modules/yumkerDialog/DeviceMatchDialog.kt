/*
 * Shows a fixed-layout dialog with a SearchIcon and confirm/cancel buttons, sized to 70% of the
 * screen width. show rebuilds the view and calls start on the SearchIcon found during inflation.
 * dismiss calls stop on it before closing, so the icon's start and stop follow the dialog's
 * lifetime. Outside taps don't close this dialog. setTitle and setMessage write into the views of
 * the open dialog and do nothing when none is open, so they must follow show.
 */
package uts.sdk.modules.yumkerDialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.example.bluetoothdoorapp.view.widget.SearchIcon

class DeviceMatchDialog(
  private val context: Context,
  private var onConfirm: (() -> Unit)? = null,
  private var onCancel: (() -> Unit)? = null
) {

  private var dialog: Dialog? = null
  /**
   * Reassigned on every inflation, so it always refers to the icon in the most recent view.
   */
  private var searchIcon: SearchIcon? = null

  fun show() {
    dismiss()

    val dialog = Dialog(context)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.setCanceledOnTouchOutside(false)
    // The back key cancels like the cancel button.
    dialog.setOnCancelListener {
      onCancel?.invoke()
      dismiss()
    }

    val dialogView = createDialogView()
    dialog.setContentView(dialogView)

    // Set after setContentView. For example, a screen 1080 px wide gives a dialog 756 px wide, and
    // the height wraps the content.
    dialog.window?.setLayout((dialog.context.resources.displayMetrics.widthPixels * 0.7).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)

    dialog.show()
    this.dialog = dialog

    // Started only after the dialog is shown and stored.
    searchIcon?.start()
  }

  fun dismiss() {
    // Stops the last inflated icon even when no dialog is open.
    searchIcon?.stop()
    dialog?.dismiss()
    dialog = null
  }

  private fun createDialogView(): View {
    val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_device_match, null)

    searchIcon = dialogView.findViewById(R.id.icon_search)

    val btnConfirm = dialogView.findViewById<TextView>(R.id.btn_confirm)
    btnConfirm.setOnClickListener {
      onConfirm?.invoke()
      dismiss()
    }

    val btnCancel = dialogView.findViewById<TextView>(R.id.btn_cancel)
    btnCancel.setOnClickListener {
      onCancel?.invoke()
      dismiss()
    }

    return dialogView
  }

  /**
   * Finds tv_title in the open dialog. Before show, or after dismiss, this is a no-op. The text is
   * lost on the next show, because the view is inflated again.
   */
  fun setTitle(title: String): DeviceMatchDialog {
    val titleView = dialog?.findViewById<TextView>(R.id.tv_title)
    titleView?.text = title
    return this
  }

  fun setMessage(message: String): DeviceMatchDialog {
    val messageView = dialog?.findViewById<TextView>(R.id.tv_message)
    messageView?.text = message
    return this
  }

  companion object {
    fun show(
      context: Context,
      onConfirm: (() -> Unit)? = null,
      onCancel: (() -> Unit)? = null
    ): DeviceMatchDialog {
      val dialog = DeviceMatchDialog(context, onConfirm, onCancel)
      dialog.show()
      return dialog
    }
  }
}
