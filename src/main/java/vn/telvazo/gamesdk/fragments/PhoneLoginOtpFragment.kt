package vn.telvazo.gamesdk.fragments

/**
 * Bundle key for the phone argument; writer and reader must use this same key.
 */
private const val ARG_PHONE = "param1"
private const val ARG_PARAM2 = "param2"
