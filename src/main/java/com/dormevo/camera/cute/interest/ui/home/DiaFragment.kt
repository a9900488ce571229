/*
 * Shows a progress dialog built from dialog_progress, whose message comes from the string resource
 * passed to show and falls back to insert_text. show and dismiss both run under DIALOG_LOCK and
 * keep isShown up to date. show adds the fragment under the tag progressDialogFragment only while
 * isShown is false. dismiss clears the flag only when dismissAllowingStateLoss returns without
 * throwing.
 */
package com.dormevo.camera.cute.interest.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dormevo.camera.cute.interest.R

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class DiaFragment : DialogFragment() {

    var isShown: Boolean = false
    var messageResId: Int? = null
    val DIALOG_LOCK = Any()

    override fun dismiss() {
        synchronized(DIALOG_LOCK) {
            // noDismiss stays true if dismissAllowingStateLoss throws, so isShown keeps reporting
            // the dialog as showing.
            var noDismiss = true
            try {
                super.dismissAllowingStateLoss()
                noDismiss = false
            } catch (ignored: Exception) {
            }

            isShown = noDismiss
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(com.dormevo.camera.cute.interest.R.layout.dialog_progress, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvMessage = this.view!!.findViewById<TextView>(R.id.tvMessage)
        // The message is read here, after show has stored it, so the text matches the last
        // messageId given to show.
        tvMessage.text = getString(messageResId ?: com.dormevo.camera.cute.interest.R.string.insert_text)
    }

    fun show(manager: FragmentManager, messageId: Int, cancelable: Boolean = false) {
        messageResId = messageId
        setCancelable(cancelable)
        synchronized(DIALOG_LOCK) {
            val transaction = manager.beginTransaction()
            transaction.remove(this)
            transaction.commit()
            if (!isShown) {
                try {
                    if (isAdded) {
                        // The JVM monitor is reentrant, so calling dismiss while this thread
                        // already holds DIALOG_LOCK does not block.
                        dismiss()
                    }
                    if (!isAdded) {
                        manager.beginTransaction().add(this, "progressDialogFragment").commit()
                        isShown = true
                    }
                } catch (ignored: Exception) {
                    isShown = false
                }

            }
        }
    }

    companion object {
        fun newInstance(): DiaFragment {
            return DiaFragment()
        }
    }
}
