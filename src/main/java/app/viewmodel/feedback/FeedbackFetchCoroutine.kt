package app.viewmodel.feedback

import com.dormevo.camera.cute.interest.bean.MQCommonResultData
import com.dormevo.camera.cute.interest.bean.MQFeedback
import com.dormevo.camera.cute.interest.model.FeedbackViewModel
import com.dormevo.camera.cute.interest.util.ToastUtils

import kotlinx.coroutines.withContext

import kotlinx.coroutines.Dispatchers

class FeedbackFetchCoroutine{
    // Loads the feedback off the main thread and publishes it when the request succeeded; a failure
    // is told to the user, who stays on the screen to send again.
    suspend fun run(model: FeedbackViewModel, feedback: MQFeedback) {
        val result = withContext(Dispatchers.IO) {
            model.feedbackRepository.feedback(feedback)
        }
        // Only a Success result is published; any other result leaves feedbackResult as it was.
        when (result) {
            is MQCommonResultData.Success -> {
                model.feedbackResult.setValue(result.data)
            }
            else -> ToastUtils.showShort("反馈提交失败，请稍后重试")
        }
    }
}
