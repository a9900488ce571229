package com.dormevo.camera.cute.interest.model

import androidx.lifecycle.MutableLiveData
import com.dormevo.camera.cute.interest.bean.QMUpdateBean
import com.dormevo.camera.cute.interest.model.base.BaseViewModel
import com.dormevo.camera.cute.interest.repository.MARepository

class MainViewModel(
    private val maRepository: MARepository
) : BaseViewModel() {

    /**
     * Observers receive nothing until a QMUpdateBean is set or posted here.
     */
    val updateInfo = MutableLiveData<QMUpdateBean>()

}
