package com.amazon.aps.ads.common

import com.amazon.aps.ads.ApsAdUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Provides user's external ids that can be be passed to the backend
 * Attributes :
 *    - source: The source of User ID. Defined as the base domain of the service that provides this ID.
 *    - uids : A list of IDs
 *
 * */
class ApsExternalUserId private constructor(builder: Builder) {

    /**
     * The builder starts as a SourceStep, so a source has to be given before addUniqueId or build
     * can be called.
     */
    fun interface SourceStep {
        fun addSource(source: String): Builder
    }

    val source: String
    private val uids: List<UniqueId>

    companion object {
        @JvmStatic
        fun builder(): SourceStep = Builder()
    }

    class Builder : SourceStep {
        internal var source: String? = null
        internal val uids: MutableList<UniqueId> = mutableListOf()

        override fun addSource(source: String): Builder = apply {
            // This only logs the argument; the source is stored anyway.
            ApsAdUtils.checkNullAndLogInvalidArg(source)
            this.source = source
        }

        @JvmOverloads
        fun addUniqueId(
            id: String,
            atype: Int? = null,
            ext: Map<String, String>? = null
        ): Builder {
            ApsAdUtils.checkNullAndLogInvalidArg(id)
            uids += UniqueId(id, atype, ext)
            return this@Builder
        }

        @Throws(IllegalArgumentException::class)
        fun build(): ApsExternalUserId = ApsExternalUserId(this@Builder)
    }

    init {
        // The builder's source is nullable, so build throws IllegalArgumentException when it is
        // still null.
        source = requireNotNull(builder.source) { "Source must not be null" }
        // The copy keeps unique ids added to the builder after build from showing up in this
        // instance.
        uids = builder.uids.toList() // shallow copy
    }

    class UniqueId(
        val id: String,
        val atype: Int?,
        val ext: Map<String, String>?
    ) {
        @Throws(JSONException::class)
        fun toJson(): JSONObject {
            val json = JSONObject()
            json.put("id", id)
            // A null atype or ext means that key is not written at all.
            atype?.let { atype -> json.put("atype", atype) }
            ext?.let { ext -> json.put("ext", JSONObject(ext)) }
            return json
        }
    }

    /**
     * Converts the APSExternalUserId object into a JSONObject
     *
     * The output JSON has the following structure:
     * {
     *   "source": ...,
     *   "uids": [
     *     {
     *       "id": ...,
     *       "atype": ...,
     *       "ext": {
     *         "ext1Key": ...,
     *         "ext2Key": ...,
     *         ...
     *       }
     *     },
     *     {
     *       "id": ...,
     *       "atype": ...,
     *       "ext": {
     *         "ext1Key": ...,
     *         "ext2Key": ...,
     *         ...
     *       }
     *     },
     *     ...
     *   ]
     * }
     *
     * @return The JSONObject representation of the APSExternalUserId object.
     * @throws JSONException If an error occurs during JSON conversion.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val result = JSONObject()
        result.put("source", source)
        // If no unique ids were added, the "uids" key is left out entirely rather than written as
        // an empty array.
        if (uids.isNotEmpty()) {
            val uidArray = JSONArray()
            for (uid in uids) {
                uidArray.put(uid.toJson())
            }
            result.put("uids", uidArray)
        }
        return result
    }
}
