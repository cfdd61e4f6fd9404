/*
 * Holds a user account record from an authentication check, mapped from JSON by Gson using the
 * capitalised keys in the annotations.
 */
package vn.telvazo.gamesdk.models

import com.google.gson.annotations.SerializedName
import vn.telvazo.gamesdk.enums.AccountType
import vn.telvazo.gamesdk.enums.ConfirmCode

/**
 * All fields but fullName have defaults; accountType and confirmCode default to their enums'
 * UNKNOWN values.
 */
data class CheckAuthenUserInfo(
    @SerializedName("AccountID")
    var accountID: Int = 0,
    @SerializedName("AccountName")
    var accountName: String = "",
    @SerializedName("Fullname")
    var fullName: String?,
    @SerializedName("Gender")
    var gender: Int = 0,
    /**
     * Read from the "Status" field.
     */
    @SerializedName("Status")
    var accountType: Int = AccountType.UNKNOWN.value,
    @SerializedName("ConfirmCode")
    var confirmCode: Int = ConfirmCode.UNKNOWN.value,
    @SerializedName("Mobile")
    var mobile: String = "",
    @SerializedName("Email")
    var email: String = "",
)
