/*
 * Joins a list of image files into one picture and saves it to the gallery. initV reads the path
 * list from "imageUriList" and hooks up the close and save buttons. initD gives the adapter that
 * list for preview. save runs on Future.runAsync: the paths become file Uris,
 * BitmapUtils.puzzleUri joins them, and the callback writes the bitmap through the media store on
 * Android Q and later, or into a DCIM folder before that. When the task succeeds, it sets
 * RESULT_OK and finishes.
 */
package com.dormevo.camera.cute.interest.ui.camera

import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.adapter.MQPuzzleAdapter
import com.dormevo.camera.cute.interest.dialog.MQPuzzleDialog
import com.dormevo.camera.cute.interest.ui.base.BaseActivity
import com.dormevo.camera.cute.interest.util.Future
import com.dormevo.camera.cute.interest.util.MediaScannerConnectionUtils
import com.dormevo.camera.cute.interest.util.RxUtils
import com.dormevo.camera.cute.interest.util.StatusBarUtil
import com.dormevo.camera.cute.interest.util.ToastUtils
import com.dormevo.camera.cute.interest.util.puzzle.BitmapUtils
import com.dormevo.camera.cute.interest.util.puzzle.PuzzleCallback

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class MQPuzzleActivity : BaseActivity() {
    private var puzzleAdapter = MQPuzzleAdapter()
    /**
     * Null when the extra is missing; save then passes an empty Uri list, and the adapter gets
     * null.
     */
    private var imageUrisList: ArrayList<String>? = null
    private var puzzleDialog: MQPuzzleDialog? = null
    override fun setLayoutId(): Int {
        return 2131427364
    }

    override fun initD() {
        findViewById<RecyclerView>(R.id.puzzle_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.puzzle_recycler).itemAnimator = null
        findViewById<RecyclerView>(R.id.puzzle_recycler).adapter = puzzleAdapter
        puzzleAdapter.setList(imageUrisList)
    }

    override fun initV(savedInstanceState: Bundle?) {
        imageUrisList = intent?.getStringArrayListExtra("imageUriList")
        StatusBarUtil.setPaddingSmart(this, findViewById<LinearLayout>(R.id.puzzle_rl))
        StatusBarUtil.darkMode(this)
        RxUtils.doubleClick(findViewById<ImageView>(R.id.puzzle_close), object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })
        RxUtils.doubleClick(findViewById<TextView>(R.id.puzzle_save), object : RxUtils.OnEvent {
            override fun onEventClick() {
                toSavePuzzle()
            }
        })
    }

    /**
     * Back leaves at once, with no confirmation prompt.
     */
    override fun onBackPressed() {
        finish()
    }

    private fun toSavePuzzle() {
        save()
    }

    /**
     * The progress dialog is dismissed in each of the callback, success, completion and failure
     * handlers, so every exit from the task closes it.
     */
    private fun save() {
        showProgressDialog(R.string.saving)
        Future.runAsync {
            val imageUris = arrayListOf<Uri>()
            // Each plain path is wrapped with File, so the Uris use the file scheme.
            imageUrisList?.forEach {
                imageUris.add(Uri.fromFile(File(it)))
            }
            BitmapUtils.puzzleUri(this, imageUris, object : PuzzleCallback() {
                override fun onSuccess(bitmap: Bitmap?) {
                    super.onSuccess(bitmap)
                    if (bitmap != null) {
                        try {
                            // The app's label is used as the folder under DCIM, giving
                            // DCIM/<label> on either Android version.
                            val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
                            val applicationName = packageManager.getApplicationLabel(applicationInfo) as String
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                saveBitmapBeforeAndroidQ(applicationName, bitmap)
                            } else {
                                saveBitmapAndroidQ(this@MQPuzzleActivity, applicationName, bitmap)
                            }
                        } catch (e: PackageManager.NameNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFail(e: Exception) {
                    super.onFail(e)
                    dismissProgressDialog()
                    ToastUtils.showShort("图片过大，请重新选择图片")
                }
            })
        }.onSuccess {
            dismissProgressDialog()
            ToastUtils.showShort("图片保存成功")
            setResult(Activity.RESULT_OK)
            finish()
        }.onCompleted {
            dismissProgressDialog()
        }.onFailure {
            dismissProgressDialog()
            ToastUtils.showShort("图片过大，请重新选择图片")
        }
    }

    /**
     * Names the image IMG_ plus the current millisecond clock with a .jpg suffix and writes it as
     * JPEG at quality 100 under DCIM/<fileDir>. It inserts into external storage when that is
     * mounted, and into the internal collection otherwise.
     */
    fun saveBitmapAndroidQ(activity: Activity, fileDir: String, bitmap: Bitmap) {
        val fileName = "IMG_" + System.currentTimeMillis() + ".jpg"
        val contentValues = ContentValues()
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + fileDir)
        val uri: Uri? = when {
            Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED -> {
                activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            }
            else -> {
                activity.contentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues)
            }
        }
        // A refused insert or a failed write is thrown, so the save task fails and tells so.
        uri?.let { fileUri ->
            var outputStream: OutputStream? = null
            try {
                // openOutputStream can return null; compress then gets null, and flush and close
                // are skipped.
                outputStream = activity.contentResolver.openOutputStream(fileUri)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                outputStream?.let {
                    it.flush()
                    it.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                throw e
            }
        } ?: throw IOException("cannot insert $fileName")
    }

    /**
     * Writes a PNG into DCIM/<fileDir> on public storage. An existing directory is reused;
     * otherwise it is created with any missing parents.
     */
    fun saveBitmapBeforeAndroidQ(fileDir: String, bitmap: Bitmap) {
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + fileDir)
        // Fails the save when the path exists as a plain file or the directories cannot be
        // created, as it does on a failed write.
        if (if (file.exists()) !file.isDirectory else !file.mkdirs()) {
            throw IOException("cannot create $file")
        } else {
            try {
                // createTempFile picks a unique name of the form IMG_<random>.png, so repeated
                // saves never overwrite each other; PNG ignores the quality value of 100.
                val newFile = File.createTempFile("IMG_", ".png", file)
                newFile?.apply {
                    val fos = FileOutputStream(newFile)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.flush()
                    fos.close()
                    // Inside apply, this is the new file, which is passed to the scanner so the
                    // gallery can list it.
                    MediaScannerConnectionUtils.refresh(applicationContext, this)
                }
            } catch (e: IOException) {
                throw e
            }
        }
    }
}
