package net.jalvovia

class ThreeDsRequest constructor(val params: MutableMap<String, String> = mutableMapOf())
