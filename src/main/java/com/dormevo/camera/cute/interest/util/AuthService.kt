/*
 * Posts a client-credentials form with OkHttp and stores the returned token in MmkvUtil, so other
 * code can read it back under the same key without calling again.
 */
package com.dormevo.camera.cute.interest.util

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.api.RetrofitClient
import com.dormevo.camera.cute.interest.app.MQMyApplication
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Gets the image service's access token for the app's client id / secret.
 */
object AuthService {

    /**
     * Blocks on the network, so call it off the main thread. The token is kept under
     * "access_token" and returned; null when the service refused or could not be reached.
     */
    fun getAuth(): String? {
        val app = MQMyApplication.getMyApp()
        val body = FormBody.Builder()
            .add("grant_type", "client_credentials")
            .add("client_id", app.getString(R.string.image_api_key))
            .add("client_secret", app.getString(R.string.image_api_secret))
            .build()
        val request = Request.Builder()
            .url(RetrofitClient.baseUrl(3) + "oauth/2.0/token")
            .post(body)
            .build()
        return try {
            // A new client per call; use closes the response on every path, including the early
            // null return.
            OkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // This return leaves getAuth itself with null and keeps any token stored
                    // earlier.
                    return null
                }
                // A body without access_token makes getString throw, and the catch below turns
                // that into null without storing anything.
                val token = JSONObject(response.body()!!.string()).getString("access_token")
                // Stored before returning, so readers of "access_token" see it as soon as getAuth
                // returns.
                MmkvUtil.set("access_token", token)
                token
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
