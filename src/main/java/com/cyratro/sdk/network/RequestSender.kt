package com.cyratro.sdk.network

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import org.json.JSONStringer
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Sends the ad requests and the tracking calls, in order, on one worker thread. The ad server's
 * address is the system property cyratro.server.url.
 */
class RequestSender private constructor() {
    private val executor = Executors.newSingleThreadExecutor()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Posts the request's JSON; the handler hears the parsed answer, or onFailure on an HTTP error,
     * an unreadable answer or an exception from onSuccess.
     */
    fun enqueuePost(request: BaseRequest, responseHandler: BaseResponseHandler) {
        val body = try {
            JSONStringer().also { request.toJson(it) }.toString()
        } catch (e: Exception) {
            handler.post { responseHandler.onFailure() }
            return
        }
        executor.execute {
            val result = try {
                JSONObject(post(body))
            } catch (e: Exception) {
                null
            }
            handler.post {
                try {
                    if (result == null) responseHandler.onFailure() else responseHandler.onSuccess(result)
                } catch (e: Exception) {
                    responseHandler.onFailure()
                }
            }
        }
    }

    /**
     * Calls each tracking url.
     */
    fun request(urls: Array<String>) {
        executor.execute {
            for (url in urls) {
                get(url)
            }
        }
    }

    fun requestAll(urls: List<String>) {
        request(urls.toTypedArray())
    }

    /**
     * Sends the one url.
     */
    fun request(url: String) {
        request(arrayOf(url))
    }

    private fun post(body: String): String {
        val connection = open(System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL))
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IllegalStateException("HTTP " + connection.responseCode)
            }
            return connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    private fun get(url: String) {
        try {
            val connection = open(url)
            try {
                connection.responseCode
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            // A tracking url that can't be reached is dropped.
        }
    }

    private fun open(url: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = TIMEOUT_MILLIS
            readTimeout = TIMEOUT_MILLIS
        }

    companion object {
        const val SERVER_URL_PROPERTY = "cyratro.server.url"
        private const val DEFAULT_SERVER_URL = "http://127.0.0.1:8080/"
        private const val TIMEOUT_MILLIS = 10000
        private val instance = RequestSender()

        @JvmStatic
        fun getInstance(): RequestSender = instance
    }
}
