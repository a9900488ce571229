/*
 * Shows the photo passed in the intent while an animation plays, then compresses it with Luban,
 * Base64-encodes it and posts it with a stored access_token to one of several image-processing
 * endpoints chosen by type. Each endpoint method runs on an IO coroutine, decodes the Base64 image
 * in the response into a bitmap, saves it and keeps the path in savePath, then calls updateUi to
 * swap the animation for the top bar. Once savePath is set, tapping the unlock view opens the
 * matching result screen with that path and closes this one. initD compresses originalImagePath,
 * which initV fills from the intent. On failure the screen shows a toast and closes.
 */
package com.dormevo.camera.cute.interest.ui.camera

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.api.RetrofitClient
import com.dormevo.camera.cute.interest.bean.MQComicBean
import com.dormevo.camera.cute.interest.ui.base.BaseActivity
import com.dormevo.camera.cute.interest.util.Base64Util
import com.dormevo.camera.cute.interest.util.FileUtils
import com.dormevo.camera.cute.interest.util.MmkvUtil
import com.dormevo.camera.cute.interest.util.RxUtils
import com.dormevo.camera.cute.interest.util.StatusBarUtil
import com.dormevo.camera.cute.interest.util.ToastUtils
import com.bumptech.glide.Glide
import java.io.File
import java.net.UnknownHostException
import java.util.LinkedHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener

/**
 * 图片合成界面
 */
class MQPictureHcActivity : BaseActivity() {
    /**
     * Chooses both the endpoint called in initD and the screen opened in toPictureComposition, and
     * defaults to 1 when the extra is absent. A value outside 1 to 5 sends no request and opens no
     * screen.
     */
    var type: Int = 1
    /**
     * Holds the image that toCreateComicImage loaded into the preview.
     */
    var mImageUri: String? = null
    /**
     * The file that gets compressed and uploaded. For type 1 it is also passed on as firstImage.
     */
    var originalImagePath: String? = null
    /**
     * Stays null until a request has saved its result. toPictureComposition ignores taps while it
     * is null, so the user cannot leave for a result screen before a result exists.
     */
    var savePath: String? = null
    private val mHandler: Handler = Handler()
    /**
     * Holds the latest endpoint response. Its log_id and image fields decide what happens next.
     */
    var configs: MQComicBean? = null
    /**
     * Holds only the most recently launched request coroutine, which is what onDestroy cancels.
     */
    var requestJob: Job? = null

    override fun setLayoutId(): Int {
        return 2131427363
    }

    /**
     * Reads the extras, starts the preview and animation, and wires up the two buttons.
     */
    override fun initV(bundle: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<LinearLayout>(R.id.ll_bg))

        type = intent.getIntExtra("type", 1)

        // Reads the same extra twice. originalImagePath is stored even if it is null, but the
        // preview starts only for a non-null value.
        originalImagePath = intent?.getStringExtra("imageUri")

        intent?.getStringExtra("imageUri")?.let {
            toCreateComicImage(it)
        }

        // Proceeds to the result screen through RxUtils.doubleClick. Until a request has set
        // savePath, the tap does nothing.
        RxUtils.doubleClick(
            findViewById<LinearLayout>(R.id.ly_view_unlock_video),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    toPictureComposition()
                }
            }
        )
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
    }
    /**
     * 显示原图并播放合成动画
     */
    private fun toCreateComicImage(imageUri: String) {
        mImageUri = imageUri
        Glide.with(this)
            .load(imageUri)
            .into(findViewById<ImageView>(R.id.iv_picture))
        // Loads the Lottie animation from assets by file name. It keeps playing until updateUi
        // pauses and hides it or onDestroy cancels it.
        findViewById<LottieAnimationView>(R.id.iv_composition).setAnimation("xjsm.json")
        findViewById<LottieAnimationView>(R.id.iv_composition).playAnimation()
    }

    /**
     * Type 1 opens MQImgEnhanceActivity with both the processed path and the original. Types 2 to
     * 5 open MQResultCameraActivity with only savePath. For example, type 3 starts
     * MQResultCameraActivity with savePath and then finishes this screen.
     */
    private fun toPictureComposition() {
        if (savePath == null) {
            return
        }
        when (type) {
            1 -> {//图像增强与特效

                var intent = Intent(this, MQImgEnhanceActivity::class.java)
                intent.putExtra("savePath", savePath)
                intent.putExtra("firstImage", originalImagePath)
                startActivity(intent)
            }
            2 -> {//风格画

                var intent = Intent(this, MQResultCameraActivity::class.java)
                intent.putExtra("savePath", savePath)
                startActivity(intent)
            }
            3 -> {//去雾

                var intent = Intent(this, MQResultCameraActivity::class.java)
                intent.putExtra("savePath", savePath)
                startActivity(intent)
            }
            4 -> {

                var intent = Intent(this, MQResultCameraActivity::class.java)
                intent.putExtra("savePath", savePath)
                startActivity(intent)
            }
            5 -> {//动漫

                var intent = Intent(this, MQResultCameraActivity::class.java)
                intent.putExtra("savePath", savePath)
                startActivity(intent)
            }
        }
        // Runs for every type that gets past the savePath guard, including one with no matching
        // case, so this screen never stays under the result screen.
        finish()
    }

    /**
     * Luban compresses the original with the gear level set here and reports the outcome through
     * the listener. Only onSuccess leads to a network request.
     */
    override fun initD() {
        Luban.compress(this, FileUtils.getFileByPath(originalImagePath))
            .putGear(4)
            .launch(object : OnCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(file: File?) {
                    // Reads the compressed file's bytes and Base64-encodes them, since each
                    // endpoint receives the image as a string in the params map.
                    val imgStr =
                        Base64Util.encode(FileUtils.readFileByBytes(file?.absolutePath))
                    // Maps type to endpoint: 1 goes to getContrastEnhance, 2 to getStyleTrans, 3
                    // to getDehaze, 4 to getTXLSHF and 5 to getSelfieAnime. LinkedHashMap keeps
                    // the keys in insertion order, with image first and access_token last.
                    when (type) {
                        1 -> {//图像增强与特效
                            var params = LinkedHashMap<String, Any>()
                            params["image"] = imgStr!!
                            // Reads the token from MMKV storage at request time, so whatever value
                            // was stored last is the one sent.
                            params["access_token"] = MmkvUtil.getString("access_token")
                            getContrastEnhance(params)
                        }
                        2 -> {//风格画
                            var params = LinkedHashMap<String, Any>()
                            params["image"] = imgStr!!
                            // Only the style request carries an extra option, which is fixed to
                            // cartoon here.
                            params["option"] = "cartoon"
                            params["access_token"] = MmkvUtil.getString("access_token")
                            getStyleTrans(params)
                        }
                        3 -> {//去雾
                            var params = LinkedHashMap<String, Any>()
                            params["image"] = imgStr!!
                            params["access_token"] = MmkvUtil.getString("access_token")
                            getDehaze(params)
                        }
                        4 -> {
                            var params = LinkedHashMap<String, Any>()
                            params["image"] = imgStr!!
                            params["access_token"] = MmkvUtil.getString("access_token")
                            getTXLSHF(params)
                        }
                        5 -> {//动漫
                            var params = LinkedHashMap<String, Any>()
                            params["image"] = imgStr!!
                            params["access_token"] = MmkvUtil.getString("access_token")
                            getSelfieAnime(params)
                        }
                    }
                }

                // On a compression error no request is sent, so the screen says so and closes.
                override fun onError(e: Throwable) {
                    dismissProgressDialog()
                    ToastUtils.showShort("图像识别失败，请重新选择图片")
                    finish()
                }
            })
    }
    //图像对比度增强接口
    fun getContrastEnhance(params: Map<String, Any>) {
        // Launches in a fresh IO scope that is not bound to the activity. The job is kept in
        // requestJob so onDestroy can cancel it.
        requestJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                configs = RetrofitClient(3).service.getContrastEnhance(params)
                // If the response's log_id is exactly 18, the screen closes with no toast and
                // nothing saved. Any other log_id, or none at all, goes on to decoding.
                if (configs!!.log_id != null && configs!!.log_id == 18L) {
                    finish()
                    return@launch
                }
                // Decodes the response image from Base64 to bytes and then to a bitmap, and saves
                // it. savePath is assigned before updateUi runs, so the top bar appears only when
                // tapping through will work.
                val bitmap = FileUtils.bytes2Bitmap(Base64Util.decode(configs!!.image))
                savePath = FileUtils.saveBitmap(bitmap, this@MQPictureHcActivity)
                updateUi()
            } catch (e: CancellationException) {
                throw e
            } catch (e: UnknownHostException) {
                ToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }

    }

    //风格转换接口
    fun getStyleTrans(params: Map<String, Any>) {
        // Same flow as getContrastEnhance, but against the style-transfer endpoint. It is reached
        // for type 2 with the cartoon option.
        requestJob =  CoroutineScope(Dispatchers.IO).launch {
            try {
                configs = RetrofitClient(3).service.getStyleTrans(params)
                if (configs!!.log_id != null && configs!!.log_id == 18L) {
                    finish()
                    return@launch
                }
                val bitmap = FileUtils.bytes2Bitmap(Base64Util.decode(configs!!.image))
                savePath = FileUtils.saveBitmap(bitmap, this@MQPictureHcActivity)
                updateUi()
            } catch (e: CancellationException) {
                throw e
            } catch (e: UnknownHostException) {
                ToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }

    }

    //去雾接口 Dehaze
    fun getDehaze(params: Map<String, Any>) {
        // Same flow as getContrastEnhance, against the dehaze endpoint, reached for type 3.
        requestJob =  CoroutineScope(Dispatchers.IO).launch {
            try {
                configs = RetrofitClient(3).service.getDehaze(params)
                if (configs!!.log_id != null && configs!!.log_id == 18L) {
                    finish()
                    return@launch
                }
                val bitmap = FileUtils.bytes2Bitmap(Base64Util.decode(configs!!.image))
                savePath = FileUtils.saveBitmap(bitmap, this@MQPictureHcActivity)
                updateUi()
            } catch (e: CancellationException) {
                throw e
            } catch (e: UnknownHostException) {
                ToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }

    }

    //图像处理接口 TXLSHF
    fun getTXLSHF(params: Map<String, Any>) {
        // Same flow as getContrastEnhance, against getTXLSHF, reached for type 4.
        requestJob =  CoroutineScope(Dispatchers.IO).launch {
            try {
                configs = RetrofitClient(3).service.getTXLSHF(params)
                if (configs!!.log_id != null && configs!!.log_id == 18L) {
                    finish()
                    return@launch
                }
                val bitmap = FileUtils.bytes2Bitmap(Base64Util.decode(configs!!.image))
                savePath = FileUtils.saveBitmap(bitmap, this@MQPictureHcActivity)
                updateUi()
            } catch (e: CancellationException) {
                throw e
            } catch (e: UnknownHostException) {
                ToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }

    }

    //图像处理接口 TXWSFD
    fun getTXWSFD(params: Map<String, Any>) {
        // Same flow as getContrastEnhance, against getTXWSFD.
        requestJob =  CoroutineScope(Dispatchers.IO).launch {
            try {
                configs = RetrofitClient(3).service.getTXWSFD(params)
                if (configs!!.log_id != null && configs!!.log_id == 18L) {
                    finish()
                    return@launch
                }
                val bitmap = FileUtils.bytes2Bitmap(Base64Util.decode(configs!!.image))
                savePath = FileUtils.saveBitmap(bitmap, this@MQPictureHcActivity)
                updateUi()
            } catch (e: CancellationException) {
                throw e
            } catch (e: UnknownHostException) {
                ToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }

    }

    //黑白图像上色 Colourize
    fun getColourize(params: Map<String, Any>) {
        // Same flow as getContrastEnhance, against getColourize.
        requestJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                configs = RetrofitClient(3).service.getColourize(params)
                if (configs!!.log_id != null && configs!!.log_id == 18L) {
                    finish()
                    return@launch
                }
                val bitmap = FileUtils.bytes2Bitmap(Base64Util.decode(configs!!.image))
                savePath = FileUtils.saveBitmap(bitmap, this@MQPictureHcActivity)
                updateUi()
            } catch (e: CancellationException) {
                throw e
            } catch (e: UnknownHostException) {
                ToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }

    }

    //动漫迁移（根据照片进行动漫迁移）
    fun getSelfieAnime(params: Map<String, Any>) {

        // Same flow as getContrastEnhance, against the selfie-anime endpoint, reached for type 5.
        requestJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                configs = RetrofitClient(3).service.getSelfieAnime(params)
                if (configs!!.log_id != null && configs!!.log_id == 18L) {
                    finish()
                    return@launch
                }
                val bitmap = FileUtils.bytes2Bitmap(Base64Util.decode(configs!!.image))
                savePath = FileUtils.saveBitmap(bitmap, this@MQPictureHcActivity)
                updateUi()
            } catch (e: CancellationException) {
                throw e
            } catch (e: UnknownHostException) {
                ToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }

    }

    /**
     * Stops and hides the progress animation and its tip, and reveals the top bar once a result
     * has been saved. Called from the IO dispatcher, so the views are changed on the main thread.
     */
    fun updateUi() = runOnUiThread {
        // Pauses the animation before hiding it so it does not keep advancing while invisible.
        // onDestroy still cancels it later.
        findViewById<LottieAnimationView>(R.id.iv_composition).pauseAnimation()
        findViewById<LottieAnimationView>(R.id.iv_composition).visibility = View.GONE
        findViewById<TextView>(R.id.tv_composition_tip).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_title_top).visibility = View.VISIBLE

    }

    /**
     * Cancels the animation, then the pending request so that no save, toast or finish runs after
     * the screen is gone, and finally clears any messages queued on mHandler.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<LottieAnimationView>(R.id.iv_composition).cancelAnimation()
        requestJob?.cancel()
        mHandler.removeCallbacksAndMessages(null)
    }

}
