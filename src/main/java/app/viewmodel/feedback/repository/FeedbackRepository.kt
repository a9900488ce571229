/*
 * Sends an MQFeedback through the DataSource given at construction and returns the outcome as an
 * MQCommonResultData of String.
 */
package app.viewmodel.feedback.repository

import com.dormevo.camera.cute.interest.model.repository.datasource.DataSource
import com.dormevo.camera.cute.interest.bean.MQCommonResultData
import com.dormevo.camera.cute.interest.bean.MQFeedback
import com.dormevo.camera.cute.interest.util.safeApiCall

class FeedbackRepository(private val feedbackDataSource: DataSource) {

    /**
     * Suspends; the data-source request is wrapped in a lambda handed to safeApiCall, whose result
     * is returned unchanged.
     */
    suspend fun feedback(
        feedback: MQFeedback
    ): MQCommonResultData<String> = safeApiCall(
        call = { feedbackDataSource.requestFeedback(feedback) },
    )

}
