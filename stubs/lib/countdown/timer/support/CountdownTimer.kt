// Stand-in for the countdown timer library (countdown.timer.support), which no registry serves:
// counts `total` ms down in `interval` steps on the main looper, where the listener is called
// (onTick with the ms left, then onFinish).
package countdown.timer.support

import android.os.Handler
import android.os.Looper

import java.util.Timer

class CountdownTimer(private val total: Long, val interval: Long) {

    var listener: CountdownListener? = null

    /**
     * The Timer that started the count, null while none is running.
     */
    var timer: Timer? = null

    var state: TimerState = TimerState.FINISH

    private var left = total

    private val handler = Handler(Looper.getMainLooper())

    private val step = object : Runnable {
        override fun run() {
            if (state != TimerState.START) {
                return
            }
            if (left <= 0) {
                stop()
                listener?.onFinish()
            } else {
                listener?.onTick(left)
                left -= interval
                handler.postDelayed(this, interval)
            }
        }
    }

    /**
     * Called by CountdownTask on the Timer's thread: the count goes on on the main looper.
     */
    internal fun begin() {
        handler.post(step)
    }

    /**
     * Stops the count and makes the timer ready to start again; with notify, a running count
     * tells its listener onCancel.
     */
    fun cancel(notify: Boolean) {
        val running = state == TimerState.START
        stop()
        if (notify && running) {
            listener?.onCancel()
        }
    }

    private fun stop() {
        timer?.cancel()
        timer = null
        handler.removeCallbacks(step)
        state = TimerState.FINISH
        left = total
    }
}
