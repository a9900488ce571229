// Stand-in for the countdown timer library (countdown.timer.support), which no registry serves:
// the task a Timer runs to start a CountdownTimer.
package countdown.timer.support

import java.util.TimerTask

class CountdownTask(private val countdownTimer: CountdownTimer) : TimerTask() {

    /**
     * The first run hands the count to the main looper, which paces the later steps, so the task
     * runs only once.
     */
    override fun run() {
        cancel()
        countdownTimer.begin()
    }
}
