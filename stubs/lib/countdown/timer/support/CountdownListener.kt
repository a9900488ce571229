// Stand-in for the countdown timer library (countdown.timer.support), which no registry serves:
// what a CountdownTimer tells, on the main thread.
package countdown.timer.support

interface CountdownListener {
    fun onTick(millisUntilFinished: Long)

    fun onFinish()

    fun onCancel()
}
