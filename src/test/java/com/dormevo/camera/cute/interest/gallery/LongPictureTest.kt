/*
 * Drives the gallery-stitching flow end to end under Robolectric. Images are entered into
 * MediaStore, the chooser lists them newest first, ticks build an ordered selection, and the
 * puzzle screen stitches and saves the result under DCIM. Each test seeds the gallery with
 * galleryImage and grants storage so the chooser can scan it. It then ticks through tick, which
 * scrolls, clicks and lets the looper run. The chooser's choosePicUrlList keeps ticks in the order
 * made, not grid order, and results are read back from toasts, started intents, result codes and
 * MediaStore rows.
 */
package com.dormevo.camera.cute.interest.gallery

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.camera.cute.interest.AppTestBase
import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.ui.camera.MQChoosePictureActivity
import com.dormevo.camera.cute.interest.ui.camera.MQHomeCameraActivity
import com.dormevo.camera.cute.interest.ui.camera.MQPuzzleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LongPictureTest : AppTestBase() {

    /** A PNG of one colour entered in MediaStore (Pictures) as a gallery image; returns its file path. */
    fun galleryImage(name: String, width: Int, height: Int, color: Int): String {
        // The row goes under Pictures with a PNG type, so it is listed among MediaStore.Images as
        // a gallery image.
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        // A null URI from insert fails the test here rather than at a later, less obvious step.
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        // PNG is lossless, so the quality of 100 is ignored. use closes the stream, so the file is
        // complete before its path is read.
        app.contentResolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The DATA column gives the file path, which is the same string the chooser's adapter
        // exposes as url (compared directly in the first test).
        return app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }
    }

    fun grantStorage() {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /** Ticks the gallery grid's item [position] by its check mark. */
    fun tick(chooser: MQChoosePictureActivity, position: Int) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // grid is scrolled to the row and idled before the lookup.
        val list = chooser.findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        list.scrollToPosition(position)
        idle()
        // Only the check mark is clicked, not the whole cell.
        list.findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<View>(R.id.jigsaw_choose_picture_check).performClick()
        // 600 ms of looper time lets the tick's follow-up work run before the next tick or
        // assertion.
        idle(600)
    }

    @Test
    fun twoGalleryImagesStitchedIntoDcim() {
        // The home screen is built first, so consent and the camera permission are set before it,
        // and storage before the chooser scans.
        consent()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        grantStorage()
        // Sizes 100×50 and 50×100 determine the stitched size checked at the end.
        val wide = galleryImage("wide.png", 100, 50, Color.RED)
        val tall = galleryImage("tall.png", 50, 100, Color.GREEN)
        val home = Robolectric.buildActivity(MQHomeCameraActivity::class.java).setup().get()
        home.findViewById<View>(R.id.home_camera_image_Lengths).performClick()
        // The tap only records an intent; the chooser is then built from that same intent.
        val open = shadowOf(home).nextStartedActivity
        assertEquals(MQChoosePictureActivity::class.java.name, open.component!!.className)
        val chooser = Robolectric.buildActivity(MQChoosePictureActivity::class.java, open).setup().get()
        // Newest first: the tall image was entered last.
        assertEquals(listOf(tall, wide), chooser.jigsawChoosePicAdapter!!.data.map { it.url })
        // Ticking position 1 (wide) before position 0 (tall) makes the selection follow tick
        // order: wide then tall, the reverse of the grid.
        tick(chooser, 1)
        tick(chooser, 0)
        assertEquals(listOf(wide, tall), chooser.choosePicUrlList)

        chooser.findViewById<View>(R.id.choose_picture_start_puzzle).performClick()
        // The puzzle screen is started on the main thread after the 1.2 s delay.
        idle(1200)
        val started = shadowOf(chooser).nextStartedActivity
        assertEquals(MQPuzzleActivity::class.java.name, started.component!!.className)
        val puzzle = Robolectric.buildActivity(MQPuzzleActivity::class.java, started).setup().get()
        // One puzzle row per chosen image.
        assertEquals(2, puzzle.findViewById<RecyclerView>(R.id.puzzle_recycler).adapter!!.itemCount)
        puzzle.findViewById<View>(R.id.puzzle_save).performClick()
        // The save finishes the screen some time after the click, so the test polls for
        // isFinishing.
        waitUntil { puzzle.isFinishing }
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(puzzle).resultCode)
        // Separately built activities don't pass results to each other, so the puzzle's result is
        // handed to the chooser by hand; the chooser finishes on receiving it.
        shadowOf(chooser).receiveResult(started, shadowOf(puzzle).resultCode, shadowOf(puzzle).resultIntent)
        assertTrue(chooser.isFinishing)

        // The stitched image: first width, the tall one scaled to it below the wide one.
        app.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
            MediaStore.MediaColumns.RELATIVE_PATH + "=?", arrayOf("DCIM/可爱相机"), null
        )!!.use { cursor ->
            assertEquals(1, cursor.count)
            cursor.moveToFirst()
            // The row's id is turned into a content URI so the saved bytes can be decoded.
            val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
            val uri = android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            val stitched = app.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
            // Worked sizes: the width is the first image's 100; the 50×100 image scaled to width
            // 100 becomes 100×200, so the height is 50 + 200 = 250.
            assertEquals(100, stitched.width)
            assertEquals(250, stitched.height)
        }
    }

    /** The chooser opened with storage granted over the gallery as it is now. */
    fun chooser(): MQChoosePictureActivity {
        // Storage is granted before setup, so the chooser's first scan already sees the gallery.
        grantStorage()
        return Robolectric.buildActivity(MQChoosePictureActivity::class.java).setup().get()
    }

    @Test
    fun refusedImagesAndTheTwoToSixRule() {
        // Undecodable data decodes to null, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // Seven 8×8 images, one more than start accepts, are entered first, so they sit last in
        // the newest-first grid.
        val good = (1..7).map { galleryImage("g$it.png", 8, 8, Color.BLUE) }
        // A 10×3001 image, entered after them, that the chooser refuses as too large.
        galleryImage("tall.png", 10, 3001, Color.BLUE)
        val values = ContentValues()
        // No MIME type is set and the bytes are plain text, so decoding yields null.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "broken.jpg")
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        app.contentResolver.openOutputStream(uri)!!.use { it.write("not an image".toByteArray()) }
        val chooser = chooser()
        // Newest first: broken (0), too tall (1), then the good ones g7..g1.
        tick(chooser, 0)
        // Ticking the broken image shows an error toast instead of selecting it.
        assertEquals("该图片显示错误，请选择其他图片", ShadowToast.getTextOfLatestToast())
        tick(chooser, 1)
        assertEquals("该图片过大，请选择其他图片", ShadowToast.getTextOfLatestToast())
        // Neither refused image joined the selection.
        assertEquals(emptyList<String>(), chooser.choosePicUrlList)

        val start = chooser.findViewById<View>(R.id.choose_picture_start_puzzle)
        // Only g7 is ticked, so pressing start with one picture is refused with a toast.
        tick(chooser, 2)
        start.performClick()
        assertEquals("请选择至少2张图片", ShadowToast.getTextOfLatestToast())
        (3..8).forEach { tick(chooser, it) }
        // Positions 3..8 add g6 down to g1, giving seven selected, newest first, which is good
        // reversed. The grid accepts a seventh tick, and the limit is only applied at start.
        assertEquals(good.reversed(), chooser.choosePicUrlList)
        idle(600)
        // With seven selected, start refuses again. peekNextStartedActivity is null, so neither
        // press opened the puzzle screen.
        start.performClick()
        assertEquals("图片不能超过6张", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(chooser).peekNextStartedActivity())
    }

    @Test
    fun deleteFromTheStripUnticksTheImage() {
        // Newest first, grid positions 0, 1 and 2 hold d3, d2 and d1, that is paths[2], paths[1]
        // and paths[0].
        val paths = (1..3).map { galleryImage("d$it.png", 8, 8, Color.BLUE) }
        grantStorage()
        val controller = Robolectric.buildActivity(MQChoosePictureActivity::class.java).setup()
        val chooser = controller.get()
        (0..2).forEach { tick(chooser, it) }
        // The strip lists the selection in tick order, so its first row is d3.
        val strip = chooser.findViewById<RecyclerView>(R.id.choose_picture_recycler_checked)
        idle()
        // Deleting strip row 0 drops d3. The selection becomes d2, d1, the strip and counter show
        // 2, and grid cell 0 loses its tick.
        strip.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.checked_pic_delete).performClick()
        idle()
        assertEquals(listOf(paths[1], paths[0]), chooser.choosePicUrlList)
        assertEquals(2, strip.adapter!!.itemCount)
        assertEquals("2", chooser.findViewById<TextView>(R.id.choose_picture_selected_quantity).text.toString())
        assertEquals(listOf(false, true, true), chooser.jigsawChoosePicAdapter!!.data.map { it.isChecked })
        // Ticking it again puts it at the end of the strip.
        tick(chooser, 0)
        assertEquals(listOf(paths[1], paths[0], paths[2]), chooser.choosePicUrlList)
        // Back from another screen the gallery is scanned again: the ticks stay, a tap unticks.
        controller.pause().stop().restart().start().resume()
        assertEquals(listOf(true, true, true), chooser.jigsawChoosePicAdapter!!.data.map { it.isChecked })
        // Grid position 1 is d2, so this tap removes it, leaving d1 then d3.
        tick(chooser, 1)
        assertEquals(listOf(paths[0], paths[2]), chooser.choosePicUrlList)
    }

    @Test
    fun unreadableImageIsNotSaved() {
        val ok = galleryImage("ok.png", 8, 8, Color.BLUE)
        val intent = Intent(app, MQPuzzleActivity::class.java)
        // The second path names no file, so the puzzle screen receives one readable and one
        // unreadable entry.
        intent.putStringArrayListExtra("imageUriList", arrayListOf(ok, ok + ".gone.png"))
        val puzzle = Robolectric.buildActivity(MQPuzzleActivity::class.java, intent).setup().get()
        puzzle.findViewById<View>(R.id.puzzle_save).performClick()
        // The failure is reported some time after the click, so the test polls until a toast
        // appears.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("图片过大，请重新选择图片", ShadowToast.getTextOfLatestToast())
        // The failed save does not finish the screen.
        assertTrue(!puzzle.isFinishing)
        // No image row exists under any DCIM folder, so nothing was saved.
        app.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
            MediaStore.MediaColumns.RELATIVE_PATH + " LIKE ?", arrayOf("DCIM%"), null
        )!!.use { assertEquals(0, it.count) }
    }
}
