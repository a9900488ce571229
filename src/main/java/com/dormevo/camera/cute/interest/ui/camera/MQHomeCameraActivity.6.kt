package com.dormevo.camera.cute.interest.ui.camera

import android.net.Uri
import android.util.Size
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.ui.base.BaseHomeCameraActivity
import com.dormevo.camera.cute.interest.util.SPUtils
import com.bumptech.glide.Glide

import java.io.File
import java.text.SimpleDateFormat
import java.util.concurrent.ExecutorService

/**
 * Drives capture for a single photo and for multi-tile collages. photographType picks the layout.
 * currentPhotographNumber picks which tile the next saved shot fills.
 */
class MQHomeCameraActivity : BaseHomeCameraActivity() {

    /**
     * The capture callback runs on this executor, so nothing in the callback may touch views
     * directly.
     */
    lateinit var cameraExecutor: ExecutorService                    //相机执行程序
    var imageCapture: ImageCapture? = null                      //图片捕获
    lateinit var lensFacing: CameraSelector                             //相机位置（朝向）
    var photographType = 0                                      //拍照类型
    /**
     * Counts shots within one collage and goes back to 0 after the last tile of the chosen layout.
     * For example, layout 2 counts 0, 1, 2, 3 and then 0 again, and layout 6 counts 0 to 5 and
     * then 0. If photographType changes partway through, the counter keeps its value, so it must
     * be reset to 0 before a new layout starts.
     */
    var currentPhotographNumber = 0                             //当前拍照第几次，从0开始
    /**
     * Becomes 1 after a single shot and 3 after any multi-tile shot. It is not reset inside this
     * callback.
     */
    var currentViewState = 0                                    //当前布局状态
    var layoutParams: FrameLayout.LayoutParams? = null          //展示布局属性
    var cameraView: View? = null                                //拍照展示布局
    /**
     * Must be set before any multi-tile shot is saved. Reading a lateinit property before it is
     * assigned throws. All tile sizes and offsets come from it by integer division, so odd sizes
     * lose the remainder.
     */
    lateinit var cameraSize: Size                               //预览大小

    /**
     * 拍照
     */
    private fun takePicture() {

        // Calling this before imageCapture is assigned throws instead of quietly doing nothing.
        if (imageCapture == null) throw IllegalStateException("Camera initialization failed.")

        val metadata = ImageCapture.Metadata().apply {
            //按镜像设置决定是否水平翻转
            if (lensFacing == CameraSelector.糴蠶竈颱癵籲鼕癵簾) {
                // The stored mirror setting is inverted before use: a stored true means the saved
                // image is not reversed. For the selector compared above, the default is true, so
                // the image is left unreversed unless the setting was turned off.
                isReversedHorizontal = !SPUtils.getInstance().getBoolean("camera_mirror", true)
            } else {
                // For every other selector the default is false, so the saved image is reversed
                // unless mirroring was turned on.
                isReversedHorizontal = !SPUtils.getInstance().getBoolean("camera_mirror", false)
            }
        }

        // Names the file after the current time down to the millisecond. Two captures in the same
        // millisecond get the same name and write to the same file.
        val photoFile = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").run {
            val fileFolder = getExternalCacheDir()
            // This return leaves takePicture itself, because run is inline. No capture starts and
            // no file is made when the external cache directory is null, missing or not a
            // directory.
            if (fileFolder == null || !fileFolder.exists() || !fileFolder.isDirectory) return
            File(fileFolder.absolutePath + String.format("/%s.jpg", format(System.currentTimeMillis())))
        }
        // createNewFile returns false when the file already exists and can throw IOException. The
        // exists check below decides whether the capture goes on.
        photoFile.createNewFile()
        if (!photoFile.exists()) return

        // Create output options object which contains file + metadata
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build()

        // Setup image capture listener which is triggered after photo has been taken
        imageCapture?.takePicture(outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            // A failed capture is only printed. currentPhotographNumber does not advance and no
            // views change, so the next press retakes the same tile.
            override fun onError(exception: ImageCaptureException) {
                exception.printStackTrace()
            }

            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                // Falls back to the file's own Uri when the result carries no saved Uri, so Glide
                // always gets something to load.
                savedUri = outputFileResults.savedUri ?: Uri.fromFile(photoFile)


                // The save callback runs on cameraExecutor, not the main thread, so every view
                // change below is posted with runOnUiThread.
                runOnUiThread {

                    //显示拍照完成
                    findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.GONE        //左边按钮
                    findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE     //预览

                    // A photographType outside 0 to 6 only hides the left buttons and the preview
                    // container. currentViewState and the counter stay unchanged.
                    when (photographType) {
                        0 -> { //单张
                            // A single shot shows the result right away and moves to the finished
                            // layout: the camera controls are hidden, and the return and upload
                            // buttons are shown.
                            currentViewState = 1

                            //显示图片
                            Glide.with(this@MQHomeCameraActivity).load(savedUri).into(findViewById<ImageView>(R.id.home_camera_image_show))

                            // The personal-center and ratio controls are hidden after any shot.
                            // The upload button appears only once the layout is complete.
                            findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                            findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                            findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE //相机切换
                            findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE //拍照
                            findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE     //预览
                            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE  //完成
                            findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE //返回相机
                            findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE //上传图片
                        }
                        1 -> { //上下（根据预览真实的大小宽高各处理）
                            currentViewState = 3

                            //修改展示布局宽高
                            layoutParams?.let {
                                // With a 1080x1440 preview, each half is 1080 wide and 720 high.
                                it.width = cameraSize.width
                            }
                            layoutParams?.let {
                                it.height = cameraSize.height / 2
                            }

                            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE  //完成
                            findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE //返回相机

                            // Intermediate shots keep the camera switch visible so the lens can
                            // change between tiles. Upload stays hidden until the last tile is
                            // taken.
                            if (currentPhotographNumber == 0) { //上半
                                currentPhotographNumber = 1

                                //设置展示位置
                                layoutParams?.let {
                                    // Moves the frame down by half the height, 720 for a 1440
                                    // preview, so it covers the bottom half for the second shot.
                                    it.topMargin = cameraSize.height / 2
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_top) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 1) { //下半
                                // The last tile of this layout sets the counter back to 0, so the
                                // next press starts a new collage.
                                currentPhotographNumber = 0

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_bottom) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE //拍照
                                findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE     //预览
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE //上传图片

                                //设置布局位置
                                layoutParams?.let {
                                    // Puts the frame back at the top with no margin, ready for the
                                    // first tile of the next collage.
                                    it.gravity = Gravity.TOP
                                }
                                layoutParams?.let {
                                    it.topMargin = 0
                                }
                            }
                        }
                        // With a 1080x1440 preview, each quarter is 540 wide and 720 high.
                        2 -> { //四宫格（根据预览真实的大小宽高各处理）
                            currentViewState = 3

                            //修改展示布局宽高
                            layoutParams?.let {
                                it.width = cameraSize.width / 2
                            }
                            layoutParams?.let {
                                it.height = cameraSize.height / 2
                            }

                            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE  //完成
                            findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE //返回相机

                            if (currentPhotographNumber == 0) { //上左
                                currentPhotographNumber = 1

                                //设置展示位置
                                layoutParams?.let {
                                    // After the first tile, the frame moves to the top-right
                                    // quarter.
                                    it.gravity = Gravity.TOP or Gravity.END
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_top_left) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 1) { //上右
                                currentPhotographNumber = 2

                                //设置展示位置
                                layoutParams?.let {
                                    // After the second tile, the frame moves down by half the
                                    // height and to the start side, covering the lower-left
                                    // quarter.
                                    it.topMargin = cameraSize.height / 2
                                }
                                layoutParams?.let {
                                    it.gravity = Gravity.START
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_top_center) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 2) { //下左
                                currentPhotographNumber = 3

                                //设置展示位置
                                layoutParams?.let {
                                    it.topMargin = cameraSize.height / 2
                                }
                                layoutParams?.let {
                                    // After the third tile, the frame stays in the lower half and
                                    // moves to the end side.
                                    it.gravity = Gravity.END
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_top_right) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 3) { //下右
                                currentPhotographNumber = 0

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_bottom_left) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE //拍照
                                findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE     //预览
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE //上传图片

                                //设置布局位置
                                layoutParams?.let {
                                    // The top-start corner with no margin is where the first tile
                                    // of the next collage begins.
                                    it.gravity = Gravity.TOP or Gravity.START
                                }
                                layoutParams?.let {
                                    it.topMargin = 0
                                }
                            }
                        }
                        // With a 1080x1440 preview, each column is 540 wide and the full 1440
                        // high.
                        3 -> { //左右（根据预览真实的大小宽高各处理）
                            currentViewState = 3

                            //修改展示布局宽高
                            layoutParams?.let {
                                it.width = cameraSize.width / 2
                            }
                            layoutParams?.let {
                                it.height = cameraSize.height
                            }

                            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE  //完成
                            findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE //返回相机

                            if (currentPhotographNumber == 0) { //左
                                currentPhotographNumber = 1

                                //设置展示位置
                                layoutParams?.let {
                                    // After the left shot, the frame moves to the end side for the
                                    // right column.
                                    it.gravity = Gravity.END
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_top_left_vertical) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 1) { //右
                                currentPhotographNumber = 0

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_bottom_left_vertical) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE //拍照
                                findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE     //预览
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE //上传图片

                                //设置布局位置
                                layoutParams?.let {
                                    // The frame returns to the start side for the next collage.
                                    it.gravity = Gravity.START
                                }
                                layoutParams?.let {
                                    it.topMargin = 0
                                }
                            }
                        }
                        // With a 1080x1440 preview, each band is 1080 wide and 480 high.
                        4 -> { //上中下（根据预览真实的大小宽高各处理）
                            currentViewState = 3

                            //修改展示布局宽高
                            layoutParams?.let {
                                it.width = cameraSize.width
                            }
                            layoutParams?.let {
                                it.height = cameraSize.height / 3
                            }

                            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE  //完成
                            findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE //返回相机

                            if (currentPhotographNumber == 0) { //上
                                currentPhotographNumber = 1

                                //设置展示位置
                                layoutParams?.let {
                                    // Moves down one band, 480 for a 1440 preview, for the middle
                                    // shot.
                                    it.topMargin = cameraSize.height / 3
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_top_horizontal) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 1) { //中
                                currentPhotographNumber = 2

                                //设置展示位置
                                layoutParams?.let {
                                    // Divides before multiplying. For 1440 this gives 960. For
                                    // 1441 it gives 480 * 2 = 960 rather than 960.67, so the
                                    // bottom band lines up with the floored band height.
                                    it.topMargin = cameraSize.height / 3 * 2
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_center_horizontal) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片

                                //设置布局位置
                                layoutParams?.let {
                                    // Sets the start side for the bottom band as well as the 960
                                    // margin.
                                    it.gravity = Gravity.START
                                }
                            } else if (currentPhotographNumber == 2) { //下
                                // The third band finishes this layout, and the counter goes back
                                // to 0.
                                currentPhotographNumber = 0

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_bottom_horizontal) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE //拍照
                                findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE     //预览
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE //上传图片

                                //设置布局位置
                                layoutParams?.let {
                                    it.gravity = Gravity.TOP
                                }
                                layoutParams?.let {
                                    it.topMargin = 0
                                }
                            }
                        }
                        // This layout changes the frame size per tile instead of once at the top.
                        // The first two tiles are half width and half height. Before the next
                        // collage, the frame goes back to full width and half height. Each change
                        // is pushed to the PreviewView with setLayoutParams.
                        5 -> { //上一张、下两张（根据预览真实的大小宽高各处理）
                            currentViewState = 3

                            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE  //完成
                            findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE //返回相机

                            if (currentPhotographNumber == 0) { //上

                                //修改展示布局宽高
                                layoutParams?.let {
                                    it.width = cameraSize.width / 2
                                }
                                layoutParams?.let {
                                    it.height = cameraSize.height / 2
                                }

                                // The new size is handed to the preview before the gravity and
                                // margin for the next tile are set on the same params object.
                                findViewById<PreviewView>(R.id.home_camera_previewView).setLayoutParams(layoutParams)

                                currentPhotographNumber = 1

                                //设置展示位置
                                layoutParams?.let {
                                    // After the top shot, the frame moves to the lower half on the
                                    // start side, for example 540x720 at margin 720 for a 1440
                                    // preview.
                                    it.gravity = Gravity.START
                                }
                                layoutParams?.let {
                                    it.topMargin = cameraSize.height / 2
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_top_left_four) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 1) { //左下

                                //修改展示布局宽高
                                layoutParams?.let {
                                    it.width = cameraSize.width / 2
                                }
                                layoutParams?.let {
                                    it.height = cameraSize.height / 2
                                }

                                findViewById<PreviewView>(R.id.home_camera_previewView).setLayoutParams(layoutParams)

                                currentPhotographNumber = 2

                                //设置展示位置
                                layoutParams?.let {
                                    // After the lower-left shot, the frame moves to the end side
                                    // of the lower half.
                                    it.gravity = Gravity.END
                                }
                                layoutParams?.let {
                                    it.topMargin = cameraSize.height / 2
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_bottom_left_four) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 2) { //右下

                                // The third tile finishes this layout, and the counter goes back
                                // to 0.
                                currentPhotographNumber = 0

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_top_right_four) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE //拍照
                                findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE     //预览
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE //上传图片

                                //设置布局位置
                                layoutParams?.let {
                                    it.gravity = Gravity.TOP
                                }
                                layoutParams?.let {
                                    it.topMargin = 0
                                }

                                //修改展示布局宽高
                                layoutParams?.let {
                                    // Restores the full-width, half-height top frame, 1080x720 for
                                    // a 1080x1440 preview, so the next collage starts with the
                                    // wide top tile.
                                    it.width = cameraSize.width
                                }
                                layoutParams?.let {
                                    it.height = cameraSize.height / 2
                                }

                                // Applied last, so the preview has the reset size and the top
                                // position together.
                                findViewById<PreviewView>(R.id.home_camera_previewView).setLayoutParams(layoutParams)
                            }
                        }
                        // With a 1080x1440 preview, each of the six cells is 540 wide and 480
                        // high. The shots count from 0 to 5.
                        6 -> { //六宫格（根据预览真实的大小宽高各处理）
                            currentViewState = 3

                            //修改展示布局宽高
                            layoutParams?.let {
                                it.width = cameraSize.width / 2
                            }
                            layoutParams?.let {
                                it.height = cameraSize.height / 3
                            }

                            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE  //完成
                            findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE //返回相机

                            if (currentPhotographNumber == 0) { //左上
                                currentPhotographNumber = 1

                                //设置展示位置
                                layoutParams?.let {
                                    // After the first cell, the frame moves to the top row on the
                                    // end side.
                                    it.gravity = Gravity.TOP or Gravity.END
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_top_left_six) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 1) { //右上
                                currentPhotographNumber = 2

                                //设置展示位置
                                layoutParams?.let {
                                    // After the second cell, the frame moves down one row, 480 for
                                    // a 1440 preview, on the start side.
                                    it.topMargin = cameraSize.height / 3
                                }
                                layoutParams?.let {
                                    it.gravity = Gravity.START
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_center_left_six) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 2) { //左中
                                currentPhotographNumber = 3

                                //设置展示位置
                                layoutParams?.let {
                                    it.topMargin = cameraSize.height / 3
                                }
                                layoutParams?.let {
                                    it.gravity = Gravity.END
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_center_right_six) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 3) { //右中
                                currentPhotographNumber = 4

                                //设置展示位置
                                layoutParams?.let {
                                    // Two rows down. Dividing first gives 960 for 1440 and also
                                    // for 1441, so the margin matches the floored row height.
                                    it.topMargin = cameraSize.height / 3 * 2
                                }
                                layoutParams?.let {
                                    it.gravity = Gravity.START
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_bottom_left_six) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 4) { //左下
                                currentPhotographNumber = 5

                                //设置展示位置
                                layoutParams?.let {
                                    // Stays on the bottom row and moves to the end side for the
                                    // last cell.
                                    it.topMargin = cameraSize.height / 3 * 2
                                }
                                layoutParams?.let {
                                    it.gravity = Gravity.END
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_bottom_right_six) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 5) { //右下

                                // The sixth cell finishes this layout, and the counter goes back
                                // to 0.
                                currentPhotographNumber = 0

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.home_camera_image_show_center_six) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE //拍照
                                findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE     //预览
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE //上传图片

                                //设置布局位置
                                layoutParams?.let {
                                    // The top-start corner with no margin is where the next
                                    // six-cell collage begins.
                                    it.gravity = Gravity.TOP or Gravity.START
                                }
                                layoutParams?.let {
                                    it.topMargin = 0
                                }
                            }
                        }
                    }
                }
            }
        })
    }
}
