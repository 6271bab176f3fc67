package com.example.partsproclient

import org.junit.rules.ExternalResource
import java.util.Collections
import kotlin.concurrent.thread

/**
 * Runs stubs/order_server.py on a free loopback port for one test and keeps the lines it prints,
 * one for each request it handled.
 */
class OrderServer : ExternalResource() {
    private lateinit var process: Process
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    lateinit var address: String

    override fun before() {
        process = ProcessBuilder("python3", "stubs/order_server.py", "--port", "0").redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader()
        address = output.readLine().substringAfter("serving on ")
        thread(isDaemon = true) { output.forEachLine { requests += it } }
    }

    override fun after() {
        process.destroy()
    }
}
