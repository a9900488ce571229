/*
 * Sends feedback and update requests through an API service built anew on each call. A response
 * code of 200 yields Success with the body's data, and any other code yields Error wrapping an
 * IOException that carries the server message. Both methods suspend, so they must be called from a
 * coroutine.
 */
package com.dormevo.camera.cute.interest.model.repository.datasource

import com.dormevo.camera.cute.interest.api.MQApiService
import com.dormevo.camera.cute.interest.api.RetrofitClient
import com.dormevo.camera.cute.interest.bean.MQCommonResultData
import com.dormevo.camera.cute.interest.bean.MQFeedback
import com.dormevo.camera.cute.interest.bean.MQUpdateRequest

import java.io.IOException

class DataSource {
    suspend fun requestFeedback(feedback: MQFeedback): MQCommonResultData<*> {
        val apiService: MQApiService = RetrofitClient(2).service
        val body = apiService.getFeedResult(feedback)
        return if (body.code == 200) {
            MQCommonResultData.Success(body.data)
        } else {
            // The server message is appended straight after the prefix with no separator, e.g.
            // message "x" gives "Failed to get feedbackx".
            MQCommonResultData.Error(IOException("Failed to get feedback" + body.message))
        }
    }

    suspend fun requestUpdate(request: MQUpdateRequest): MQCommonResultData<*> {
        val apiService: MQApiService = RetrofitClient(2).service
        val body = apiService.getUpdate(request)
        return if (body.code == 200) {
            MQCommonResultData.Success(body.data)
        } else {
            MQCommonResultData.Error(IOException("Failed to get update" + body.message))
        }
    }
}
