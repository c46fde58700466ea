package net.jalvovia.challenge

object ApiUrl {

    // host and uri joined by exactly one '/'
    fun build(host: String, apiUri: String): String {
        return host.trimEnd('/') + "/" + apiUri.trimStart('/')
    }
}
