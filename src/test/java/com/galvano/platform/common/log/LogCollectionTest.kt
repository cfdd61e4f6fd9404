/*
 * Checks JoypleLogManager. Error and crash logs are posted to the server's log endpoint, logs that
 * fail to send are kept in mLogRepository and resent on the next startWithLogLevel, and
 * JoypleLogger keeps the log level it was set to. Sending runs off the test thread, so the tests
 * poll in real time with waitFor.
 */
package com.galvano.platform.common.log

import com.galvano.platform.SdkHost
import com.galvano.platform.common.log.collection.JoypleLogManager
import com.galvano.platform.common.log.collection.LogInfo
import com.galvano.platform.stub.PlatformServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class LogCollectionTest {
    private lateinit var server: PlatformServer
    private val manager get() = JoypleLogManager.instance

    @Before
    fun setUp() {
        server = PlatformServer(SdkHost.CLIENT_SECRET)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Polls every 50 ms and fails the test once 20 s have passed.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    /**
     * Reads the stored logs through the repository's callback, bridged into a blocking await.
     */
    private fun kept(): List<LogInfo> = SdkHost.await<List<LogInfo>> { cb -> manager.mLogRepository.getLogInfos { result -> cb.onResult(result) } }.content!!

    /**
     * Returns the bodies of posted logs whose header matches, such as "error/joyple".
     */
    private fun sent(header: String) = server.logs.filter { it.getString("header") == header }.map { it.getJSONObject("body") }

    @Test
    fun theLogLevelIsKeptByTheNativeLogger() {
        val context = SdkHost.activity()
        JoypleLogger.setLogLevel(context, LogLevel.RELEASE)
        assertEquals(LogLevel.RELEASE, JoypleLogger.getLogLevel())
        JoypleLogger.setLogLevel(context, LogLevel.DEBUG)
        assertEquals(LogLevel.DEBUG, JoypleLogger.getLogLevel())
    }

    @Test
    fun errorLogsReachTheLogServerAndFailedOnesAreResent() {
        SdkHost.initialize(SdkHost.activity(), server)
        // Only the -3600 log reaches the server, since single() finds one body under
        // "error/joyple".
        manager.sendErrorLog(LogInfo.LogSubType.JOYPLE, 13070, -3422, "ignored")
        manager.sendErrorLog(LogInfo.LogSubType.JOYPLE, 13010, -3600, "no billing user")
        waitFor { server.logs.isNotEmpty() }
        val first = sent("error/joyple").single()
        assertEquals(-3600, first.getInt("error_code"))
        assertEquals(SdkHost.GAME_CODE, first.getString("game_code"))

        // With the log service down, the error is kept in the repository instead of being dropped.
        server.logServiceUp = false
        manager.sendErrorLog(LogInfo.LogSubType.SYSTEM, 13020, -100, "sent while the log server is down")
        waitFor { kept().size == 1 }
        server.logServiceUp = true
        // Waits for the running send to finish before restarting, so startWithLogLevel begins a
        // new run that resends the kept log and empties the store.
        waitFor { !manager.mIsWorking }
        manager.startWithLogLevel(LogLevel.RELEASE.value)
        waitFor { sent("error/system").isNotEmpty() && kept().isEmpty() }
        assertEquals(13020, sent("error/system").single().getInt("log_code"))
    }

    @Test
    fun anUncaughtCrashIsKeptAndSentOnTheNextStart() {
        val original = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = mutableListOf<Any?>()
        // the runtime's own handler, from outside the SDK's package
        Thread.setDefaultUncaughtExceptionHandler(Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(Thread.UncaughtExceptionHandler::class.java)) { _, _, args -> handedOn += args[1]; null } as Thread.UncaughtExceptionHandler)
        try {
            // initialize installs the SDK's crash handler over the proxy handler, and the SDK's
            // handler must pass each crash on to it.
            SdkHost.initialize(SdkHost.activity(), server)
            val crash = IllegalStateException("crashed in the game")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            // The same exception object reaches the earlier handler.
            assertEquals(listOf<Any?>(crash), handedOn)

            // The crash was kept, and the next start sends it under "crash/joyple".
            waitFor { !manager.mIsWorking }
            manager.startWithLogLevel(LogLevel.RELEASE.value)
            waitFor { sent("crash/joyple").isNotEmpty() }
            assertTrue(sent("crash/joyple").single().getString("message").contains("crashed in the game"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }
}
