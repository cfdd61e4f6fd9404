/*
 * Holds the fixed code and message pairs that permission failures report; the outer class keeps no
 * state and only groups the nested enum.
 */
package com.galvano.platform.common.permission

/** Why a permission flow failed: the code and message of its error result. */
class JoyplePermissionException {

    enum class JoyplePermissionExceptionType(val errorCode: Int, val errorMessage: String) {
        PERMISSION_NOT_EXIST(-641, "The permission is not declared in the manifest."),
        NOT_DESC(-642, "The permission has no description."),
        SNACKBAR_ALREADY_PERMISSION(-643, "The permission is already granted."),
        /**
         * USER_DENIED uses -604, which lies outside the -641 to -644 run of the others.
         */
        USER_DENIED(-604, "Permission Denied"),
        PERMISSION_ERROR(-644, "The permission request gave no result.")
    }
}
