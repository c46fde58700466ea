/*
 * Sends form-encoded POST requests that carry an action and a data field, and hands the outcome to
 * a Callback on the Android main thread. sendInit, sendChallengeRequest and
 * sendFinalChallengeResponse each build a two-entry map and pass it to a sender from
 * newRequestSender. That sender runs the whole exchange on a new thread: it connects, sets headers
 * and timeouts, writes the body, then reads either the response or the error body.
 * addChallengeFields separately fills a ThreeDsRequest's params with transaction IDs and message
 * fields.
 */
package net.jalvovia.challenge

import android.os.Handler
import android.os.Looper
import sdk.MsgType
import sdk.model.Action
import net.params.ChallengeParameters
import net.jalvovia.HttpFactory
import net.jalvovia.ThreeDsRequest
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

class ChallengeClient(private val httpFactory: HttpFactory) {

    private fun newRequestSender(
        host: String,
        headers: Map<String, String>,
        timeout: Long
    ): (String, Map<String, String>, Callback<Response>) -> Unit {
        // the timeout is given in minutes
        val timeoutMillis: Int = TimeUnit.MILLISECONDS.convert(timeout, TimeUnit.MINUTES).toInt()

        // Each call of the returned function starts its own thread, so several requests can run at
        // once, all sharing the captured host, headers and timeout.
        return { apiUri, fields, callback ->
            Thread {
                try {
                    val connection = httpFactory.create(URL(ApiUrl.build(host, apiUri)))
                    connection.setHeaders(headers)
                    connection.setConnectTimeout(timeoutMillis)
                    connection.setReadTimeout(timeoutMillis)
                    val paramsString = toQueryString(fields).apply {
                        Logger.output.print(this)
                    }
                    connection.write(paramsString.toByteArray())

                    // Only status 200 counts as success, so any other code, including 201 or 204,
                    // takes the error path.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // A null body becomes an empty string, so Response always holds non-null
                        // data.
                        val data = connection.read() ?: ""
                        Logger.output.print(data)
                        callback.deliver(
                            Response(
                                connection.getHeaders(),
                                data
                            )
                        )
                    } else {
                        val errorBody = connection.readErrorStream()
                        Logger.output.print(errorBody)
                        // When the server sent no error body, the Throwable's message is null.
                        callback.deliverError(Throwable(errorBody))
                    }
                } catch (e: IOException) {
                    callback.deliverError(e)
                }
            }.start()
        }
    }

    data class Response(val headers: Map<String, String>, val data: String)

    // builds a URL-encoded form body: key=value pairs joined by '&'
    private fun toQueryString(params: Map<String, String>): String {
        val queryString = StringBuilder()
        var first = true

        /**
         * For {action=X, data=a b&c} this yields action=X&data=a+b%26c. Pair order follows the
         * map's iteration, which is unspecified for the HashMap the send methods build, and an
         * empty map gives an empty string.
         */
        for ((key, value) in params) {
            if (first) {
                first = false
            } else {
                queryString.append("&")
            }

            queryString
                .append(URLEncoder.encode(key, "UTF-8"))
                .append("=")
                .append(URLEncoder.encode(value, "UTF-8"))
        }
        return queryString.toString()
    }

    abstract class Callback<T> {

        /**
         * Bound to the main looper at construction, so a Callback may be created on any thread and
         * onResult still runs on the main thread.
         */
        private val handler = Handler(Looper.getMainLooper())

        abstract fun onResult(result: Result<T>)

        /**
         * Each request path calls deliver or deliverError at most once.
         */
        fun deliver(result: T) {
            handler.post {
                onResult(Result.success(result))
            }
        }

        fun deliverError(exception: Throwable) {
            handler.post {
                onResult(
                    Result.failure(
                        exception
                    )
                )
            }
        }
    }

    companion object {

        /**
         * A null ID is skipped rather than written, which leaves any earlier value in params.
         * messageType and messageVersion always overwrite existing entries.
         */
        fun addChallengeFields(
            threeDSRequest: ThreeDsRequest,
            challengeParameters: ChallengeParameters,
            messageVersion: String
        ) {
            val acsTransId = challengeParameters.acsTransId
            if (acsTransId != null) {
                threeDSRequest.params["acsTransID"] = acsTransId
            }
            val threeDsServerTransId = challengeParameters.threeDsServerTransId
            if (threeDsServerTransId != null) {
                threeDSRequest.params["threeDSServerTransID"] = threeDsServerTransId
            }
            threeDSRequest.params["messageType"] = MsgType.C_RES.toString()
            threeDSRequest.params["messageVersion"] = messageVersion
        }
    }

    /**
     * Returns at once, and the outcome reaches callback later on the main thread.
     */
    fun sendChallengeRequest(
        host: String,
        headers: Map<String, String>,
        uri: String,
        timeout: Long,
        authRequestParameters: String,
        callback: Callback<Response>
    ) {
        val params = hashMapOf<String, String>()
        params["action"] = Action.CHALLENGE_REQUEST.toString()
        params["data"] = authRequestParameters
        newRequestSender(host, headers, timeout)(uri, params, callback)
    }

    fun sendFinalChallengeResponse(
        host: String,
        headers: Map<String, String>,
        uri: String,
        timeout: Long,
        data: String,
        callback: Callback<Response>
    ) {
        val params = hashMapOf<String, String>()
        params["action"] = Action.APP_FINAL_CHALLENGE_RESPONSE.toString()
        params["data"] = data
        newRequestSender(host, headers, timeout)(uri, params, callback)
    }

    fun sendInit(
        host: String,
        headers: Map<String, String>,
        uri: String,
        timeout: Long,
        body: String,
        callback: Callback<Response>
    ) {
        val params = hashMapOf<String, String>()
        params["action"] = Action.INIT.toString()
        params["data"] = body
        newRequestSender(host, headers, timeout)(uri, params, callback)
    }
}
