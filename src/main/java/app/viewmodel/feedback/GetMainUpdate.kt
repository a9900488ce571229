package app.viewmodel.feedback

import com.dormevo.camera.cute.interest.bean.MQCommonResultData
import com.dormevo.camera.cute.interest.bean.MQUpdateRequest
import com.dormevo.camera.cute.interest.model.MainViewModel
import com.dormevo.camera.cute.interest.util.ToastUtils

import kotlinx.coroutines.withContext

import kotlinx.coroutines.Dispatchers

/**
 * Suspends until the repository call finishes, so call it from a coroutine; updateInfo changes
 * only on Success.
 */
suspend fun MainViewModel.getMainUpdate(body: MQUpdateRequest) {
    // fetch the update info on the dispatcher, then publish it or report that nothing is newer
    val resource = withContext(Dispatchers.IO) { maRepository.getUpdate(body) }
    // Any non-Success result, failures included, lands in the else branch, so errors show the same
    // toast as having no update.
    when (resource) {
        is MQCommonResultData.Success -> updateInfo.setValue(resource.data)
        else -> ToastUtils.showShort("您已是最新版本")
    }
}
