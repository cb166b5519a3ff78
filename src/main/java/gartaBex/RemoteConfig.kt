package gartaBex

/**
 * The remotely configured settings. Each holds its built-in default until RemoteConfig_implementation
 * loads the saved value and then the fetched one.
 */
object RemoteConfig {
    /** The shortest time between two interstitial ads, in milliseconds. */
    @JvmField var time_between_ads: Long = 3 * 60 * 1000L
    @JvmField var exportSKU: String? = "exportability_ab"
    @JvmField var default_audio: Boolean = false
    /** Opens a song tapped in the drawer in the preview instead of the editor. */
    @JvmField var useOpenPreview: Boolean = false
    @JvmField var use_new_layout: Boolean = false
}
