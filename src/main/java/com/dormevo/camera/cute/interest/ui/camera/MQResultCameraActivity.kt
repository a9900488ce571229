/*
 * Shows a picture whose file path arrives as the "savePath" extra, and lets the user save it to
 * the gallery or leave. The first tap on the complete button calls savePicture. That inserts a
 * media store row, copies the file bytes on Android Q and later, asks the media scanner to index
 * the path, and puts the path first in the "templates" list kept through SharedPreUtils. Success
 * is reported two seconds later by a handler task that relabels the button, so a later tap
 * finishes the activity.
 */
package com.dormevo.camera.cute.interest.ui.camera

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.dialog.MQQuitTipDialog
import com.dormevo.camera.cute.interest.ui.base.BaseActivity
import com.dormevo.camera.cute.interest.util.RxUtils
import com.dormevo.camera.cute.interest.util.SharedPreUtils
import com.dormevo.camera.cute.interest.util.StatusBarUtil
import java.io.File

class MQResultCameraActivity : BaseActivity() {

    /**
     * Holds a file system path, not a content uri; Glide, File and the scanner broadcast all read
     * it as a path.
     */
    var mImageUri: String? = null

    /**
     * Set at the start of savePicture and checked before calling it, so repeated taps do not save
     * twice.
     */
    var isSavePic = false

    override fun setLayoutId(): Int {
        return 2131427358
    }

    override fun initV(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        mImageUri = intent.getStringExtra("savePath")
        Glide.with(this)
                .load(mImageUri)
                .into(findViewById<ImageView>(R.id.iv_now_picture))
    }


    var wmQuitTipDialog: MQQuitTipDialog? = null

    override fun initD() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // The dialog is built once and reused; its listener is set again on each click.
            if (wmQuitTipDialog == null) {
                wmQuitTipDialog = MQQuitTipDialog(this)
            }
            wmQuitTipDialog!!.setOnSelectButtonListener(
                    object : MQQuitTipDialog.OnSelectQuitListener {
                        override fun sure() {
                            finish()
                        }
                    })
            wmQuitTipDialog!!.show()
        }
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_complte), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The label picks the action: while it still reads the save label a tap saves, and
                // once mSaveDoneTask has relabelled it a tap finishes.
                if (findViewById<TextView>(R.id.tv_complte).text.equals("保存")) {
                    if (mImageUri != null && !isSavePic) {
                        savePicture()
                    }
                } else {
                    finish()
                }
            }
        })
    }

    private fun savePicture() {
        isSavePic = true
        if (mImageUri != null) {
            showProgressDialog(2131689591)
            try {
                val values = ContentValues()
                // From Android Q on the media store names the file itself and the picture is
                // copied into it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Before Q the row points straight at the existing file through DATA, so no
                    // bytes are copied.
                    values.put(MediaStore.Images.Media.DATA, mImageUri)
                } else {
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + getString(R.string.app_name))
                }
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                // A null result from insert throws here and is handled by the catch below.
                val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentResolver.openOutputStream(uri)!!.use { it.write(File(mImageUri!!).readBytes()) }
                }
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$mImageUri")))
            } catch (e: Exception) {
                e.printStackTrace()
                dismissProgressDialog()
                // A failed save records nothing and reports no success.
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                return
            }
            val list = ArrayList<String>()
            list.addAll(SharedPreUtils.getInstance().getDataList("templates"))
            if (list.size > 0) {//如果列表原来有图片
                list.add(0, mImageUri!!)//就将图片放列表第一个
            } else {
                list.add(mImageUri!!)//否则就直接加。
            }
            SharedPreUtils.getInstance().setDataList("templates", list)
            // Removing first leaves at most one pending done task.
            mHandler.removeCallbacks(mSaveDoneTask)
            mHandler.postDelayed(mSaveDoneTask, 2000)
        }
    }

    /**
     * A Handler built without a looper uses the looper of the constructing thread, here the main
     * thread.
     */
    val mHandler = Handler()
    val mSaveDoneTask = Runnable {
        dismissProgressDialog()
        findViewById<TextView>(R.id.tv_complte).text = "完成"
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending done task so it cannot touch views after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }
}
