package com.zalnerex.service.control

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The background thread that the real-time control checks run on.
 */
internal fun createExecutorService(): ExecutorService = Executors.newSingleThreadExecutor()
