/*
 * Requests update information from the DataSource with an MQUpdateRequest and returns it as an
 * MQCommonResultData of QMUpdateBean.
 */
package app.viewmodel.feedback.repository

import com.dormevo.camera.cute.interest.model.repository.datasource.DataSource
import com.dormevo.camera.cute.interest.bean.MQCommonResultData
import com.dormevo.camera.cute.interest.bean.MQUpdateRequest
import com.dormevo.camera.cute.interest.bean.QMUpdateBean
import com.dormevo.camera.cute.interest.util.safeApiCall

class MaRepository(private val mainDatasource: DataSource) {

    /**
     * The data-source call is passed as a lambda, so it runs only when safeApiCall invokes it.
     */
    suspend fun getUpdate(request: MQUpdateRequest): MQCommonResultData<QMUpdateBean> = safeApiCall(
        call = { mainDatasource.requestUpdate(request) },
    )
}
