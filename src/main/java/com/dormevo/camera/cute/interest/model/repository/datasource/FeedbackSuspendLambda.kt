/*
 * Holds a DataSource and one feedback; invoking it submits that feedback and returns the result
 * typed as Any.
 */
package com.dormevo.camera.cute.interest.model.repository.datasource

import com.dormevo.camera.cute.interest.bean.MQFeedback

class FeedbackSuspendLambda(private val dataSource: DataSource, private val feedback: MQFeedback) {
    suspend operator fun invoke(): Any {
        return dataSource.requestFeedback(feedback)
    }
}
