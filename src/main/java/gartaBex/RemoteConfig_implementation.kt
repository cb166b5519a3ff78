/*
 * Loads remote configuration values into the RemoteConfig fields and caches them in the
 * "RemoteConfig" shared preferences, so the last fetched values survive restarts. Construction
 * stores the context and runs setUp, which restores the cached values, registers them as Firebase
 * defaults and starts a fetch with this object as the listener. When the fetch succeeds, a
 * fetchAndActivate follows; once it succeeds, each value is copied into RemoteConfig and the
 * preferences, and the context is released. When the fetch fails nothing changes, so the cached or
 * built-in values stay in effect.
 */
package gartaBex

import Analytics.CrashReporter

import android.content.Context

import androidx.transition.R

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfig_implementation(context: Context, id: R.id?) : OnSuccessListener<Any?>, OnFailureListener {

    override fun onSuccess(result: Any?) {
        val newGC = result as Void?
            // The values are read once activation has finished, so the fetched ones are applied.
            remoteConfig!!.fetchAndActivate().addOnSuccessListener {
            val sharedPref =
                context!!.getSharedPreferences("RemoteConfig", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            RemoteConfig.time_between_ads = remoteConfig!!.getLong("time_between_ads")
            editor.putLong("time_between_ads", RemoteConfig.time_between_ads)
            editor.apply()
            RemoteConfig.exportSKU = remoteConfig!!.getString("exportSKU")
            editor.putString("exportSKU", RemoteConfig.exportSKU)
            editor.apply()

            RemoteConfig.default_audio = remoteConfig!!.getBoolean("default_audio")
            editor.putBoolean("default_audio", RemoteConfig.default_audio)
            editor.apply()

            RemoteConfig.useOpenPreview = remoteConfig!!.getBoolean("useOpenPreview")
            editor.putBoolean("useOpenPreview", RemoteConfig.useOpenPreview)
            editor.apply()

		RemoteConfig.use_new_layout = remoteConfig!!.getBoolean("use_new_layout")
		editor.putBoolean("use_new_layout", RemoteConfig.use_new_layout)
		editor.apply()

		// From here on context is null, so a further setUp call would throw at its context!! read.
		context = null
            }
    }

    override fun onFailure(e: Exception) {
    }

    companion object {
        var self: RemoteConfig_implementation? = null
    }

    fun setUp() {
		CrashReporter.reporter?.sendDefaultErrorReport("test", "delete")
        val firebaseInstance = FirebaseRemoteConfig.getInstance()
        remoteConfig = firebaseInstance

        val sharedPref = context!!.getSharedPreferences("RemoteConfig", Context.MODE_PRIVATE)
        // The keys here must match the ones read in onSuccess, so a key with no remote value falls
        // back to its cached value.
        var default: MutableMap<String, Any> = hashMapOf()
        RemoteConfig.time_between_ads = sharedPref.getLong("time_between_ads", RemoteConfig.time_between_ads)
        default.put(key = "time_between_ads",value =  RemoteConfig.time_between_ads)
        RemoteConfig.exportSKU= sharedPref.getString("exportSKU", RemoteConfig.exportSKU)
        // The !! throws unless a cached string exists or RemoteConfig.exportSKU is already
        // non-null.
        default.put(key = "exportSKU",value =  RemoteConfig.exportSKU!!)
        RemoteConfig.default_audio= sharedPref.getBoolean("default_audio", RemoteConfig.default_audio)
        default.put(key = "default_audio",value =  RemoteConfig.default_audio)

        RemoteConfig.useOpenPreview= sharedPref.getBoolean("useOpenPreview", RemoteConfig.useOpenPreview)
        default.put(key = "useOpenPreview",value =  RemoteConfig.useOpenPreview)

		RemoteConfig.use_new_layout= sharedPref.getBoolean("use_new_layout", RemoteConfig.use_new_layout)
		default.put(key = "use_new_layout",value =  RemoteConfig.use_new_layout)

        remoteConfig!!.setDefaultsAsync(default)
        remoteConfig!!.fetch().addOnSuccessListener(this).addOnFailureListener(this)
    }

    /**
     * These initializers run before the init block because they are declared above it. If they
     * were declared below it, they would reset remoteConfig and context to null after setUp had
     * set them.
     */
    var remoteConfig:FirebaseRemoteConfig? = null
    var context:Context? = null
    init {
        this.context = context
        setUp()
    }
}
