/*
 * Provides the entry points. The typed lambdas pass their options straight to each dialog's
 * companion show. The ByJs functions first copy JSON-object options into typed options. Every path
 * needs UTSAndroid.getUniActivity() to return an activity, because the !! throws otherwise.
 */
package uts.sdk.modules.yumkerDialog

import io.dcloud.uts.UTSAndroid

val showDialog: (DialogOptions) -> Unit = { options: DialogOptions ->
  CustomDialog.show(
    context = UTSAndroid.getUniActivity()!!,
    title = options.title,
    message = options.message,
    confirmText = options.confirmText,
    dismissText = options.dismissText,
    onConfirm = options.onConfirm,
    onDismiss = options.onDismiss
  )
}

/**
 * The options' onDismiss becomes the dialog's cancel callback.
 */
val showMatchDialog: (DialogMatchOptions) -> Unit = { options: DialogMatchOptions ->
  DeviceMatchDialog.show(
    context = UTSAndroid.getUniActivity()!!,
    onConfirm = options.onConfirm,
    onCancel = options.onDismiss
  )
}

/**
 * Each UTSCallback is wrapped in a lambda, so a missing callback becomes a no-op.
 */
fun showDialogByJs(options: DialogOptionsJSONObject) {
  showDialog(DialogOptions(
    title = options.title,
    message = options.message,
    confirmText = options.confirmText,
    dismissText = options.dismissText,
    onConfirm = {
      options.onConfirm?.invoke()
    },
    onDismiss = {
      options.onDismiss?.invoke()
    }
  ))
}

fun showMatchDialogByJs(options: DialogMatchOptionsJSONObject) {
  showMatchDialog(DialogMatchOptions(
    onConfirm = {
      options.onConfirm?.invoke()
    },
    onDismiss = {
      options.onDismiss?.invoke()
    }
  ))
}
