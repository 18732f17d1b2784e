/*
 * Holds one pickup entry, which Gson maps from JSON and which is copied through an Android Parcel.
 * It has four category strings, an optional episode detail and an optional reading detail. The
 * writer and the Parcel constructor share one field order, so reordering one side without the
 * other misreads every later field.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PickupDetailEntity constructor(
    @Expose
    @SerializedName("category_type")
    var categoryType: String,
    @Expose
    @SerializedName("category_code")
    var categoryCode: String,
    @Expose
    @SerializedName("category_img")
    var categoryImg: String,
    @Expose
    @SerializedName("category_title")
    var categoryTitle: String,
    @Expose
    @SerializedName("detail_data")
    var detailData: EpisodeDetail?,
    @Expose
    @SerializedName("detail_reading")
    var detailReading: ArticleDetailEntity.ArticleDetail?
) : Parcelable {
    /**
     * The strings are read back with !!, which holds because the four properties are non-null
     * types and are never written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else EpisodeDetail.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else ArticleDetailEntity.ArticleDetail.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryType)
        parcel.writeString(categoryCode)
        parcel.writeString(categoryImg)
        parcel.writeString(categoryTitle)
        // A null value writes only the 0 flag, so nothing more is read for that field.
        if (detailData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1); detailData!!.writeToParcel(parcel, flags)
        }
        if (detailReading == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1); detailReading!!.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PickupDetailEntity> {
        override fun createFromParcel(parcel: Parcel): PickupDetailEntity {
            return PickupDetailEntity(parcel)
        }

        override fun newArray(size: Int): Array<PickupDetailEntity?> {
            return arrayOfNulls(size)
        }
    }

}
