/*
 * Checks that addChallengeFields writes the two ids, the message type and the version into a
 * ThreeDsRequest's params.
 */
package net.jalvovia.challenge

import net.jalvovia.ThreeDsRequest
import net.params.ChallengeParameters
import org.junit.Assert.assertEquals
import org.junit.Test

class ChallengeFieldsTest {

    @Test
    fun setsChallengeFieldsAndNullIdsKeepExistingValues() {
        val request = ThreeDsRequest()
        ChallengeClient.addChallengeFields(request, ChallengeParameters("acs-1", "server-1"), "2.1.0")
        val expected = mapOf(
            "acsTransID" to "acs-1",
            "threeDSServerTransID" to "server-1",
            "messageType" to "C_RES",
            "messageVersion" to "2.1.0"
        )
        assertEquals(expected, request.params)

        // With both ids null, acsTransID and threeDSServerTransID keep "acs-1" and "server-1", and
        // only messageVersion changes to "2.2.0".
        ChallengeClient.addChallengeFields(request, ChallengeParameters(null, null), "2.2.0")
        assertEquals(expected + ("messageVersion" to "2.2.0"), request.params)
    }
}
