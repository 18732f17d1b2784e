/*
 * Holds one page of pickup results, which Gson maps from JSON and which is copied through an
 * Android Parcel. It carries two optional lists of PickupDetailEntity, one under the pickup key
 * and one under the youtube key. writeToParcel writes the scalars and then each list, and the
 * Parcel constructor reads them in the same order. Each element goes through PickupDetailEntity's
 * own writer and CREATOR.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PickupEntity constructor(
    @Expose
    @SerializedName("response_code")
    var responseCode: Int,
    @Expose
    @SerializedName("status")
    var status: Int,
    @Expose
    @SerializedName("total_count")
    var totalCount: Int,
    @Expose
    @SerializedName("limit")
    var limit: Int,
    @Expose
    @SerializedName("message")
    var message: String?,
    @Expose
    @SerializedName("page")
    var page: Int,
    @Expose
    @SerializedName("pickup")
    var pickup: List<PickupDetailEntity>?,
    @Expose
    @SerializedName("youtube")
    var youtube: List<PickupDetailEntity>?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        if (parcel.readInt() == 0) null else {
            val count = parcel.readInt(); val data = ArrayList<PickupDetailEntity>(count)
            for (i in 0 until count) {
                data.add(PickupDetailEntity.CREATOR.createFromParcel(parcel))
            }; data
        },
        if (parcel.readInt() == 0) null else {
            val count = parcel.readInt(); val data = ArrayList<PickupDetailEntity>(count)
            for (i in 0 until count) {
                data.add(PickupDetailEntity.CREATOR.createFromParcel(parcel))
            }; data
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(responseCode)
            writeInt(status)
            // These four follow the declaration order, which matches the reads in the Parcel
            // constructor.
            writeInt(totalCount); writeInt(limit); writeString(message); writeInt(page)
            if (pickup == null) {
                writeInt(0)
            } else {
                writeInt(1); parcel.writeInt(pickup!!.size)
                pickup!!.iterator().forEach { it.writeToParcel(this, flags) }
            }
            // This flag is written after every pickup record, which is where the constructor
            // expects it.
            if (youtube == null) {
                writeInt(0)
            } else {
                writeInt(1); writeInt(youtube!!.size)
                youtube!!.iterator().forEach { it.writeToParcel(this, flags) }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PickupEntity> {
        override fun createFromParcel(parcel: Parcel): PickupEntity {
            return PickupEntity(parcel)
        }

        override fun newArray(size: Int): Array<PickupEntity?> {
            return arrayOfNulls(size)
        }
    }

}
