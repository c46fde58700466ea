package net.jalvovia.challenge

import android.os.Looper
import org.robolectric.Shadows.shadowOf

// Makes one send and idles the main looper, where the callback runs, until the result arrives.
fun awaitResult(send: (ChallengeClient.Callback<ChallengeClient.Response>) -> Unit): Result<ChallengeClient.Response> {
    var received: Result<ChallengeClient.Response>? = null
    send(object : ChallengeClient.Callback<ChallengeClient.Response>() {
        override fun onResult(result: Result<ChallengeClient.Response>) {
            received = result
        }
    })
    val deadline = System.currentTimeMillis() + 10_000
    while (received == null && System.currentTimeMillis() < deadline) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    return received ?: throw AssertionError("no result within 10 s")
}
