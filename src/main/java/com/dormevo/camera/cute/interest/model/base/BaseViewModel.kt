/*
 * Gives each subclass launchUI, a shortcut for starting coroutines in viewModelScope.
 */
package com.dormevo.camera.cute.interest.model.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel(), LifecycleObserver {

    /**
     * Returns the launched Job; the scope works on the main dispatcher.
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch {
        block()
    }

}
