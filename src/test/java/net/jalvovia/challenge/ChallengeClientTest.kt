/*
 * Checks that each ChallengeClient send reaches a loopback BackEndStub and that its answer or
 * error comes back through the callback. The stub echoes "<action>:<data>" on success. It returns
 * 400 with a refusal text for empty data. awaitResult turns each asynchronous send into a Result.
 */
package net.jalvovia.challenge

import net.jalvovia.UrlHttpFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.BackEndStub
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ChallengeClientTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own server on a fresh port,
     * which stopBackEnd closes.
     */
    private val backEnd = BackEndStub()
    private val client = ChallengeClient(UrlHttpFactory())
    private val headers = mapOf("X-Caller" to "test")

    @After
    fun stopBackEnd() {
        backEnd.close()
    }

    @Test
    fun sendInitDeliversTheBackEndsAnswer() {
        // The data holds a space, '&' and '=', yet comes back whole, so the body must reach the
        // stub's split-and-decode in encoded form.
        val result = awaitResult { client.sendInit(backEnd.host, headers, "api", 1, "a b&c=d", it) }
        assertEquals("INIT:a b&c=d", result.getOrThrow().data)
        // "INIT:a b&c=d" is 5 + 7 = 12 ASCII bytes, the length the stub sends.
        assertEquals("12", result.getOrThrow().headers["Content-length"])
    }

    @Test
    fun sendChallengeRequestDeliversTheBackEndsAnswer() {
        val result = awaitResult { client.sendChallengeRequest(backEnd.host, headers, "api", 1, "auth", it) }
        assertEquals("CHALLENGE_REQUEST:auth", result.getOrThrow().data)
    }

    @Test
    fun sendFinalChallengeResponseDeliversTheBackEndsAnswer() {
        val result = awaitResult { client.sendFinalChallengeResponse(backEnd.host, headers, "api", 1, "final", it) }
        assertEquals("APP_FINAL_CHALLENGE_RESPONSE:final", result.getOrThrow().data)
    }

    @Test
    fun errorsReachTheCallbackAsFailures() {
        val refused = awaitResult { client.sendInit(backEnd.host, headers, "api", 1, "", it) }
        // The 400 response's body text is expected as the failure's message.
        assertEquals("refused: unknown action or empty data", refused.exceptionOrNull()?.message)

        // A host with no scheme cannot form a URL, so the failure must be an IOException.
        val malformed = awaitResult { client.sendInit("no url", headers, "api", 1, "body", it) }
        assertTrue(malformed.exceptionOrNull() is IOException)
    }
}
