/*
 * Carries two nullable transaction ids used when adding challenge fields.
 */
package net.params

class ChallengeParameters(val acsTransId: String?, val threeDsServerTransId: String?)
