/*
 * Sends error reports to Firebase Crashlytics. Every entry point writes its extra text as
 * Crashlytics log lines and ends in log(Throwable), which records the exception, raises the
 * GartaBex error count and writes to logcat. The open-file path adds the file's contents to the
 * log. The message path builds a RuntimeException whose stack trace begins at the caller.
 */
package Analytics

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import gartaBex.GartaBex

import java.io.File
import java.io.FileInputStream

class CrashReporter_implementation : CrashReporterInt {
    override fun sendDefaultErrorReport(e: Throwable, vararg logs: String) {
        if(logs.isNotEmpty()){
            for(x in logs){
                this.log(x)
            }
        }
        this.log(e)
    }

    override fun sendOpenFileErrorReport(file: File, e: Throwable) {
        this.log("sendOpenFileErrorReport:"+file.name)
        try {
            val sb = StringBuilder()
            sb.append("file:")
            val stream = FileInputStream(file)
            // Reads chunk by chunk until read returns 0 or -1, so the whole file ends up in one
            // log line.
            val myArray: ByteArray = ByteArray(1028)


            var amountReded = stream.read(myArray)
            while (amountReded > 0) {

                sb.append(String(myArray, 0, amountReded))
                amountReded =  stream.read(myArray)
            }
            this.log(sb.toString())
            this.log(e)
        }catch (readError: Throwable){
            this.log("failed to read file: $readError")
            this.log("location:"+file.path)
            this.log(e)
        }

    }

    override fun sendDefaultErrorReport(message: String, vararg logs: String) {
        if(logs.isNotEmpty()){
            for(i in logs.indices){
                log(logs[i])
                // Each log is also stored as a custom key, errorLog[0], errorLog[1] and so on, so
                // it shows up as a field on the report.
                FirebaseCrashlytics.getInstance().setCustomKey("errorLog[$i]", logs[i])
            }
        }
        val errorReport: RuntimeException = RuntimeException(message)
        val list = mutableListOf<StackTraceElement>()
        list.addAll(errorReport.stackTrace.toList())
        // drop the reporter's own frames so the report points at the caller
        while(list.size > 0 && (
                (list.first().className == CrashReporter_implementation::class.java.name)
                        || (list.first().className == CrashReporter::class.java.name))){
            list.removeAt(0)
        }
        errorReport.stackTrace = list.toTypedArray()
        this.log(errorReport)
    }
    override fun log(message: String) {
        FirebaseCrashlytics.getInstance().log(message)
    }
    fun log(e: Throwable){
        this.log("page number:${0}")
        this.log("page start note:${0}")
        FirebaseCrashlytics.getInstance().recordException(e)

        // The count changes only when GartaBex.implementation is set.
        GartaBex.implementation?.changeErrorCount(GartaBex.error_count + 1)
        Log.e("error thrown", "error thrown")
    }
}
