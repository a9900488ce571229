package com.dormevo.camera.cute.interest.model

import com.dormevo.camera.cute.interest.model.base.BaseViewModel
import app.viewmodel.feedback.repository.SplashRepository as WMSplashRepository

/**
 * wmSplashRepository is only a constructor parameter, so nothing keeps it.
 */
class SplashViewModel(
    wmSplashRepository: WMSplashRepository
) : BaseViewModel() {
}
