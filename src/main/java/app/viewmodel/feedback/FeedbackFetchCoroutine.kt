package app.viewmodel.feedback

import com.dormevo.camera.cute.interest.bean.MQCommonResultData
import com.dormevo.camera.cute.interest.bean.MQFeedback
import com.dormevo.camera.cute.interest.model.FeedbackViewModel

import u7c72u8836u9c45u77e1.u7ac8u77e1u8836u9b1au9c45.u7ac8u77e1u8836u9b1au9c45
import u7c72u8836u9c45u77e1.u7cf4u7c72u8c9cu9c45u9c45u7ac8u8836.龘貜籲鷙矡籲籲

import u9b1au98b1.u8836u9c45u9f15.u7c3eu7c72u8c9cu9f15u7675

class FeedbackFetchCoroutine{
    // Loads the feedback off the main thread and publishes it when the request succeeded.
    suspend fun run(model: FeedbackViewModel, beanWm: MQFeedback) {
        val mapData = 龘貜籲鷙矡籲籲(u7c3eu7c72u8c9cu9f15u7675.鬚鬚鷙貜籲) {
            model.feedbackRepository.getFeedback(beanWm)
        }
        // Only a Success result is published; any other result leaves feedbackResult as it was.
        // The cast to Any? lets the payload pass through whatever its type.
        when (mapData) {
            is MQCommonResultData.Success -> {
                (model.feedbackResult as u7ac8u77e1u8836u9b1au9c45<Any?>).鼕蠶鱅爩鬚蠶鬚(mapData.data)
            }
        }
    }
}
