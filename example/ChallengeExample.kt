// Example, not a test: sends to the back end stand-in in stubs/ and prints each result.
// Run it with: mvn -B -q test -Dtest=ChallengeExample
package example

import net.jalvovia.UrlHttpFactory
import net.jalvovia.challenge.ChallengeClient
import net.jalvovia.challenge.awaitResult
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.BackEndStub

/**
 * Robolectric is needed because awaitResult idles the Android main looper, where the client's
 * callbacks are delivered.
 */
@RunWith(RobolectricTestRunner::class)
class ChallengeExample {

    @Test
    fun run() {
        // use closes the loopback server when the block ends, even if a send throws.
        BackEndStub().use { backEnd ->
            val client = ChallengeClient(UrlHttpFactory())
            val headers = mapOf("X-Caller" to "example")
            val host = backEnd.host
            // Each call blocks until its callback fires or 10 seconds pass, so the four exchanges
            // run one after another.
            show("INIT", awaitResult { client.sendInit(host, headers, "api", 1, "device=phone", it) })
            show("CHALLENGE_REQUEST", awaitResult { client.sendChallengeRequest(host, headers, "api", 1, "auth", it) })
            show("FINAL", awaitResult { client.sendFinalChallengeResponse(host, headers, "api", 1, "final", it) })
            // Empty data makes BackEndStub answer 400, so this line prints a failure carrying the
            // refusal text.
            show("INIT with an empty body", awaitResult { client.sendInit(host, headers, "api", 1, "", it) })
        }
    }

    private fun show(name: String, result: Result<ChallengeClient.Response>) {
        // fold prints the response data on success, or the exception's message on failure.
        println(name + " -> " + result.fold({ "success: " + it.data }, { "failure: " + it.message }))
    }
}
