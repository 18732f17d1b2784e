/*
 * Wraps a response code, message and one optional caster from the data field. writeToParcel writes
 * the code and message, then a 0/1 flag, then the caster's own parcel data only when it is
 * present. The Creator reads these back in the same order, rebuilding the caster through
 * CasterListEntity.Caster.CREATOR.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CasterDetailEntity(
        @SerializedName("response_code")
        @Expose
        var responseCode: Int,

        @SerializedName("response_msg")
        @Expose
        var responseMsg: String?,

        @SerializedName("data")
        @Expose
        var casterDetail: CasterListEntity.Caster?
) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(responseCode)
                dest.writeString(responseMsg)
                // With flag 0 nothing follows, so the reader must skip the caster read entirely.
                if (casterDetail == null) {
                        dest.writeInt(0)
                } else {
                        dest.writeInt(1)
                        casterDetail!!.writeToParcel(dest, flags)
                }
        }

        class Creator : Parcelable.Creator<CasterDetailEntity> {

                override fun createFromParcel(source: Parcel): CasterDetailEntity {
                        // Reading into locals before the constructor call keeps the stream order
                        // explicit. The caster read is attempted only after a flag other than 0.
                        val _responseCode = source.readInt()
                        val _responseMsg = source.readString()
                        val _caster = if (source.readInt() == 0) null else CasterListEntity.Caster.CREATOR.createFromParcel(source)
                        return CasterDetailEntity(_responseCode, _responseMsg, _caster)
                }

                override fun newArray(size: Int): Array<CasterDetailEntity?> {
                        return arrayOfNulls(size)
                }

        }

        companion object {

                /**
                 * The framework looks up this static field by reflection to recreate the entity.
                 */
                @JvmField
                val CREATOR: Parcelable.Creator<CasterDetailEntity> = CasterDetailEntity.Creator()
        }
}
