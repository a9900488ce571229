/*
 * Exercises the home camera's burst and collage modes, and how the back key leaves them, through
 * HomeTestBase helpers that open the screen, tap views and read saved photos. Burst tests pick a
 * count by cycling the burst button and press the shutter. They then advance the main looper one
 * second at a time, since countdown and shots are paced a second apart, and poll with waitUntil
 * where work happens off the main looper. Collage tests pick a layout with choose, then fill
 * shoots each tile of grids in order while checking the preview sits over that tile. Saving,
 * return and back must each empty the tiles and restore the shutter.
 */
package com.dormevo.camera.cute.interest.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.view.PreviewView
import com.dormevo.camera.cute.interest.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J6 burst, J7 collage, and the back key in their states. */
@RunWith(RobolectricTestRunner::class)
class BurstCollageTest : HomeTestBase() {

    /**
     * Both getters look the view up again on every read.
     */
    private val chronometer get() = v<TextView>(R.id.home_camera_chronometer)
    private val preview get() = v<PreviewView>(R.id.home_camera_previewView)

    /** Burst mode on with [times] shots, then the shutter and the countdown's first tick. */
    private fun startBurst(times: Int) {
        // The button cycles 1, 5, 10, so one tap gives 5 and two give 10; any times other than 5
        // also gets two taps.
        repeat(if (times == 5) 1 else 2) { tap(R.id.home_camera_image_continuous) }
        tap(R.id.home_camera_image_take_picture)
        // The timer's own thread hands the count to the main looper.
        waitUntil { chronometer.isShown }
    }

    /** The looper's clock run on second by second, as the counts pace themselves. */
    private fun seconds(n: Int) = repeat(n) { idle(1000) }

    /**
     * compoundDrawables[1] is the top drawable; its source resource id tells which burst icon is
     * showing.
     */
    private fun continuousIcon() = shadowOf(v<TextView>(R.id.home_camera_image_continuous).compoundDrawables[1]).createdFromResId

    @Test
    fun burstCountsDownThenTakesEachShotASecondApart() {
        openHome(camera, *storage)
        startBurst(5)
        // While a burst runs, the shutter and lens switch are hidden and cancel is shown.
        assertFalse(shown(R.id.home_camera_image_take_picture))
        assertFalse(shown(R.id.home_camera_image_switch))
        assertTrue(shown(R.id.home_camera_image_cancel))
        // The countdown shows 5 down to 1, one number per looper second.
        for (n in 5 downTo 1) {
            assertEquals("$n", chronometer.text)
            idle(1000)
        }
        assertFalse(chronometer.isShown)
        for (shot in 1..5) {
            // Before each one-second step the photo count is one behind. The step triggers the
            // next shot, whose file appears off the main looper, hence the polling.
            assertEquals(shot - 1, burstPhotos().size)
            // A shot's file is named by the wall-clock millisecond, which the looper clock doesn't move.
            Thread.sleep(2)
            idle(1000)
            waitUntil { burstPhotos().size == shot }
            // The shutter stays hidden until the last shot.
            if (shot < 5) assertFalse(shown(R.id.home_camera_image_take_picture))
        }
        waitUntil { shown(R.id.home_camera_image_take_picture) }
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        // One toast for the whole burst, not one per shot.
        assertEquals(1, ShadowToast.shownToastCount())
        assertFalse(shown(R.id.home_camera_image_cancel))
        assertEquals(0, home.currentViewState)
        assertTrue(burstPhotos().all { isOrange(pixel(it, 0.5f, 0.5f)) })
        // Five more seconds add no photos, so the burst stopped at its count.
        seconds(5)
        assertEquals(5, burstPhotos().size)
    }

    @Test
    fun burstButtonCyclesOneFiveTenAndTipCloseLeavesBurst() {
        openHome(camera, *storage)
        val tip = v<TextView>(R.id.home_camera_tip_continuous_model)
        // The first and second taps move to 5 and then 10, each with its own icon and tip text.
        for ((icon, text) in listOf(R.mipmap.home_continuous_5 to "5张连拍模式", R.mipmap.home_continuous_10 to "10张连拍模式")) {
            tap(R.id.home_camera_image_continuous)
            assertEquals(icon, continuousIcon())
            assertTrue(tip.isShown)
            assertEquals(text, tip.text)
        }
        // A third tap wraps back to single shots and hides the tip.
        tap(R.id.home_camera_image_continuous)
        assertEquals(R.mipmap.home_continuous_1, continuousIcon())
        assertFalse(shown(R.id.home_camera_tip_continuous))

        tap(R.id.home_camera_image_continuous)
        // Closing the tip while in 5 mode also drops back to single shots, so the next shutter
        // shows one photo for upload instead of starting a burst.
        tap(R.id.home_camera_tip_close)
        assertFalse(shown(R.id.home_camera_tip_continuous))
        assertEquals(R.mipmap.home_continuous_1, continuousIcon())
        shoot()
        assertTrue(shown(R.id.home_camera_image_upload))
        assertTrue(burstPhotos().isEmpty())
    }

    @Test
    fun burstWithoutStorageAsksForIt() {
        // Only the camera is granted. The burst button asks for exactly the storage permissions
        // and does not enter burst mode.
        openHome(camera)
        tap(R.id.home_camera_image_continuous)
        assertEquals(storage.toList(), shadowOf(home).lastRequestedPermission.requestedPermissions.toList())
        assertFalse(shown(R.id.home_camera_tip_continuous))
    }

    @Test
    fun cancelDuringCountdownStopsItWithoutAPhoto() {
        openHome(camera, *storage)
        startBurst(10)
        // Two seconds into a ten-count countdown.
        seconds(2)
        tap(R.id.home_camera_image_cancel, 0)
        waitUntil { shown(R.id.home_camera_image_take_picture) }
        // Twenty seconds outlast the eight left of the countdown plus ten shot intervals; the real
        // sleep and idle give any stray file write time to appear.
        seconds(20)
        Thread.sleep(300)
        idle()
        assertTrue(burstPhotos().isEmpty())
        assertFalse(chronometer.isShown)
        assertFalse(shown(R.id.home_camera_image_cancel))
    }

    @Test
    fun backDuringBurstStopsIt() {
        openHome(camera, *storage)
        startBurst(5)
        // Five seconds of countdown plus one for the first shot.
        seconds(6)
        waitUntil { burstPhotos().size == 1 }
        // Back during the burst ends it: the shutter returns, view state drops to 0 and the
        // activity stays open.
        home.onBackPressed()
        idle(600)
        assertTrue(shown(R.id.home_camera_image_take_picture))
        assertEquals(0, home.currentViewState)
        // Ten more seconds bring no further shots.
        seconds(10)
        Thread.sleep(300)
        idle()
        assertEquals(1, burstPhotos().size)
        assertFalse(home.isFinishing)
    }

    /**
     * Maps popup positions 1..6 to the collage container and its tiles in fill order. The
     * positions don't follow the container names; for example, position 2 is the four-tile
     * popup_jigsaw_three_ll_img grid.
     */
    private val grids = mapOf(
        1 to (R.id.popup_jigsaw_one_ll_img to listOf(R.id.two_horizontal_image_one, R.id.two_horizontal_image_two)),
        2 to (R.id.popup_jigsaw_three_ll_img to listOf(R.id.four_horizontal_image_one, R.id.four_horizontal_image_two,
            R.id.four_horizontal_image_three, R.id.four_horizontal_image_four)),
        3 to (R.id.popup_jigsaw_two_img to listOf(R.id.two_vertical_image_one, R.id.two_vertical_image_two)),
        4 to (R.id.popup_jigsaw_six_img to listOf(R.id.three_horizontal_image_one, R.id.three_horizontal_image_two,
            R.id.three_horizontal_image_three)),
        5 to (R.id.popup_jigsaw_five_ll_img to listOf(R.id.three_one_up_image_one, R.id.three_one_up_image_two,
            R.id.three_one_up_image_three)),
        6 to (R.id.popup_jigsaw_four_ll_img to listOf(R.id.six_double_image_one, R.id.six_double_image_two,
            R.id.six_double_image_three, R.id.six_double_image_four, R.id.six_double_image_five, R.id.six_double_image_six))
    )

    /** Picks [layout] in the popup, which shows the current one checked. */
    private fun choose(layout: Int, current: Int) {
        tap(R.id.home_camera_image_palaces)
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        val items = listOf(R.id.popup_layout_1, R.id.popup_layout_2, R.id.popup_layout_3,
            R.id.popup_layout_4, R.id.popup_layout_5, R.id.popup_layout_6).map { popup.contentView.findViewById<View>(it) }
        // Exactly the current layout's item shows as selected.
        assertEquals((1..6).map { it == current }, items.map { it.isSelected })
        tap(items[layout - 1], 0)
        assertFalse(popup.isShowing)
        idle(100)
    }

    /** Each shutter fills the next tile; before each the preview sits on that tile. */
    private fun fill(layout: Int) {
        // Tiles are expected to fill strictly in list order.
        val tiles = grids.getValue(layout).second.map { v<ImageView>(it) }
        tiles.forEachIndexed { i, tile ->
            assertEquals("layout $layout tile $i", place(tile), place(preview))
            assertTrue(tiles.drop(i).all { it.drawable == null })
            shoot(tile)
            idle(100)
        }
        assertTrue(tiles.all { it.drawable != null })
        // Once the grid is full, the shutter gives way to upload.
        assertFalse(shown(R.id.home_camera_image_take_picture))
        assertTrue(shown(R.id.home_camera_image_upload))
    }

    @Test
    fun collageFillsEachTileAndSavesTheWholeGrid() {
        openHome(camera, *storage)
        watchAlbum()
        tap(R.id.home_camera_image_jigsaw)
        assertTrue(shown(R.id.home_camera_image_palaces))
        assertTrue(shown(R.id.home_camera_jigsaw_return))
        assertFalse(shown(R.id.home_camera_image_continuous))
        // Layout 1 is the one selected on entering collage mode.
        var current = 1
        // withIndex gives saved 0 then 1, the album index expected for each layout's image.
        for ((saved, layout) in listOf(2, 6).withIndex()) {
            choose(layout, current)
            current = layout
            fill(layout)
            tap(R.id.home_camera_image_upload)
            assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
            val grid = v<View>(grids.getValue(layout).first)
            val image = albumImage(saved)
            // The saved image has the grid container's size, 320×426: width 320 and 320 * 4 / 3 =
            // 426 in integer arithmetic.
            assertEquals(listOf(grid.width, grid.height), listOf(image.width, image.height))
            assertEquals(listOf(320, 426), listOf(grid.width, grid.height))
            idle(300)
            // After saving, every tile is cleared and the shutter is back.
            assertTrue(grids.getValue(layout).second.all { v<ImageView>(it).drawable == null })
            assertTrue(shown(R.id.home_camera_image_take_picture))
        }

        tap(R.id.home_camera_jigsaw_return)
        idle(100)
        assertFalse(shown(R.id.home_camera_image_palaces))
        assertTrue(shown(R.id.home_camera_image_continuous))
        // Leaving collage mode removes the grid from home_camera_frame_show and restores the 3:4
        // preview size.
        assertEquals(0, v<android.widget.FrameLayout>(R.id.home_camera_frame_show).childCount)
        assertEquals(listOf(320, 426), listOf(preview.width, preview.height))
        shoot()
        // A plain shot then enters view state 1, the single-photo state.
        assertEquals(1, home.currentViewState)
    }

    @Test
    fun everyLayoutFillsInOrderAndReturnStartsOver() {
        openHome(camera, *storage)
        tap(R.id.home_camera_image_jigsaw)
        idle(100)
        var current = 1
        // Layouts 2 and 6 are covered by the saving test; the others are filled here and then
        // discarded with return.
        for (layout in listOf(1, 3, 4, 5)) {
            // Layout 1 is already current, so the popup is skipped for it.
            if (layout != current) choose(layout, current)
            current = layout
            fill(layout)
            tap(R.id.home_camera_image_return)
            idle(300)
            val tiles = grids.getValue(layout).second.map { v<ImageView>(it) }
            assertTrue(tiles.all { it.drawable == null })
            // Return empties every tile and moves the preview back over the first.
            assertEquals(place(tiles[0]), place(preview))
        }
    }

    @Test
    fun backFromAnUnfinishedCollageClearsIt() {
        openHome(camera, *storage)
        tap(R.id.home_camera_image_jigsaw)
        choose(2, 1)
        val tiles = grids.getValue(2).second.map { v<ImageView>(it) }
        shoot(tiles[0])
        // With one tile taken, the screen is in view state 3.
        assertEquals(3, home.currentViewState)
        // Back drops the partial collage: state 0, first tile empty with the preview over it,
        // activity still open.
        home.onBackPressed()
        idle(300)
        assertEquals(0, home.currentViewState)
        assertNull(tiles[0].drawable)
        assertEquals(place(tiles[0]), place(preview))
        assertFalse(home.isFinishing)
        // The layout still fills again from its first tile.
        fill(2)
    }
}
