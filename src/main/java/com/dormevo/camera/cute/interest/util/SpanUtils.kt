/*
 * start marks where the latest append began, so each style call spans from there to the current
 * end. For example, append("Read ") then append("terms") gives start 5 and end 10, and a colour
 * set next covers only "terms". Styling before any append covers an empty range.
 */
package com.dormevo.camera.cute.interest.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds styled text for a TextView; each style applies to the part appended last.
 */
class SpanUtils private constructor(private val textView: TextView) {

    private val builder = SpannableStringBuilder()
    private var start = 0
    private var clickable = false

    fun append(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(color: Int): SpanUtils {
        // The exclusive flags stop text appended later from taking this span.
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setClickSpan(span: ClickableSpan): SpanUtils {
        builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Remembered so create can switch on link handling.
        clickable = true
        return this
    }

    /**
     * Sets the text on the view; links become tappable.
     */
    fun create(): SpannableStringBuilder {
        if (clickable) {
            // Without LinkMovementMethod a ClickableSpan gets no touch events.
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
        textView.text = builder
        return builder
    }

    companion object {
        fun with(textView: TextView): SpanUtils = SpanUtils(textView)
    }
}
