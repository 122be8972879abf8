package com.amazon.aps.ads.metrics

import com.amazon.aps.ads.ApsLog
import com.amazon.device.ads.DtbSharedPreferences
import org.json.JSONObject

/**
 * Event metric configuration model that parses a JSON string and provides
 * in-memory lookups for:
 *  - whether an event name exists
 *  - whether a given payload string is allowed for that event
 *
 * Caches in-memory once created so reads are not
 * called repeatedly from SharedPreferences.
 */
class ApsEventMetricConfig private constructor(configString: String?) {
    /**
     * Raw config JSON object.
     */
    val config: JSONObject

    /**
     * Event name to payload strings lookup.
     */
    private val events: Map<String, Set<String>>

    /**
     * Checks if an event with the given name exists in configuration.
     */
    fun containsEvent(key: String): Boolean {
        return events.containsKey(key)
    }

    /**
     * Checks if the event supports the specified payload string.
     */
    fun payloadContains(name: String, payloadValue: String): Boolean {
        val payloads = events[name]
        return payloads != null && payloads.contains(payloadValue)
    }

    /**
     * Build event-to-payload map in a null-safe way.
     * Expected JSON shape:
     * {
     *   "event": [
     *     { "name": "ajax", "payload": ["success", "failure"] },
     *     { "name": "render", "payload": ["success", "failure"] }
     *   ]
     * }
     */
    private fun parseEvents(json: JSONObject): Map<String, Set<String>> {
        val result: MutableMap<String, Set<String>> = HashMap()
        val eventArray = json.optJSONArray(KEY_EVENT) ?: return result

        for (i in 0 until eventArray.length()) {
            val eventObj = eventArray.optJSONObject(i) ?: continue
            // Entries that are not objects or have no name are skipped, not reported.
            val name = eventObj.optString(KEY_NAME, null) ?: continue
            val payloadArray = eventObj.optJSONArray(KEY_PAYLOAD)
            val payloads: MutableSet<String> = HashSet()

            // An event with no payload array is still recorded, with an empty set, so
            // containsEvent is true but payloadContains is always false for it.
            if (payloadArray != null) {
                for (j in 0 until payloadArray.length()) {
                    // optString returns an empty string for null or missing slots, so such entries
                    // add "" as an allowed payload.
                    payloads.add(payloadArray.optString(j))
                }
            }

            // When two entries share a name, the later one replaces the earlier payload set.
            result[name] = payloads
        }

        return result
    }

    companion object {
        private const val KEY_EVENT = "event"
        private const val KEY_NAME = "name"
        private const val KEY_PAYLOAD = "payload"

        private val TAG: String = ApsEventMetricConfig::class.java.simpleName

        @Volatile
        private var instance: ApsEventMetricConfig? = null

        /**
         * Returns singleton instance. Creates once on first access and caches it.
         */
        @JvmStatic
        fun getInstance(): ApsEventMetricConfig {
            // Reading the volatile field once into a local means an instance seen as non-null here
            // is the one that gets returned.
            val local = instance
            if (local != null) return local
            return synchronized(this) {
                // Checking again inside the lock stops two threads that both saw null from each
                // building and storing their own instance.
                instance ?: ApsEventMetricConfig(readConfigString()).also { instance = it }
            }
        }

        /**
         * Clears cached singleton config so the next read
         * re-initializes from SharedPreferences.
         */
        @JvmStatic
        fun reset() {
            // Only the cache is cleared; callers already holding the old instance keep using it.
            synchronized(this) {
                instance = null
            }
        }

        /**
         * Reads config string from DtbSharedPreferences with guard and logging.
         */
        private fun readConfigString(): String? {
            return try {
                // Any failure while reading preferences, including unchecked errors, is turned
                // into a null config and not thrown.
                DtbSharedPreferences.getInstance().eventMetricConfig
            } catch (ex: Throwable) {
                ApsLog.e(TAG, "Failed to read event metric config from shared preferences")
                null
            }
        }
    }

    /**
     * Parses the raw JSON string, falling back to an empty object.
     */
    init {
        // A missing string becomes "", which JSONObject rejects, so the catch below yields an
        // empty config with no events.
        val jsonString = configString ?: ""
        config = try {
            JSONObject(jsonString)
        } catch (ex: Throwable) {
            ApsLog.e(TAG, "Failed to parse event metric config, defaulting to empty JSONObject")
            JSONObject()
        }
        events = parseEvents(config)
    }
}
