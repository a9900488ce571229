/*
 * Lets the user pick between two and six gallery images and passes their paths to
 * MQPuzzleActivity. Once storage permission is granted, getSystemPhotoList rebuilds dataList from
 * MediaStore and the grid adapter shows it. Tapping a picture's check control toggles its bean and
 * adds or removes its path in choosePicUrlList, which the horizontal strip of checked pictures
 * mirrors. Deleting from that strip clears the matching bean's mark. choosePicUrlList survives
 * each rescan, so check marks are restored by path, and an OK result from the puzzle screen closes
 * this one.
 */
package com.dormevo.camera.cute.interest.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.adapter.MQCheckedPicAdapter
import com.dormevo.camera.cute.interest.adapter.MQChoosePicAdapter2
import com.dormevo.camera.cute.interest.bean.MQChoosePicBean
import com.dormevo.camera.cute.interest.dialog.MQPermissionsTipDialog
import com.dormevo.camera.cute.interest.ui.base.BaseActivity
import com.dormevo.camera.cute.interest.util.PermissionUtil
import com.dormevo.camera.cute.interest.util.RxUtils
import com.dormevo.camera.cute.interest.util.StatusBarUtil
import com.dormevo.camera.cute.interest.util.ToastUtils

import java.io.File

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

class MQChoosePictureActivity : BaseActivity() {

    /**
     * Created in initD; the click and delete handlers reach it with !!, so they rely on initD
     * having run first.
     */
    var jigsawChoosePicAdapter: MQChoosePicAdapter2? = null
    var jigsawCheckedPicAdapter = MQCheckedPicAdapter()
    /**
     * Request code for MQPuzzleActivity, matched again in onActivityResult.
     */
    val PUZZLEPICTURE = 2

    /**
     * Read from the "type" extra in initV, defaulting to 1, and passed to MQChoosePicAdapter2 in
     * initD.
     */
    var intentType = 1


    /**
     * Beans for the listed gallery images, cleared and refilled in place by getSystemPhotoList.
     */
    private val dataList = ArrayList<MQChoosePicBean>()
    /**
     * Selected paths in the order they were checked; this is the order the checked strip shows and
     * MQPuzzleActivity receives.
     */
    val choosePicUrlList = ArrayList<String>()

    private var wmPermissionsDialog: MQPermissionsTipDialog? = null

    /**
     * 存储权限
     */
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun setLayoutId(): Int {
        return R.layout.jigsaw_activity_choose_picture
    }

    override fun initD() {
        val adapter = MQChoosePicAdapter2(dataList, intentType).also { jigsawChoosePicAdapter = it }
        // With the 3-column grid set up in initV, position 2 fills a whole row of 3 spans, while
        // every other position takes 1.
        adapter.setGridSpanSizeLookup { _, position, _ ->
            when (position) {
                1 -> {
                    1
                }
                2 -> {
                    3
                }
                else -> {
                    1
                }
            }
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val item =
                adapter.data[position] as MQChoosePicBean
            // The whole image is decoded only to test that it is readable and at most 3000 pixels
            // tall; both checks run for any child click, before the view id is examined.
            val bitmap = BitmapFactory.decodeFile(item.url)
            if (bitmap == null) {
                ToastUtils.showShort("该图片显示错误，请选择其他图片")
                return@setOnItemChildClickListener
            }

            if (bitmap.height > 3000) {
                ToastUtils.showShort("该图片过大，请选择其他图片")
                return@setOnItemChildClickListener
            }
            if (view.id == R.id.jigsaw_choose_picture_check) {
                // Toggling means a second tap unchecks; the path is appended on check, and its
                // first match is removed on uncheck.
                item.isChecked = !item.isChecked
                if (item.isChecked) {
                    choosePicUrlList.add(item.url)
                } else {
                    choosePicUrlList.remove(item.url)
                }

                jigsawChoosePicAdapter!!.notifyItemChanged(position)
                jigsawCheckedPicAdapter.setList(choosePicUrlList)
                // Scrolls the strip to the newest path; skipped when empty because size - 1 would
                // be -1.
                if (choosePicUrlList.size > 0) {
                    findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).smoothScrollToPosition(choosePicUrlList.size - 1)
                }
                findViewById<TextView>(R.id.choose_picture_selected_quantity).text =
                    choosePicUrlList.size.toString()
            }
        }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).adapter = adapter

    }

    var again: String? = null

    var isCameraToGallery = false

    override fun initV(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.choose_picture_rl))
        StatusBarUtil.darkMode(this)
        intentType = intent.getIntExtra("type", 1)
        again = intent.getStringExtra("again")
        isCameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)
        //多张图片0
        val gridLayoutManager = GridLayoutManager(this, 3)
        gridLayoutManager.orientation = GridLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).layoutManager =
            gridLayoutManager
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).itemAnimator = null

        //多张图片
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).layoutManager =
            linearLayoutManager
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).itemAnimator = null
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).adapter =
            jigsawCheckedPicAdapter

        checkAndRequestPermission()

        RxUtils.doubleClick(findViewById<ImageView>(R.id.choose_picture_close), object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })


        //开始拼图
        RxUtils.doubleClick(findViewById<TextView>(R.id.choose_picture_start_puzzle), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Only selections of 2 to 6 paths pass both checks.
                if (choosePicUrlList.size < 2) {
                    ToastUtils.showShort("请选择至少2张图片")
                    return
                }

                if (choosePicUrlList.size > 6) {
                    ToastUtils.showShort("图片不能超过6张")
                    return
                }

                showProgressDialog(R.string.loading)
                // Runs on the main thread and is cancelled when this screen is destroyed.
                lifecycleScope.launch {
                    // Keeps the progress dialog up for 1200 ms before opening the puzzle screen
                    // for a result.
                    delay(1200)
                    dismissProgressDialog()
                    val intent = Intent(
                        this@MQChoosePictureActivity,
                        MQPuzzleActivity::class.java
                    )
                    intent.putStringArrayListExtra("imageUriList", choosePicUrlList)
                    startActivityForResult(intent, PUZZLEPICTURE)
                }
            }
        })

        //删除
        jigsawCheckedPicAdapter.setOnDeleteButtonListener(object :
            MQCheckedPicAdapter.OnDeleteButtonListener {
            override fun delete(position: Int) {
                // The bean is found from the path at position before removeAt, because removing
                // first would shift the list onto the next path. Example: with [a, b, c] and
                // position 1, bean b is unchecked, then b is removed, leaving [a, c].
                val deletedBean =
                    dataList.find {
                        it.url == choosePicUrlList[position]
                    }!!
                deletedBean.isChecked = false
                // Only the bean is known here, not its grid index, so the whole grid is refreshed.
                jigsawChoosePicAdapter!!.notifyDataSetChanged()
                choosePicUrlList.removeAt(position)

                jigsawCheckedPicAdapter.setList(choosePicUrlList)
                findViewById<TextView>(R.id.choose_picture_selected_quantity).text =
                    choosePicUrlList.size.toString()
            }
        })
    }


    @SuppressLint("CheckResult")
    fun checkAndRequestPermission() {
        val rxPermissions = RxPermissions(this)
        // requestEach emits one Permission per entry of storagePermissions, so when both are granted the gallery
        // is scanned and the list set twice.
        rxPermissions.requestEach(*storagePermissions).subscribe { permission: Permission ->
            if (permission.granted) {
                 getSystemPhotoList(this)
                //只有授予权限的时候才会加载图片
                jigsawChoosePicAdapter?.setList(dataList)
            } else if (permission.shouldShowRequestPermissionRationale) {
                showPermissionDialog(1)
            } else {
                showPermissionDialog(2)
            }
        }
    }


    /**
     * 获取本地图片
     */
    @SuppressLint("Recycle")
    private fun getSystemPhotoList(context: Context): List<String>? {
        // Cleared first, so an empty or missing cursor leaves the grid with no pictures.
        dataList.clear()
        val result: MutableList<String> = ArrayList()
        //扫描图片
        val mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver = context.contentResolver
        val cursor = resolver.query(
            mediaUri,
            null,
            null,
            null,
            null
        )
        if (cursor == null || cursor.count <= 0) {
            cursor?.close()
            return null
        }
        while (cursor.moveToNext()) {
            val path =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole
            // path is taken. Example: "/DCIM/a.JPG" yields "JPG", lowercased to "jpg", which is
            // kept.
            val extension =
                path.substring(path.lastIndexOf(".") + 1, path.length)
            when (extension.lowercase()) {
                "jpg", "jpeg", "png", "bmp" -> {
                    val file = File(path)
                    // Rows whose file is no longer on disk are dropped.
                    if (file.exists()) {
                        result.add(path)
                    }
                }
            }
        }
        cursor.close()

        // dataList holds the paths in the reverse of cursor order, each wrapped as a new bean that
        // keeps its check mark while the path is still in choosePicUrlList.
        result.reversed().forEach {
            val bean = MQChoosePicBean(it, 1)
            bean.isChecked = choosePicUrlList.contains(it)
            dataList.add(bean)
        }

        return result
    }

    private fun showPermissionDialog(type: Int) {
        // Built once and reused; the listener is replaced on each call, so the latest type decides
        // what sure does.
        if (wmPermissionsDialog == null) {
            wmPermissionsDialog = MQPermissionsTipDialog(this, 2)
        }
        wmPermissionsDialog?.let {
            it.setOnSelectButtonListener(
                object : MQPermissionsTipDialog.OnSelectQuitListener {
                    override fun sure() {
                        // Type 1 comes from a denial with rationale and asks again; type 2 comes
                        // from a denial without rationale and hands off to
                        // PermissionUtil.goToSetting.
                        if (type == 1) {
                            checkAndRequestPermission()
                        } else {
                            PermissionUtil.goToSetting(this@MQChoosePictureActivity)
                        }
                    }
                })
            it.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the puzzle request closes this screen; any other result keeps the
        // selection for another try.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PUZZLEPICTURE) {
                finish()
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Rescans so the list reflects the gallery on return, while choosePicUrlList keeps the
        // earlier check marks.
        checkAndRequestPermission()
    }

}
