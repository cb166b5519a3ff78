/*
 * Declares the reporting calls shared by the CrashReporter front object and
 * CrashReporter_implementation.
 */
package Analytics

import java.io.File

interface CrashReporterInt {
    fun sendDefaultErrorReport(e: Throwable, vararg logs: String)
    fun sendOpenFileErrorReport(file: File, e: Throwable);
    fun sendDefaultErrorReport(message: String, vararg logs: String)
    fun log(message: String)
}
