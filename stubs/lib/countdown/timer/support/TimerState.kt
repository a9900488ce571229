// Stand-in for the countdown timer library (countdown.timer.support), which no registry serves:
// whether a CountdownTimer is counting.
package countdown.timer.support

enum class TimerState {
    START,
    FINISH
}
