package net.params

class ChallengeParameters constructor(val acsTransId: String?, val threeDsServerTransId: String?)
