/*
 * Forwards every reporting call to whichever CrashReporterInt is stored in reporter, and silently
 * drops the call while reporter is null, so callers can report without checking setup first.
 */
package Analytics

import java.io.File

object CrashReporter : CrashReporterInt{
    /**
     * Must be assigned before any report is kept; JvmField exposes it to Java as a plain static
     * field.
     */
    @JvmField var reporter:CrashReporterInt? = null
    override fun sendDefaultErrorReport(e: Throwable, vararg logs: String) {
        if(reporter != null) {
            reporter!!.sendDefaultErrorReport(e, *logs)
        }
    }

    override fun sendOpenFileErrorReport(file: File, e: Throwable) {
        if(reporter != null) {
            reporter!!.sendOpenFileErrorReport(file, e)
        }
    }

    override fun sendDefaultErrorReport(message: String, vararg logs: String) {
        if(reporter != null) {
            reporter!!.sendDefaultErrorReport(message, *logs)
        }
    }

    override fun log(message: String) {
        if(reporter != null) {
            reporter!!.log(message)
        }
    }
}
