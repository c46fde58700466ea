/*
 * Lists message types; C_RES appears as the messageType field's value.
 */
package sdk

enum class MsgType {
    C_RES
}
