package com.dormevo.camera.cute.interest.api

import com.dormevo.camera.cute.interest.bean.MQAgreementConfig
import com.dormevo.camera.cute.interest.bean.MQBaseResponse
import com.dormevo.camera.cute.interest.bean.MQComicBean
import com.dormevo.camera.cute.interest.bean.MQFeedback
import com.dormevo.camera.cute.interest.bean.MQUpdateRequest
import com.dormevo.camera.cute.interest.bean.QMUpdateBean
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Calls of the app's backend (RetrofitClient type 2) and of the image service (type 3).
 */
interface MQApiService {

    //协议列表
    @GET("api/protocol/list")
    suspend fun getAgreementConfig(): MQBaseResponse<List<MQAgreementConfig?>?>

    //意见反馈
    @POST("api/feedback/add")
    suspend fun getFeedResult(@Body feedback: MQFeedback): MQBaseResponse<String>

    //版本更新配置
    @POST("api/config/update")
    suspend fun getUpdate(@Body request: MQUpdateRequest): MQBaseResponse<QMUpdateBean>

    //图像对比度增强
    @FormUrlEncoded
    @POST("image/contrast_enhance")
    suspend fun getContrastEnhance(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): MQComicBean

    //风格转换
    @FormUrlEncoded
    @POST("image/style_trans")
    suspend fun getStyleTrans(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): MQComicBean

    //去雾
    @FormUrlEncoded
    @POST("image/dehaze")
    suspend fun getDehaze(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): MQComicBean

    //图像处理 TXLSHF
    @FormUrlEncoded
    @POST("image/txlshf")
    suspend fun getTXLSHF(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): MQComicBean

    //图像处理 TXWSFD
    @FormUrlEncoded
    @POST("image/txwsfd")
    suspend fun getTXWSFD(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): MQComicBean

    //黑白图像上色
    @FormUrlEncoded
    @POST("image/colourize")
    suspend fun getColourize(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): MQComicBean

    //人像动漫化
    @FormUrlEncoded
    @POST("image/selfie_anime")
    suspend fun getSelfieAnime(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): MQComicBean
}
