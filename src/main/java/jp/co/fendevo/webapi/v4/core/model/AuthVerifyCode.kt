/*
 * Holds a verification-code API reply that Gson maps from JSON by each @SerializedName key, with
 * status fields at the top level and the payload under the "data" key.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AuthVerifyCode(
        @Expose @SerializedName("response_code") var responseCode: Int,
        @Expose @SerializedName("status") var status: Int,
        @Expose @SerializedName("message") var message: String?,
        @Expose @SerializedName("error_code") var errorCode: String?,
        @Expose @SerializedName("data") var response: Data) {

    /**
     * Payload of the "data" key, pairing the code with a device id and device name.
     */
    data class Data(
            @Expose @SerializedName("code") var code: String,
            @Expose @SerializedName("device_id") var deviceId: String,
            @Expose @SerializedName("device_name") var deviceName: String)
}
