package com.lorrinor.iso_countries

import java.util.Locale

/**
 * Not instantiable; all access goes through the companion.
 */
class CountryDataStore private constructor() {
    /**
     * Calls share one list, so each call replaces what earlier calls built.
     */
    companion object {
        // List to store country details
        var countriesList: ArrayList<HashMap<String, String>> = ArrayList()

        /**
         * Returns an ArrayList of HashMaps containing ISO country details.
         *
         * @param localeIdentifer The locale identifier for getting country names in the specified locale.
         * @return An ArrayList of HashMaps with "countryCode" and "name" keys.
         */
         fun getIsoCountries(localeIdentifer:String=""): ArrayList<HashMap<String, String>> {
            // Clear the previous data to ensure a fresh list
            countriesList.clear()

            // Iterate over ISO country codes
            for (countryCode in Locale.getISOCountries()) {
                // Create a Locale for each country
                val locale = Locale(localeIdentifer, countryCode)

                // Get country name based on the provided localeIdentifer
                val countryName =
                    locale.getDisplayCountry(Locale.forLanguageTag(localeIdentifer)) ?: "UnIdentified"

                // Create a HashMap to store country details
                val hashMap: HashMap<String, String> = HashMap()
                // Callers read these two keys, and the sort uses "name".
                hashMap["countryCode"] = countryCode
                hashMap["name"] = countryName

                // Add the HashMap to the list
                countriesList.add(hashMap)
            }

            // Sort the list based on country names for alphabetical order
            countriesList = ArrayList(countriesList.sortedBy { it["name"] })

            // The returned list stays shared, so a later call clears it even if a caller still
            // holds it.
            return countriesList
        }
    }

}
