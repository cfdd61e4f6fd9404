/*
 * Holds the base URLs for the production and sandbox API hosts.
 */
package vn.telvazo.gamesdk

object GoPlayConfig {

    const val API_PRODUCT = "https://api.studio.example/core/v1/"
    const val API_SANDBOX = "https://dev-api.studio.example/core/v1/"
}
