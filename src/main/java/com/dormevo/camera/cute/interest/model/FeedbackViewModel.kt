package com.dormevo.camera.cute.interest.model

import androidx.lifecycle.MutableLiveData
import com.dormevo.camera.cute.interest.model.base.BaseViewModel
import com.dormevo.camera.cute.interest.repository.FeedbackRepository

/**
 * feedbackRepository is kept as a property, so subclasses cannot reach it.
 */
class FeedbackViewModel(
    private val feedbackRepository: FeedbackRepository
) : BaseViewModel() {

    /**
     * Holds no value until first set, so reading it gives null.
     */
    val feedbackResult = MutableLiveData<String>()

}
