/*
 * Starts the camera home screen the way the splash does, drives it through its real views and
 * reads back what it produced. openHome must run first: it sets controller, and home, v, tap,
 * shoot and the file helpers all read through it. Results are read from three places: single shots
 * as JPEGs in the external cache, burst shots as PNGs in filesDir, and album saves caught by
 * watchAlbum in memory streams that albumImage decodes. pixel samples at fractional positions, and
 * the colour checks then test what it returns.
 */
package com.dormevo.camera.cute.interest.home

import android.Manifest
import android.content.Intent
import android.content.ContentUris
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.dormevo.camera.cute.interest.AppTestBase
import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.ui.camera.MQHomeCameraActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import java.io.ByteArrayOutputStream
import java.io.File

/** Home opened as the splash opens it, with taps on its real views. */
abstract class HomeTestBase : AppTestBase() {

    val camera = Manifest.permission.CAMERA
    val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Set only by openHome; reading home before that throws UninitializedPropertyAccessException.
     */
    lateinit var controller: ActivityController<MQHomeCameraActivity>
    val home: MQHomeCameraActivity get() = controller.get()

    /** Consent given earlier, [granted] held, home started with the splash's intent. */
    fun openHome(vararg granted: String) {
        // Consent and permissions are set before the activity is built, because setup() runs it
        // through create, start and resume, and those steps already see them.
        consent()
        shadowOf(app).grantPermissions(*granted)
        val intent = Intent(app, MQHomeCameraActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        controller = Robolectric.buildActivity(MQHomeCameraActivity::class.java, intent).setup()
        // Lets work posted during startup run before the test acts on the screen.
        idle(100)
    }

    fun <T : View> v(id: Int): T = home.findViewById(id)

    /** A user's tap: the view must be on screen; [wait] first lets the anti-repeat window pass. */
    fun tap(id: Int, wait: Long = 1000) = tap(v<View>(id), wait)

    fun tap(view: View, wait: Long = 1000) {
        // Idling comes before the visibility check, so the check sees the screen after pending
        // work and layout have run.
        idle(wait)
        assertTrue("not shown: $view", view.isShown)
        view.performClick()
    }

    fun shown(id: Int) = v<View>(id).isShown

    /** The shutter, then the shot landing in [target]. */
    fun shoot(target: ImageView = v(R.id.home_camera_image_show)) {
        tap(R.id.home_camera_image_take_picture)
        // The shot reaches the image view later, so a non-null drawable is the sign it landed.
        waitUntil { target.drawable != null }
    }

    /** The newest photo the camera wrote for a single shot. */
    fun lastPhoto(): File = home.externalCacheDir!!.listFiles()!!.filter { it.name.endsWith(".jpg") }.maxBy { it.lastModified() }

    /** The photos of a burst, in the app's output folder (no external media dir here: files). */
    fun burstPhotos(): List<File> = home.filesDir.listFiles()!!.filter { it.name.endsWith(".png") }

    /**
     * x and y are fractions of width and height, and must stay below 1.0: on a 1000x800 image,
     * (0.5, 0.25) reads pixel (500, 200).
     */
    fun pixel(file: File, x: Float, y: Float): Int = BitmapFactory.decodeFile(file.path).let {
        it.getPixel((it.width * x).toInt(), (it.height * y).toInt())
    }

    /**
     * The ranges are wide so that small colour shifts still match. For example, (230, 140, 20)
     * counts as orange.
     */
    fun isOrange(c: Int) = Color.red(c) > 200 && Color.green(c) in 100..180 && Color.blue(c) < 60
    fun isBlue(c: Int) = Color.red(c) < 60 && Color.blue(c) > 160
    fun isWhite(c: Int) = Color.red(c) > 220 && Color.green(c) > 220 && Color.blue(c) > 220

    /**
     * One stream per insert id, in insert order, so album[n] is the same save as
     * insertStatements[n].
     */
    private val album = ArrayList<ByteArrayOutputStream>()

    /** The album as on a device with storage mounted; each saved image is kept to be read back. */
    @Suppress("DEPRECATION")
    fun watchAlbum() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Ids start at 1, so the first insert gets the URI ending in 1, which the first registered
        // stream catches; only three saves have a stream.
        shadowOf(app.contentResolver).setNextDatabaseIdForInserts(1)
        for (id in 1L..3L) {
            val out = ByteArrayOutputStream().also { album.add(it) }
            shadowOf(app.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), out)
        }
    }

    /** The [n]th image saved to the album (0 first), checked to be a JPEG in DCIM/<app label>. */
    @Suppress("DEPRECATION")
    fun albumImage(n: Int): Bitmap {
        // insertStatements keeps inserts in order, so n picks the same save whose bytes album[n]
        // holds.
        val insert = shadowOf(app.contentResolver).insertStatements[n]
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("DCIM/可爱相机", insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("image/jpeg", insert.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        val bytes = album[n].toByteArray()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    @Suppress("DEPRECATION")
    fun albumCount() = shadowOf(app.contentResolver).insertStatements.size

    /** Where a view sits on screen: x, y, width, height. */
    fun place(view: View): List<Int> {
        // getLocationInWindow fills the view's top-left corner relative to its window.
        val xy = IntArray(2).also { view.getLocationInWindow(it) }
        return listOf(xy[0], xy[1], view.width, view.height)
    }
}
