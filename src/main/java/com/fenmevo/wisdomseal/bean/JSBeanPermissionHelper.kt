/*
 * Checks and requests runtime permissions on the UI thread, reporting the outcome through a
 * PermissionX RequestCallback. checkPermission returns success at once when nothing needs asking.
 * Otherwise it shows a non-cancelable confirm dialog, and only the confirm button starts the
 * PermissionX request, whose explain, forward-to-settings and result hooks decide what the
 * callback receives. On SDK 31 and below, the three bluetooth permissions BLUETOOTH_SCAN,
 * BLUETOOTH_ADVERTISE and BLUETOOTH_CONNECT count as granted or ignorable. initPush uses the same
 * dialog-then-request flow to gate PushManager initialization on QUERY_ALL_PACKAGES from SDK 31
 * up.
 */
package com.fenmevo.wisdomseal.bean

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.DrawableRes
import app.StringRes
import com.igexin.sdk.PushManager
import com.orhanobut.logger.Logger
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import java.util.Objects

/**
 * Holds no state, so both methods can be called repeatedly, and each call builds its own dialog
 * and request.
 */
object JSBeanPermissionHelper {

    /**
     * The callback gets true and two empty lists when nothing needs requesting. Otherwise it runs
     * only after the user confirms the first dialog and PermissionX finishes. If the user presses
     * cancel, the dialog closes and the callback is never called.
     */
    fun checkPermission(
        activity: AppCompatActivity,
        permissions: List<String>,
        explainReason: String,
        forwardtoSettingReason: String,
        callBack: RequestCallback
    ) {
        // Checks, dialogs and the early callbacks all run on the activity's UI thread, so callers
        // may invoke this from any thread.
        activity.runOnUiThread {
            // On SDK 32 and up, every listed permission must already be granted to skip the
            // dialog.
            if (Build.VERSION.SDK_INT >= 32) {
                // An empty list reports success without any dialog.
                if (permissions.isEmpty()) {
                    callBack.onResult(true, emptyList(), emptyList())
                    return@runOnUiThread
                } else if (permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
                    callBack.onResult(true, emptyList(), emptyList())
                    return@runOnUiThread
                }
            } else {
                // Below SDK 32 the three bluetooth names pass without a check. For example, a list
                // of BLUETOOTH_SCAN and ACCESS_FINE_LOCATION succeeds here once location is
                // granted. An empty list also passes, because all() on an empty list is true.
                if (permissions.all {
                        it == "android.permission.BLUETOOTH_SCAN" ||
                                it == "android.permission.BLUETOOTH_ADVERTISE" ||
                                it == "android.permission.BLUETOOTH_CONNECT" ||
                                activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
                    }
                ) {
                    callBack.onResult(true, emptyList(), emptyList())
                    return@runOnUiThread
                }
            }
            //有权限未通过
            val dialog: android.app.Dialog? = AlertDialog.Builder(activity)
                .setTitle("温馨提示")
                .setMessage(explainReason)
                .setIcon(DrawableRes.ic_launcher)
                .setCancelable(false)
                .setPositiveButton(
                    activity.getString(StringRes.lable_confirm)
                ) { dialog1: DialogInterface?, _: Int ->
                    dialog1!!.dismiss()
                    // The request starts only from the confirm button. The explain hook reuses
                    // explainReason for the permissions PermissionX wants to justify, and the
                    // settings hook handles permissions the system will no longer prompt for.
                    PermissionX.init(activity).permissions(permissions)
                        .onExplainRequestReason { scope: ExplainScope?, deniedList: MutableList<String>? ->
                            scope!!.showRequestReasonDialog(
                                deniedList!!,
                                explainReason,
                                activity.getString(StringRes.lable_confirm)
                            )
                        }
                        .onForwardToSettings { scope: ForwardScope?, deniedList: MutableList<String>? ->
                            if (Build.VERSION.SDK_INT <= 31) {
                                // 三个蓝牙权限都在拒绝列表中时按已授权处理
                                val needRequest = setOf(
                                    "android.permission.BLUETOOTH_SCAN",
                                    "android.permission.BLUETOOTH_ADVERTISE",
                                    "android.permission.BLUETOOTH_CONNECT"
                                )
                                if (Objects.nonNull(needRequest) && !needRequest.isEmpty()) {
                                    // On SDK 31 and below, the result is reported as granted when
                                    // deniedList holds the three bluetooth permissions and nothing
                                    // else, and the settings prompt is skipped.
                                    if (deniedList!!.toSet() == needRequest) {
                                        callBack.onResult(
                                            true,
                                            emptyList(),
                                            deniedList!!
                                        )
                                        return@onForwardToSettings
                                    }
                                    // Any other denied set, for example the three bluetooth names
                                    // plus CAMERA, sends the user to the settings dialog with
                                    // forwardtoSettingReason.
                                    scope!!.showForwardToSettingsDialog(
                                        deniedList!!,
                                        forwardtoSettingReason,
                                        activity.getString(StringRes.lable_confirm)
                                    )
                                }else{
                                    callBack.onResult(true, emptyList(), deniedList!!)
                                }
                            } else {
                                // On SDK 32 and up, permanently denied permissions always lead to
                                // the settings dialog, with no bluetooth exception.
                                scope!!.showForwardToSettingsDialog(
                                    deniedList!!,
                                    forwardtoSettingReason,
                                    activity.getString(StringRes.lable_confirm)
                                )
                            }
                        }
                        .request { allGranted: Boolean, grantedList: MutableList<String?>?, deniedList: MutableList<String?>? ->
                            if (allGranted) {
                                // A full grant passes PermissionX's granted and denied lists
                                // straight through.
                                callBack.onResult(
                                    true,
                                    grantedList!!,
                                    deniedList!!
                                )
                            } else {
                                // This test differs from the forward-to-settings hook: it only
                                // needs all three bluetooth names to be contained in deniedList,
                                // not to equal it. A denied list of SCAN, ADVERTISE, CONNECT and
                                // CAMERA therefore still reports true here, even though CAMERA was
                                // refused.
                                if (Build.VERSION.SDK_INT <= 31) {
                                    // 三个蓝牙权限都在拒绝列表中时按已授权处理
                                    val needRequest = setOf(
                                        "android.permission.BLUETOOTH_SCAN",
                                        "android.permission.BLUETOOTH_ADVERTISE",
                                        "android.permission.BLUETOOTH_CONNECT"
                                    )
                                    if (Objects.nonNull(needRequest) && !needRequest.isEmpty()) {
                                        if (needRequest.all { g: String? ->
                                                deniedList!!.contains(
                                                    g
                                                )
                                            }) {
                                            // Reports success while still passing deniedList, so
                                            // callers reading the lists can see what was actually
                                            // refused.
                                            callBack.onResult(
                                                true,
                                                grantedList!!,
                                                deniedList!!
                                            )
                                            return@request
                                        }
                                        // Reached when at least one bluetooth name is missing from
                                        // deniedList. For example, if only CAMERA was denied, the
                                        // result is false.
                                        callBack.onResult(
                                            false,
                                            grantedList!!,
                                            deniedList!!
                                        )
                                    }else{
                                        callBack.onResult(
                                            true,
                                            grantedList!!,
                                            deniedList!!
                                        )
                                    }
                                } else {
                                    // On SDK 32 and up, any denial reports false.
                                    callBack.onResult(false, grantedList!!, deniedList!!)
                                }
                            }
                        }
                }
                .setNegativeButton(
                    activity.getString(StringRes.lable_cancel)
                ) { dialog1: DialogInterface?, which: Int ->
                    dialog1!!.dismiss()
                }
                .create()
            // Because the dialog is non-cancelable, back presses and outside taps do nothing, and
            // the user must choose confirm or cancel.
            dialog!!.show()
        }
    }

    /**
     * On SDK 31 and up, PushManager initialization waits for QUERY_ALL_PACKAGES. Below that it
     * initializes at once. No result is returned to the caller, and a refusal is only logged.
     */
    fun initPush(context: AppCompatActivity) {
        if (Build.VERSION.SDK_INT >= 31) {
            // If the permission is already granted, initialization happens immediately and the
            // method returns before any dialog is built.
            if (context.checkSelfPermission(Manifest.permission.QUERY_ALL_PACKAGES) == PackageManager.PERMISSION_GRANTED) {
                PushManager.getInstance().initialize(context as Context?)
                return
            }
            // Explains why the permission is needed before the system prompt appears. Cancel
            // closes the dialog and leaves push uninitialized.
            val dialog: android.app.Dialog? = AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage(context.getString(StringRes.lable_querry_all_package))
                .setIcon(DrawableRes.ic_launcher)
                .setCancelable(false)
                .setPositiveButton(
                    context.getString(StringRes.lable_confirm)
                ) { dialog1: DialogInterface?, _: Int ->
                    dialog1!!.dismiss()
                    // Unlike checkPermission, the settings dialog here also gets a cancel label,
                    // so the user can refuse to go to settings.
                    PermissionX.init(context).permissions(Manifest.permission.QUERY_ALL_PACKAGES)
                        .onExplainRequestReason { scope: ExplainScope?, deniedList: MutableList<String>? ->
                            scope!!.showRequestReasonDialog(
                                deniedList!!,
                                context.getString(StringRes.lable_querry_all_package),
                                context.getString(StringRes.lable_confirm)
                            )
                        }
                        .onForwardToSettings { scope: ForwardScope?, deniedList: MutableList<String>? ->
                            scope!!.showForwardToSettingsDialog(
                                deniedList!!,
                                context.getString(StringRes.lable_query_all_package_goto_setting),
                                context.getString(StringRes.lable_confirm),
                                context.getString(StringRes.lable_cancel)
                            )
                        }
                        .request { allGranted: Boolean, grantedList: MutableList<String?>?, deniedList: MutableList<String?>? ->
                            if (allGranted) {
                                // PushManager is initialized only after the grant, so push stays
                                // off until the user accepts.
                                PushManager.getInstance()
                                    .initialize(context as Context?)
                            } else {
                                // A refusal is only logged, with no retry and no callback.
                                Logger.d("权限申请失败")
                            }
                        }
                }
                .setNegativeButton(
                    context.getString(StringRes.lable_cancel)
                ) { dialog1: DialogInterface?, which: Int ->
                    dialog1!!.dismiss()
                }
                .create()
            dialog!!.show()
        } else {
            // Below SDK 31 there is no permission check, and PushManager initializes directly.
            PushManager.getInstance().initialize(context as Context?)
        }
    }
}
