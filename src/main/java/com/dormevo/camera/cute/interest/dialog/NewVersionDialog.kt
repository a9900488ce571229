/*
 * Update notice that shows version, body text and download address, and opens the address in a
 * viewer on update. A forced update hides cancel, blocks back and outside taps, and stays open
 * after update is tapped.
 */
package com.dormevo.camera.cute.interest.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.dormevo.camera.cute.interest.R

/**
 * New version notice: version, text and download address; update opens the address. mustUpdate
 * "1" or "true" is a forced update: no cancel button, and the dialog cannot be dismissed.
 */
class NewVersionDialog(
    context: Context,
    private val versionId: String,
    private val body: String,
    private val url: String,
    mustUpdate: String
) : Dialog(context) {

    /**
     * Example: "1", "true" or "TRUE" force the update; "0", "false" or "" do not.
     */
    private val isForce = mustUpdate == "1" || mustUpdate.equals("true", true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_new_version)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Not cancelable covers both the back key and touches outside.
        setCancelable(!isForce)
        // The title puts "V" before the version as given, so a version string that already starts
        // with "V" shows it twice.
        findViewById<TextView>(R.id.new_version_title).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.new_version_body).text = body
        findViewById<TextView>(R.id.new_version_url).text = "下载地址：$url"
        val cancel = findViewById<TextView>(R.id.new_version_cancel)
        cancel.visibility = if (isForce) View.GONE else View.VISIBLE
        cancel.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.new_version_update).setOnClickListener {
            // ACTION_VIEW with the parsed address lets the system pick an app for it.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            // A forced update stays on screen, so the old version cannot be used on.
            if (!isForce) {
                dismiss()
            }
        }
    }
}
