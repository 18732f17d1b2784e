/*
 * Declares the admin action constants nested in AdminSubscribe, each holding a rawValue string
 * identical to its own name.
 */
package jp.co.fendevo.webapi.v4.features.detail.comment

class AdminSubscribe {

    enum class AdminAction(val rawValue: String) {
        REFETCH("REFETCH"),
        PIN_COMMENT("PIN_COMMENT"),
        UNPIN_COMMENT("UNPIN_COMMENT"),
        BAN_USER("BAN_USER"),
        UNBAN_USER("UNBAN_USER"),
        /**
         * The REFECTH spelling appears in both name and rawValue, so matching strings must use it
         * exactly.
         */
        BAN_USER_REFECTH("BAN_USER_REFECTH"),
        UNBAN_USER_REFECTH("UNBAN_USER_REFECTH"),
        REFETCH_BAD_WORD("REFETCH_BAD_WORD"),
        BAN_COMMENT("BAN_COMMENT"),
        UPDATE_PIN_COMMENT("UPDATE_PIN_COMMENT"),
        DELETE_COMMENT("DELETE_COMMENT"),
    }
}
