package com.dormevo.camera.cute.interest.model

import com.dormevo.camera.cute.interest.model.base.BaseViewModel
import app.viewmodel.feedback.repository.SplashRepository

/**
 * splashRepository is only a constructor parameter, so nothing keeps it.
 */
class SplashViewModel(
    splashRepository: SplashRepository
) : BaseViewModel() {
}
