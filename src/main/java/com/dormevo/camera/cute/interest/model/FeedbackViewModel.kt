package com.dormevo.camera.cute.interest.model

import androidx.lifecycle.MutableLiveData
import com.dormevo.camera.cute.interest.model.base.BaseViewModel
import app.viewmodel.feedback.repository.FeedbackRepository

/**
 * feedbackRepository is public, so FeedbackFetchCoroutine can send the feedback through it.
 */
class FeedbackViewModel(
    val feedbackRepository: FeedbackRepository
) : BaseViewModel() {

    /**
     * Holds no value until first set, so reading it gives null.
     */
    val feedbackResult = MutableLiveData<String>()

}
