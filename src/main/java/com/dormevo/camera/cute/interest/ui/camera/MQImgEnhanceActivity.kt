/*
 * Shows a processed picture next to its original, lets the user switch between the two, and saves
 * the processed file to the device gallery. initV reads both paths from the launch intent and
 * shows the processed one, with its tab marked as selected. initD wires up the close prompt, the
 * two tabs and the save button. The tabs write the shared type field, and savePicture reads it to
 * choose between only asking the media scanner to index the file and inserting a media store row.
 * Both of those paths put the path first in the "templates" preference list and post mSaveDoneTask
 * through mHandler.
 */
package com.dormevo.camera.cute.interest.ui.camera

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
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

class MQImgEnhanceActivity : BaseActivity() {
    /**
     * Path from the "firstImage" extra, shown only after the first tab is chosen.
     */
    var firstImg: String? = null
    /**
     * Path from the "savePath" extra; it is shown at start and is the file that every save branch
     * indexes and records. With type 1, a null value leads to the failure toast instead of a save.
     */
    var nowImageUri: String? = null
    private var wmQuitTipDialog: MQQuitTipDialog? = null
    /**
     * Created on the main thread with no looper argument, so it binds to the main looper and
     * mSaveDoneTask can touch views.
     */
    private val mHandler = Handler()
    var type = 1//0原图  1图片增强

    /**
     * Runs two seconds after a save starts: it ends the progress dialog, swaps the save bar for
     * the finish text and shows the success toast.
     */
    private val mSaveDoneTask = Runnable {
        dismissProgressDialog()
        findViewById<TextView>(R.id.tv_complte_image_enhance_activity).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_save).visibility = View.GONE
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
    }

    override fun setLayoutId(): Int {
        return 2131427408

    }

    override fun initV(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl))
        nowImageUri = intent.getStringExtra("savePath")
        firstImg = intent.getStringExtra("firstImage")
        // These backgrounds mark the second tab as selected, matching type's starting value of 1.
        findViewById<FrameLayout>(R.id.fl_now).setBackgroundResource(2131034363)
        findViewById<FrameLayout>(R.id.fl_txzq).setBackgroundResource(2131165384)
        Glide.with(this).load(nowImageUri).into(findViewById<ImageView>(R.id.iv_image_enhance_activity))
    }

    override fun initD() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // The dialog is created once and reused; each click sets the listener again, and the
            // screen finishes only when the user confirms.
            if (wmQuitTipDialog == null) {
                wmQuitTipDialog = MQQuitTipDialog(this)
            }
            wmQuitTipDialog!!.setOnSelectButtonListener(object : MQQuitTipDialog.OnSelectQuitListener {
                override fun sure() {
                    finish()
                }

            })
            wmQuitTipDialog!!.show()

        }
        findViewById<TextView>(R.id.tv_complte_image_enhance_activity).setOnClickListener { finish() }
        // Choosing the first tab sets type to 0, so a later save takes the broadcast-only branch;
        // it shows firstImg and swaps the two tab backgrounds.
        RxUtils.doubleClick(findViewById<FrameLayout>(R.id.fl_now), object : RxUtils.OnEvent {
            override fun onEventClick() {
                type = 0
                Glide.with(this@MQImgEnhanceActivity).load(firstImg).into(findViewById<ImageView>(R.id.iv_image_enhance_activity))
                findViewById<FrameLayout>(R.id.fl_now).setBackgroundResource(2131165384)
                findViewById<FrameLayout>(R.id.fl_txzq).setBackgroundResource(2131034363)
            }

        })
        RxUtils.doubleClick(findViewById<FrameLayout>(R.id.fl_txzq), object : RxUtils.OnEvent {
            @SuppressLint("CheckResult")
            override fun onEventClick() {
                type = 1
                findViewById<FrameLayout>(R.id.fl_now).setBackgroundResource(2131034363)
                findViewById<FrameLayout>(R.id.fl_txzq).setBackgroundResource(2131165384)
                Glide.with(this@MQImgEnhanceActivity).load(nowImageUri).into(findViewById<ImageView>(R.id.iv_image_enhance_activity))

            }
        })
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_save), object : RxUtils.OnEvent {
            override fun onEventClick() {
                savePicture()
            }
        })

    }


    /**
     * For type 0 no media store row is written; the file is only announced to the scanner. In each
     * successful branch the path goes to the front of "templates": [a, b] becomes [path, a, b],
     * and an empty list becomes [path]. This is why the two arms of the size check end the same.
     */
    private fun savePicture() {
        if (type == 0) {
            showProgressDialog(R.string.permission_save)
            val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            scanIntent.data = Uri.parse("file://" + nowImageUri)
            sendBroadcast(scanIntent)
            val lists = ArrayList<String>()
            lists.addAll(SharedPreUtils.getInstance().getDataList("templates"))
            if (lists.size > 0) {
                lists.add(0, nowImageUri!!)
            } else {
                lists.add(nowImageUri!!)
            }
            SharedPreUtils.getInstance().setDataList("templates", lists)
            // Removing before posting means a second save within two seconds restarts the delay,
            // so the done task runs once.
            mHandler.removeCallbacks(mSaveDoneTask)
            mHandler.postDelayed(mSaveDoneTask, 2000)
        } else if (nowImageUri != null) {
            showProgressDialog(R.string.permission_save)
            try {
                val values = ContentValues()
                // From Android Q on the media store names the file itself and the picture is
                // copied into it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.ImageColumns.DATA, nowImageUri)
                } else {
                    values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + getString(R.string.app_name))
                }
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")
                // A null insert result throws here, which the catch turns into the failure toast.
                val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Only the Android Q path copies the file's bytes into the new row. Before Q
                    // the row points at the existing file through DATA.
                    contentResolver.openOutputStream(uri)!!.use { it.write(File(nowImageUri!!).readBytes()) }
                }
                val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                scanIntent.data = Uri.parse("file://" + nowImageUri)
                sendBroadcast(scanIntent)

            } catch (e: Exception) {
                e.printStackTrace()
                dismissProgressDialog()
                // A failed save records nothing and reports no success.
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                return
            }
            // The list is updated only after the try block has completed without an exception.
            val lists = ArrayList<String>()
            lists.addAll(SharedPreUtils.getInstance().getDataList("templates"))
            if (lists.size > 0) {
                lists.add(0, nowImageUri!!)
            } else {
                lists.add(nowImageUri!!)
            }
            SharedPreUtils.getInstance().setDataList("templates", lists)
            mHandler.removeCallbacks(mSaveDoneTask)
            mHandler.postDelayed(mSaveDoneTask, 2000)
        } else {
            Toast.makeText(this, "合成失败，请重试", Toast.LENGTH_SHORT).show()

        }

    }

}
