package net.jalvovia.challenge

object Logger {

    val output = Output()

    class Output {
        // one line per call
        fun print(message: String?) {
            println(message)
        }
    }
}
