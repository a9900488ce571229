/*
 * Drives a settings screen whose rows report whether various device permissions are granted, and
 * sends the user to the matching system or vendor settings page. initV reads the manufacturer,
 * wires every click handler and fills the usage-access row. onResume then chooses which rows show
 * for that manufacturer and re-reads each permission, setting each row's label, enabled state and
 * selected state. Permission handlers open a settings page and, 500 ms later, start
 * AppUsageDialogActivity; onActivityResult re-checks the notification and usage rows on return.
 * The update row sends a request through MainViewModel whose answer arrives in startObserve, and
 * both exit flows end in mExitAppTask, which resets stored flags and closes every activity.
 */
package com.dormevo.camera.cute.interest.ui.mine

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.bean.MQUpdateRequest
import com.dormevo.camera.cute.interest.bean.QMUpdateBean
import com.dormevo.camera.cute.interest.bean.QMUpdateInfoBean
import com.dormevo.camera.cute.interest.dialog.DeleteUserDialog
import com.dormevo.camera.cute.interest.dialog.MQBZDialog
import com.dormevo.camera.cute.interest.dialog.MQDeleteDialog
import com.dormevo.camera.cute.interest.dialog.NewVersionDialog
import com.dormevo.camera.cute.interest.model.MainViewModel
import com.dormevo.camera.cute.interest.ui.base.BaseVMActivity
import com.dormevo.camera.cute.interest.ui.webview.H5Helper
import com.dormevo.camera.cute.interest.util.ActivityUtil
import com.dormevo.camera.cute.interest.util.AppRomutils
import com.dormevo.camera.cute.interest.util.AppSizeUtils
import com.dormevo.camera.cute.interest.util.AppUtils
import com.dormevo.camera.cute.interest.util.ChannelUtil
import com.dormevo.camera.cute.interest.util.DeviceUtils
import com.dormevo.camera.cute.interest.util.LockUtil
import com.dormevo.camera.cute.interest.util.MmkvUtil
import com.dormevo.camera.cute.interest.util.NotificationsUtils
import com.dormevo.camera.cute.interest.util.PermissionUtil
import com.dormevo.camera.cute.interest.util.RxUtils
import com.dormevo.camera.cute.interest.util.SPUtils
import com.dormevo.camera.cute.interest.util.SharedPreUtils
import com.dormevo.camera.cute.interest.util.StatusBarUtil
import com.dormevo.camera.cute.interest.util.ToastUtils
import com.google.gson.Gson

import permission.library.core.request.PermissionRequest
import org.koin.androidx.viewmodel.ext.android.getViewModel
import starter.library.core.helper.ActivityStarter
import permission.library.core.request.bean.Permission
import permission.library.core.request.bean.PermissionArray
import permission.library.core.request.callback.OnPermissionCallback

/**
 * Each status method follows one pattern: when the permission holds, the row is disabled and its
 * label selected; otherwise the row is enabled and the label unselected. A disabled row keeps taps
 * from reaching its listener until a later refresh enables it again.
 */
class SettingActivity : BaseVMActivity<MainViewModel>() {
    /**
     * Request codes passed to startActivityForResult; onActivityResult matches on them to decide
     * which row to re-check.
     */
    private val REQUEST_NOTIFA = 1
    private val REQUEST_BACKRUN = 2
    private val REQUEST_CODE_SET_WALLPAPER = 3
    private val RESULT_ACTION_USAGE_ACCESS_SETTINGS = 4
    /**
     * Cached by getStatus and read by getNotification. The channel flag is only assigned on API 26
     * and above, so below that it stays false and is never consulted.
     */
    private var notificationEnabled = false
    private var notificationChannelEnabled = false
    /**
     * Carries the 500 ms delayed launches of AppUsageDialogActivity; onDestroy clears it so a
     * pending launch does not fire after the screen is gone.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Compared by exact, case-sensitive equality with "Xiaomi", "vivo" and "OPPO"; any other
     * value, including null, takes the generic branches.
     */
    var manufacturer: String? = null
    override fun setLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initD() {}
    /**
     * Created on first use and then reused; the confirm listener is set again before every show.
     */
    var unregisterAccountDialog: MQDeleteDialog? = null
    var unregisterAccountDialogTwo: MQDeleteDialog? = null
    var deleteUserDialog: DeleteUserDialog? = null
    override fun initV(savedInstanceState: Bundle?) {
        // Read before any click handler or onResume runs, since both branch on it.
        manufacturer = DeviceUtils.getManufacturer()
        val rl_pro_top = findViewById<RelativeLayout>(R.id.rl_pro_top)
        StatusBarUtil.setPaddingSmart(this, rl_pro_top)
        StatusBarUtil.darkMode(this)
        val tv_version = findViewById<TextView>(R.id.tv_version)
        tv_version.setText("V " + AppUtils.getAppVersionName())
        val rl_about = findViewById<RelativeLayout>(R.id.rl_about)
        RxUtils.doubleClick(rl_about, object : RxUtils.OnEvent {
            override fun onEventClick() {
                ActivityStarter.start(this@SettingActivity, AboutUsActivity::class.java)
            }
        })
        val cb_switch = findViewById<CheckBox>(R.id.cb_switch)
        // The checkbox mirrors the stored "person_p" flag and writes each change straight back;
        // mExitAppTask resets that flag to false.
        cb_switch.setChecked(MmkvUtil.getBoolean("person_p"))
        cb_switch.setOnCheckedChangeListener { buttonView, isChecked -> MmkvUtil.set("person_p", isChecked) }
        val rl_ys = findViewById<RelativeLayout>(R.id.rl_ys)
        RxUtils.doubleClick(rl_ys, object : RxUtils.OnEvent {
            override fun onEventClick() {
                H5Helper.showWeb(this@SettingActivity, "privacy_agreement", "隐私政策", 0)
            }
        })
        val rl_xy = findViewById<RelativeLayout>(R.id.rl_xy)
        RxUtils.doubleClick(rl_xy, object : RxUtils.OnEvent {
            override fun onEventClick() {
                H5Helper.showWeb(this@SettingActivity, "user_agreement", "用户协议", 0)
            }
        })
        val rl_fb = findViewById<RelativeLayout>(R.id.rl_fb)
        RxUtils.doubleClick(rl_fb, object : RxUtils.OnEvent {
            override fun onEventClick() {
                ActivityStarter.start(this@SettingActivity, FeedbackActivity::class.java)
            }
        })
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        RxUtils.doubleClick(iv_back, object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })
        // Builds the update request; the answer is not returned here but delivered to the
        // updateInfo observer registered in startObserve.
        val rl_update = findViewById<RelativeLayout>(R.id.rl_update)
        RxUtils.doubleClick(rl_update, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val request = MQUpdateRequest()
                request.appSource = "mqxjC"
                request.channelName = ChannelUtil.getChannel(this@SettingActivity)
                request.configKey = "version_message_info"
                mViewModel!!.checkUpdate(request)
            }
        })
        val pro_bz = findViewById<LinearLayout>(R.id.pro_bz)
        pro_bz.setOnClickListener(View.OnClickListener { view ->
            if (!MmkvUtil.getBoolean("isHomeFragmentReqPer")) {
                MmkvUtil.set("isHomeFragmentReqPer", true)
                val mRequest: PermissionRequest = PermissionRequest.newInstance()
                val permissionArray = PermissionArray(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                mRequest.request(permissionArray, object : OnPermissionCallback {
                    override fun onAllPermissionOk(permissions: Array<Permission>) {}
                    override fun onPermissionDenied(permissions: Array<Permission>) {
                        MQBZDialog(this@SettingActivity).show()
                    }
                })
            } else {
                // Later taps never ask again: they show MQBZDialog only while the permission is
                // still missing, and do nothing once it is granted.
                if (!PermissionUtil.isGranted(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), this)) {
                    MQBZDialog(this).show()
                }
            }
        })
        val pro_safe_notifa = findViewById<LinearLayout>(R.id.pro_safe_notifa)
        pro_safe_notifa.setOnClickListener { view -> getNotification() }
        val pro_xfc = findViewById<LinearLayout>(R.id.pro_xfc)
        // Unlike the rows wrapped by RxUtils.doubleClick, this row and the next two use a plain
        // click listener.
        pro_xfc.setOnClickListener { view ->
            if ("vivo" == manufacturer) {
                AppRomutils.goVivoManager(this)
            } else {
                AppRomutils.requestFloatPermission(this)
            }
            // The guide activity starts 500 ms after the settings page is launched, posted on
            // mHandler so onDestroy can cancel it.
            mHandler.postDelayed({
                val intent = Intent(
                    this@SettingActivity,
                    AppUsageDialogActivity::class.java
                )
                startActivity(intent)
            }, 500)
        }
        val pro_nitifa = findViewById<LinearLayout>(R.id.pro_nitifa)

        // Only Xiaomi and vivo have a vendor page here. For other manufacturers neither branch
        // runs, but onResume hides this row and pro_sp for them.
        pro_nitifa.setOnClickListener(View.OnClickListener { view ->
            if ("Xiaomi" == manufacturer) {
                AppRomutils.goMiManager(this)
            }
            if ("vivo" == manufacturer) {
                AppRomutils.goVivoManager(this)
            }

            mHandler.postDelayed({
                val intent = Intent(
                    this@SettingActivity,
                    AppUsageDialogActivity::class.java
                )
                startActivity(intent)
            }, 500)
        })

        val pro_sp = findViewById<LinearLayout>(R.id.pro_sp)
        pro_sp.setOnClickListener(View.OnClickListener { view ->
            if ("Xiaomi" == manufacturer) {
                AppRomutils.goMiManager(this)
            }
            if ("vivo" == manufacturer) {
                AppRomutils.goVivoManager(this)
            }

            mHandler.postDelayed({
                val intent = Intent(
                    this@SettingActivity,
                    AppUsageDialogActivity::class.java
                )
                startActivity(intent)
            }, 500)
        })

        val pro_usage = findViewById<LinearLayout>(R.id.pro_usage)
        RxUtils.doubleClick(pro_usage, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                // The result comes back with RESULT_ACTION_USAGE_ACCESS_SETTINGS, which makes
                // onActivityResult call getUsage to refresh this row.
                startActivityForResult(intent, RESULT_ACTION_USAGE_ACCESS_SETTINGS)
                mHandler.postDelayed({
                    val intent = Intent(
                        this@SettingActivity,
                        AppUsageDialogActivity::class.java
                    )
                    startActivity(intent)
                }, 500)
            }
        })
         // The usage row is filled here and on return from its settings page, not in onResume.
         getUsage()
        val rl_delete = findViewById<RelativeLayout>(R.id.rl_delete)
        // Unregistering takes two confirmations: this dialog (type 0) opens
        // showUnregisterAccountTwo, whose dialog (type 1) schedules the exit.
        RxUtils.doubleClick(rl_delete, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (unregisterAccountDialog == null) {
                    unregisterAccountDialog = MQDeleteDialog(this@SettingActivity, 0)
                }
                unregisterAccountDialog!!.setSureListen(object : MQDeleteDialog.OnClickListen {
                    override fun onClickAgree() {
                        showUnregisterAccountTwo()
                    }
                })
                unregisterAccountDialog!!.show()
            }
        })
        val rl_delete_user = findViewById<RelativeLayout>(R.id.rl_delete_user)
        RxUtils.doubleClick(rl_delete_user, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (deleteUserDialog == null) {
                    deleteUserDialog = DeleteUserDialog(this@SettingActivity)
                }
                // Withdrawing the agreement goes to the exit after a single confirmation, with the
                // same 3 s delay as unregistering.
                deleteUserDialog!!.setSureListen(object : DeleteUserDialog.OnClickListen {
                    override fun onClickSure() {
                        Toast.makeText(this@SettingActivity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                        mExitHandler.postDelayed(mExitAppTask, 3000)
                    }
                })
                deleteUserDialog!!.show()
            }
        })
    }

    /**
     * Kept separate from mHandler, so onDestroy's clearing of mHandler does not cancel a pending
     * exit.
     */
    var mExitHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Clearing its own handler first drops any duplicate post. For example, confirming at 0 s and
     * again at 1 s queues runs at 3 s and 4 s, and the 3 s run removes the 4 s one. It then resets
     * the stored consent flags, wipes SharedPreUtils data and pops all tracked activities.
     */
    private val mExitAppTask = Runnable {
        mExitHandler.removeCallbacksAndMessages(null)
        MmkvUtil.set("permission", 0L)
        SPUtils.getInstance("app_config").put("agreement_status", false)
        MmkvUtil.set("person_p", false)
        SharedPreUtils.getInstance().clearAllData()
        ActivityUtil.getInstance().popAllActivity()
    }

    /**
     * Any exception thrown while handling the result, including from super, is caught and ignored,
     * so a failed re-check leaves the row as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == REQUEST_NOTIFA) {
                getStatus()
            } else if (requestCode == REQUEST_BACKRUN) {
                //开启后台运行
            } else if (requestCode == REQUEST_CODE_SET_WALLPAPER) {
                //设置壁纸结果
            } else if (requestCode == RESULT_ACTION_USAGE_ACCESS_SETTINGS) {
                getUsage()
            }
        } catch (ex: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        // Runs on first show and on each return to the screen, so rows reflect permissions changed
        // in settings even when no activity result arrives.
        super.onResume()
        // tv_num shows 6 on the branches that make pro_sp and pro_nitifa visible, and 4 on those
        // that hide both.
        if ("Xiaomi" == manufacturer) {
            val tv_num = findViewById<TextView>(R.id.tv_num)
            tv_num.setText("6")
            val pro_sp1 = findViewById<LinearLayout>(R.id.pro_sp)
            pro_sp1.visibility = View.VISIBLE
            val pro_nitifa1 = findViewById<LinearLayout>(R.id.pro_nitifa)
            pro_nitifa1.visibility = View.VISIBLE
        } else if ("vivo" == manufacturer) {
            val tv_num = findViewById<TextView>(R.id.tv_num)
            tv_num.setText("6")
            val pro_sp1 = findViewById<LinearLayout>(R.id.pro_sp)
            pro_sp1.visibility = View.VISIBLE
            val pro_nitifa1 = findViewById<LinearLayout>(R.id.pro_nitifa)
            pro_nitifa1.visibility = View.VISIBLE
        } else if ("OPPO" == manufacturer) {
            val tv_num = findViewById<TextView>(R.id.tv_num)
            tv_num.setText("4")
            val pro_nitifa1 = findViewById<LinearLayout>(R.id.pro_nitifa)
            pro_nitifa1.visibility = View.GONE
            val pro_sp = findViewById<LinearLayout>(R.id.pro_sp)
            pro_sp.visibility = View.GONE
        } else {
            val tv_num = findViewById<TextView>(R.id.tv_num)
            tv_num.setText("4")
            val pro_sp = findViewById<LinearLayout>(R.id.pro_sp)
            pro_sp.visibility = View.GONE
            val pro_nitifa1 = findViewById<LinearLayout>(R.id.pro_nitifa)
            pro_nitifa1.visibility = View.GONE
        }

        // The notification and overlay rows apply to every manufacturer; vivo reads its overlay
        // state through getVivo instead of getFloat.
        getStatus()
        if ("vivo" == manufacturer) {
            getVivo()
        } else {
            getFloat()
        }

        // The background-start row (tv_ht) and the lock-screen row (tv_sp) are only refreshed on
        // Xiaomi and vivo, the two makers for which onResume makes them visible.
        if ("Xiaomi" == manufacturer) {
            getMiStatus()
            getMiSp()
        }
        if ("vivo" == manufacturer) {
            getVivoHt()
            getVivoSp()
        }

        getbz()

    }

    /**
     * 请求忽略电池优化权限
     */
    fun requestIgnoreBatteryOptimizations() {
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.setData(Uri.parse("package:" + getPackageName()))
            startActivityForResult(intent, REQUEST_BACKRUN)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Holds the most recent update dialog, replaced each time startObserve finds a newer version.
     */
    private var versionDialog: NewVersionDialog? = null



    /**
     * The overlay row is marked fixed exactly when checkFloatPermission returns true, and unfixed
     * otherwise.
     */
    private fun getFloat() {
        if (AppRomutils.checkFloatPermission(this)) {
            val tv_xfc = findViewById<TextView>(R.id.tv_xfc)
            tv_xfc.setText("已修复")
            val pro_xfc = findViewById<LinearLayout>(R.id.pro_xfc)
            pro_xfc.setEnabled(false)
            tv_xfc.setSelected(true)
        } else {
            val tv_xfc = findViewById<TextView>(R.id.tv_xfc)
            tv_xfc.setText("去修复")

            val pro_xfc = findViewById<LinearLayout>(R.id.pro_xfc)
            pro_xfc.setEnabled(true)
            tv_xfc.setSelected(false)
        }
    }

    /**
     * Status 1 marks the row unfixed and 0 marks it fixed; any other value leaves the row as the
     * last refresh or the layout set it.
     */
    private fun getVivo() {
        if (AppRomutils.getFloatPermissionStatus(this) == 1) {
            val tv_xfc = findViewById<TextView>(R.id.tv_xfc)
            tv_xfc.setText("去修复")

            val pro_xfc = findViewById<LinearLayout>(R.id.pro_xfc)
            pro_xfc.setEnabled(true)
            tv_xfc.setSelected(false)
        } else if (AppRomutils.getFloatPermissionStatus(this) == 0) {
            val tv_xfc = findViewById<TextView>(R.id.tv_xfc)
            tv_xfc.setText("已修复")

            val pro_xfc = findViewById<LinearLayout>(R.id.pro_xfc)
            pro_xfc.setEnabled(false)
            tv_xfc.setSelected(true)
        }
    }

    /**
     * Xiaomi background-start check; it drives pro_nitifa and its tv_ht label.
     */
    private fun getMiStatus() {
        if (!AppRomutils.canBackgroundStart(this)) {
            val tv_ht = findViewById<TextView>(R.id.tv_ht)
            tv_ht.setText("去开启")

            val pro_nitifa = findViewById<LinearLayout>(R.id.pro_nitifa)
            pro_nitifa.setEnabled(true)

            tv_ht.setSelected(false)
        } else {
            val tv_ht = findViewById<TextView>(R.id.tv_ht)
            tv_ht.setText("已开启")

            val pro_nitifa1 = findViewById<LinearLayout>(R.id.pro_nitifa)
            pro_nitifa1.setEnabled(false)
            tv_ht.setSelected(true)
        }
    }

    /**
     * Xiaomi lock-screen check; it drives pro_sp and its tv_sp label.
     */
    private fun getMiSp() {
        if (!AppRomutils.canShowLockView(this)) {
            val tv_sp = findViewById<TextView>(R.id.tv_sp)
            tv_sp.setText("去开启")

            val pro_sp = findViewById<LinearLayout>(R.id.pro_sp)
            pro_sp.setEnabled(true)

            tv_sp.setSelected(false)
        } else {
            val tv_sp1 = findViewById<TextView>(R.id.tv_sp)
            tv_sp1.setText("已开启")

            val pro_sp1 = findViewById<LinearLayout>(R.id.pro_sp)
            pro_sp1.setEnabled(false)
            tv_sp1.setSelected(true)
        }
    }

    /**
     * Only status 1 counts as not enabled, so any other value, say 2, marks the row enabled;
     * getVivo differs, since there only 0 counts as fixed.
     */
    private fun getVivoHt() {
        if (AppRomutils.getVivoBgStartActivityPermissionStatus(this) == 1) {
            val tv_ht = findViewById<TextView>(R.id.tv_ht)
            tv_ht.setText("去开启")

            val pro_nitifa1 = findViewById<LinearLayout>(R.id.pro_nitifa)
            pro_nitifa1.setEnabled(true)

            tv_ht.setSelected(false)
        } else {
            val tv_ht = findViewById<TextView>(R.id.tv_ht)
            tv_ht.setText("已开启")

            val pro_nitifa1 = findViewById<LinearLayout>(R.id.pro_nitifa)
            pro_nitifa1.setEnabled(false)
            tv_ht.setSelected(true)
        }
    }

    /**
     * Same rule as getVivoHt, applied to the lock status: 1 means not enabled, anything else means
     * enabled.
     */
    private fun getVivoSp() {
        if (AppRomutils.getVivoLockStatus(this) == 1) {
            val tv_sp2 = findViewById<TextView>(R.id.tv_sp)
            tv_sp2.setText("去开启")

            val pro_sp2 = findViewById<LinearLayout>(R.id.pro_sp)
            pro_sp2.setEnabled(true)

            tv_sp2.setSelected(false)
        } else {
            val tv_sp1 = findViewById<TextView>(R.id.tv_sp)
            tv_sp1.setText("已开启")

            val pro_sp1 = findViewById<LinearLayout>(R.id.pro_sp)
            pro_sp1.setEnabled(false)
            tv_sp1.setSelected(true)
        }
    }

    /**
     * From API 26 the row counts as fixed only when app notifications and the channel with id
     * "Notifa" are both enabled; below that only the app-level switch is checked. Worked case:
     * notifications on but that channel off gives "去修复" and an enabled row.
     */
    private fun getStatus() {
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelEnabled =
                NotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
            if (notificationEnabled && notificationChannelEnabled) {
                val tv_safe_nit = findViewById<TextView>(R.id.tv_safe_nit)
                tv_safe_nit.setText("已修复")
                val pro_safe_notifa = findViewById<LinearLayout>(R.id.pro_safe_notifa)
                pro_safe_notifa.setEnabled(false)
                tv_safe_nit.setSelected(true)
            } else {
                val tv_safe_nit = findViewById<TextView>(R.id.tv_safe_nit)
                tv_safe_nit.setText("去修复")
                val pro_safe_notifa1 = findViewById<LinearLayout>(R.id.pro_safe_notifa)
                pro_safe_notifa1.setEnabled(true)
                tv_safe_nit.setSelected(false)
            }
        } else {
            try {
                if (notificationEnabled) {
                    val tv_safe_nit = findViewById<TextView>(R.id.tv_safe_nit)
                    tv_safe_nit.setText("已修复")
                    val pro_safe_notifa = findViewById<LinearLayout>(R.id.pro_safe_notifa)
                    pro_safe_notifa.setEnabled(false)
                    tv_safe_nit.setSelected(true)
                } else {
                    val tv_safe_nit = findViewById<TextView>(R.id.tv_safe_nit)
                    tv_safe_nit.setText("去修复")
                    val pro_safe_notifa1 = findViewById<LinearLayout>(R.id.pro_safe_notifa)
                    pro_safe_notifa1.setEnabled(true)
                    tv_safe_nit.setSelected(false)
                }
            } catch (e: Exception) {
            }
        }

    }
    /**
     * Both usage checks must pass; if either fails, the row stays enabled so the user can open
     * usage access settings again.
     */
    private fun getUsage() {
        if (LockUtil.hasUsageAccessSettings(this) && LockUtil.isStatAccessPermissionSet(this)) {
            val tv_bat_usage = findViewById<TextView>(R.id.tv_bat_usage)
            tv_bat_usage.setText("已开启")
            tv_bat_usage.setSelected(true)
            val pro_usage = findViewById<LinearLayout>(R.id.pro_usage)
            pro_usage.setEnabled(false)
        } else {

            val tv_bat_usage = findViewById<TextView>(R.id.tv_bat_usage)
            tv_bat_usage.setText("去开启")
            tv_bat_usage.setSelected(false)
            val pro_usage = findViewById<LinearLayout>(R.id.pro_usage)
            pro_usage.setEnabled(true)
        }
    }
    /**
     * Acts on the flags cached by the last getStatus, not on a fresh check. When those flags are on
     * it does nothing, which matches the disabled row.
     */
    private fun getNotification() {
        // On API 26 and above the Settings constants and EXTRA_APP_PACKAGE are used; earlier
        // releases get the raw action string with "app_package" and "app_uid" extras. Both paths
        // return with REQUEST_NOTIFA, so getStatus re-reads the cached flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!notificationEnabled || !notificationChannelEnabled) {
                //跳入通知栏设置
                val intent = Intent()
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.packageName)
                startActivityForResult(intent, REQUEST_NOTIFA)
                mHandler.postDelayed({
                    val intent = Intent(
                        this@SettingActivity,
                        AppUsageDialogActivity::class.java
                    )
                    startActivity(intent)
                }, 500)
            }
        } else {
            if (!notificationEnabled) {
                //跳入通知栏设置
                val intent = Intent()
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", this.packageName)
                intent.putExtra("app_uid", this.applicationInfo.uid)
                startActivityForResult(intent, REQUEST_NOTIFA)
                mHandler.postDelayed({
                    val intent = Intent(
                        this@SettingActivity,
                        AppUsageDialogActivity::class.java
                    )
                    startActivity(intent)
                }, 500)
            }
        }
    }

    /**
     * Koin supplies the MainViewModel through getViewModel.
     */
    override fun initVM(): MainViewModel {
        return getViewModel()
    }
    /**
     * Like the first dialog, this one is created once and reused, with its listener replaced on
     * every call.
     */
    fun showUnregisterAccountTwo() {
        if (unregisterAccountDialogTwo == null) {
            unregisterAccountDialogTwo = MQDeleteDialog(this, 1)
        }
        unregisterAccountDialogTwo!!.setSureListen(object : MQDeleteDialog.OnClickListen {
            override fun onClickAgree() {
                Toast.makeText(
                    this@SettingActivity,
                    "已注销，3s后将自动退出应用",
                    Toast.LENGTH_SHORT
                ).show()
                mExitHandler.postDelayed(mExitAppTask, 3000)
            }
        })
        unregisterAccountDialogTwo!!.show()
    }
    /**
     * Sets pro_bz's label and enabled state from AppRomutils.isBzEnabled; the row's tap handler in
     * initV goes through the READ_EXTERNAL_STORAGE request.
     */
    private fun getbz() {
        if(AppRomutils.isBzEnabled(this)){
            val tv_bz = findViewById<TextView>(R.id.tv_bz)
            tv_bz.setText("已开启")

            val pro_bz = findViewById<LinearLayout>(R.id.pro_bz)
            pro_bz.setEnabled(false)

            tv_bz.setSelected(true)
        }else{
            val tv_bz = findViewById<TextView>(R.id.tv_bz)
            tv_bz.setText("去开启")

            val pro_bz = findViewById<LinearLayout>(R.id.pro_bz)
            pro_bz.setEnabled(true)

            tv_bz.setSelected(false)

        }

    }

    /**
     * configValue is parsed before the status is checked. With status 1, a dialog or toast appears
     * only when the parsed entity and its versionId are non-null; otherwise nothing is shown. Any
     * status other than 1 shows the latest-version toast.
     */
    override fun startObserve() {
        mViewModel?.apply {
            updateInfo.observe(this@SettingActivity, Observer<QMUpdateBean> { result ->
                val entity = Gson().fromJson(result.configValue, QMUpdateInfoBean::class.java)
                if (result.status == 1) {
                    if (entity != null && entity.versionId != null) {
                        val appVersionName = AppUtils.getAppVersionName()
                        val newVersion = entity.versionId!!
                        // The dialog appears only when isUpdate returns true for the current
                        // version name against versionId.
                        val isUpdate = AppSizeUtils.isUpdate(appVersionName, newVersion)
                        if (isUpdate) {
                            // The dialog needs versionBody, downloadUrl and mustUpdate to be
                            // present; each is asserted non-null, so a missing one throws instead
                            // of showing the dialog.
                            versionDialog =
                                NewVersionDialog(
                                    this@SettingActivity,
                                    entity.versionId!!,
                                    entity.versionBody!!,
                                    entity.downloadUrl!!,
                                    entity.mustUpdate!!
                                )
                            versionDialog!!.show()
                        } else {
                            ToastUtils.showShort("您已是最新版本")
                        }
                    }
                } else {
                    ToastUtils.showShort("您已是最新版本")
                }
            })
        }
    }
}
