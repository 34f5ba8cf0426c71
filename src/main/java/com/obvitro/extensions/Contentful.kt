package com.obvitro.extensions

import com.obvitro.base.App
import com.obvitro.mjolnir.RequestBuilder
import com.cybetor.obvitro.plus.R

/**
 * A request to the blog's content delivery API: the space's base url and access token are
 * settings (resource strings, or the system properties of the same names).
 */
class Contentful private constructor(path: String) : RequestBuilder(baseUrl(), path) {

    init {
        // Every request carries the token as a query parameter.
        param("access_token", accessToken())
    }

    /**
     * A search operator appended to a field name, e.g. fields.tags[in]=a,b. One with a default
     * value may be used without values.
     */
    class QueryOperation<T> private constructor(val operator: String, val defaultValue: T? = null) {

        /**
         * Only a non-null default counts. IsEqualTo, HasOneOf and Matches have none.
         */
        fun hasDefaultValue() = defaultValue != null

        companion object {
            /**
             * An empty suffix gives a plain fields.x=value.
             */
            val IsEqualTo = QueryOperation<String>("")
            val HasOneOf = QueryOperation<String>("[in]")
            val Matches = QueryOperation<String>("[match]")
        }
    }

    companion object {
        /**
         * A system property overrides the resource string. Both are read each time a request is
         * built.
         */
        private fun setting(name: String, res: Int): String =
                System.getProperty(name) ?: App.the().resources.getString(res)

        private fun baseUrl() = setting("contentful_base_url", R.string.contentful_base_url)

        private fun accessToken() = setting("contentful_access_token", R.string.contentful_access_token)

        /**
         * All entries; narrow them with contentType, where, orderBy, skip.
         */
        fun entries() = Contentful("/entries")

        /**
         * The entry with that id.
         */
        fun one(id: String) = Contentful("/entries/$id")
    }
}
