/*
 * Builds one Retrofit MQApiService per instance. The base address is chosen by client type and
 * read from system properties when the instance is constructed.
 */
package com.dormevo.camera.cute.interest.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * type 2 talks to the app's backend, type 3 to the image service.
 */
class RetrofitClient(type: Int) {

    companion object {
        /**
         * Base address for a client type, read from the system properties mq.api.url (backend)
         * and mq.image.url (image service).
         */
        fun baseUrl(type: Int): String {
            // Any type other than 3, including 2, gets the backend address.
            return if (type == 3) {
                // The default applies only when the property is unset. Retrofit needs the base
                // address to end in "/".
                System.getProperty("mq.image.url", "http://127.0.0.1:8080/")
            } else {
                System.getProperty("mq.api.url", "http://127.0.0.1:8080/")
            }
        }
    }

    /**
     * The address is fixed when the client is built, so a property changed later only affects
     * clients created after the change.
     */
    val service: MQApiService = Retrofit.Builder()
        .baseUrl(baseUrl(type))
        .client(
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(MQApiService::class.java)
}
