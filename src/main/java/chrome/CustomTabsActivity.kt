/*
 * Opens a link in a Chrome Custom Tab only after a background check that the URL answers.
 * openInCustomTab builds the tab intent and starts the AsyncTask. doInBackground makes a GET
 * request through SongHosts, logs an internetRequest analytics event with its outcome, and returns
 * true once any response code arrives. onPostExecute then runs on the main thread. It launches the
 * tab, or sends the user to the Chrome store page if nothing can show the tab. If the check
 * failed, it starts the backup intent.
 */
package chrome

import Analytics.CrashReporter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.AsyncTask
import android.util.TypedValue

import androidx.browser.customtabs.CustomTabsIntent

import com.talretec.R

import gartaBex.GartaBex

import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException

/**
 * Instances are made only through openInCustomTab. Each one holds both intents and the URL for use
 * once the check finishes.
 */
class CustomTabsActivity private constructor(private val primary: CustomTabsIntent, private val backup: Intent, val context: Context, private val url:Uri):AsyncTask<Uri, Any?, Any?>() {
    companion object {
        @JvmStatic
        fun openInCustomTab(context:Context, url: Uri, backup:Intent) {
            val customTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder().build()

            customTabsIntent.intent.run {
                if (url.authority.equals("authorsite.example")) {
                    val theme: Resources.Theme = context.getTheme()
                    theme.resolveAttribute(R.attr.colorPrimary, TypedValue(), true)
                }
                putExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, CustomTabsIntent.SHOW_PAGE_TITLE)
            }
            CustomTabsActivity(customTabsIntent, backup, context, url).execute(url)
        }
    }

    override fun onPostExecute(result: Any?) {
        // doInBackground returns a Boolean on every path, so this cast matches what it produces.
        if((result as Boolean)) {
            try{
                primary.launchUrl(context, url)
            }catch (e:ActivityNotFoundException){
                arrayOf<String>().let {
                    CrashReporter.sendDefaultErrorReport(e, *it)
                }
                Intent(Intent.ACTION_VIEW).let {
                    it.data = Uri.parse("https://play.google.com/store/apps/details?id=com.android.chrome")
                    context.startActivity(it)
                }
            }
        }else{
            context.startActivity(backup)
        }
    }

    override fun doInBackground(vararg args: Uri): Any? {
        val resultCode = try {
            val url = URL(args[0].toString())
            val urlConnection = SongHosts.open(url) as HttpURLConnection
            // Reads may take 30 seconds, but connecting gives up after 3. An unreachable server
            // therefore ends in the Exception branch, and the backup intent opens soon.
            urlConnection.readTimeout = 30 * 1000 // half a minute
            urlConnection.connectTimeout = 3000
            urlConnection.requestMethod = "GET"
            urlConnection.doInput = true
            //Connect
            val start = System.currentTimeMillis()
            urlConnection.connect()
            val resultCode = urlConnection.responseCode
            urlConnection.disconnect()
            arrayOf("url", "Connectivity", "error", "timing").let {eventNames->
                arrayOf(args[0].toString(), "true", "none", "${System.currentTimeMillis()-start}").let {eventValues ->
                    GartaBex.implementation?.LogAnalyticsEvent("internetRequest", eventNames, eventValues)
                }
            }

            // Any status counts as reachable, even 404 or 500, because responseCode is -1 only
            // when no valid HTTP response was read.
            resultCode > -1
        }catch (e: UnknownHostException){
            arrayOf("url", "Connectivity", "error").let {eventNames->
                arrayOf(args[0].toString(), "false", "userOffline").let {eventValues ->
                    GartaBex.implementation?.LogAnalyticsEvent("internetRequest", eventNames, eventValues)
                }
            }
            false
        }
        catch (e:Exception){
            arrayOf("url", "Connectivity", "error").let {eventNames->
                arrayOf(args[0].toString(), "false", "serveroffline").let {eventValues ->
                    GartaBex.implementation?.LogAnalyticsEvent("internetRequest", eventNames, eventValues)
                }
            }


            arrayOf("loading url:${args[0]}").let {
                CrashReporter.sendDefaultErrorReport(e, *it)
            }
            false
        }

        return resultCode
    }
}
