/*
 * Names the three actions; BackEndStub refuses any action not named here.
 */
package sdk.model

enum class Action {
    INIT,
    CHALLENGE_REQUEST,
    APP_FINAL_CHALLENGE_RESPONSE
}
