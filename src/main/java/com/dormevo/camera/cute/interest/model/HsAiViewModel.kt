/*
 * Holds no state or methods; hsRepository is a bare constructor parameter, so nothing keeps it.
 */
package com.dormevo.camera.cute.interest.model

import com.dormevo.camera.cute.interest.model.base.BaseViewModel
import app.viewmodel.feedback.repository.HsRepository

class HsAiViewModel(
    hsRepository: HsRepository
) : BaseViewModel() {
}
