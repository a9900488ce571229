package app.viewmodel.feedback

import com.dormevo.camera.cute.interest.bean.MQCommonResultData
import com.dormevo.camera.cute.interest.bean.MQUpdateRequest
import com.dormevo.camera.cute.interest.model.MainViewModel
import com.dormevo.camera.cute.interest.util.ToastUtils

import u7c72u8836u9c45u77e1.u7cf4u7c72u8c9cu9c45u9c45u7ac8u8836.龘貜籲鷙矡籲籲

import u9b1au98b1.u8836u9c45u9f15.u7c3eu7c72u8c9cu9f15u7675

/**
 * Suspends until the repository call finishes, so call it from a coroutine; updateInfo changes
 * only on Success.
 */
suspend fun MainViewModel.getMainUpdate(body: MQUpdateRequest) {
    // fetch the update info on the dispatcher, then publish it or report that nothing is newer
    val resoure = 龘貜籲鷙矡籲籲(u7c3eu7c72u8c9cu9f15u7675.鬚鬚鷙貜籲) { maRepository.getUpdate(body) }
    // Any non-Success result, failures included, lands in the else branch, so errors show the same
    // toast as having no update.
    when (resoure) {
        is MQCommonResultData.Success -> updateInfo.鼕蠶鱅爩鬚蠶鬚(resoure.data)
        else -> ToastUtils.showShort("您已是最新版本")
    }
}
