/*
 * Starts the update check through BaseViewModel.launchUI and exposes updateInfo as LiveData for
 * observers; maRepository stays public.
 */
package com.dormevo.camera.cute.interest.model

import androidx.lifecycle.MutableLiveData
import app.viewmodel.feedback.getMainUpdate
import com.dormevo.camera.cute.interest.bean.MQUpdateRequest
import com.dormevo.camera.cute.interest.bean.QMUpdateBean
import com.dormevo.camera.cute.interest.model.base.BaseViewModel
import app.viewmodel.feedback.repository.MaRepository

class MainViewModel(
    val maRepository: MaRepository
) : BaseViewModel() {

    val updateInfo = MutableLiveData<QMUpdateBean>()

    /**
     * Asks the backend for the update config; the answer arrives through updateInfo.
     */
    fun checkUpdate(request: MQUpdateRequest) {
        launchUI {
            // Runs in a coroutine of viewModelScope, which is cancelled once this view model is
            // cleared.
            getMainUpdate(request)
        }
    }

}
