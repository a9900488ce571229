/*
 * Base fragment that inflates the subclass layout and runs initFView and then initFData once, on
 * the first onResume while the fragment is not hidden. isLoaded guards this, and onDestroyView
 * resets it so a recreated view is set up again.
 */
package com.dormevo.camera.cute.interest.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    var isLoaded = false
    abstract fun setLayoutResId(): Int

    abstract fun initFView()

    abstract fun initFData()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment skips setup here until a later resume finds it shown.
        if (!isLoaded && !isHidden) {
            onFragmentFirstVisible()
            isLoaded = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false
    }

    open fun onFragmentFirstVisible() {

        initFView()

        initFData()

    }
}
