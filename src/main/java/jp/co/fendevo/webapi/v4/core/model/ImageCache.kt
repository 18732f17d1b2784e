/*
 * Holds seven optional image strings that Gson maps from JSON keys, and lets Android pass them
 * between components as a Parcelable. writeToParcel writes the fields in declaration order, and
 * CREATOR.createFromParcel reads them back by position into the constructor, so the two lists must
 * stay aligned. Null strings come back as null.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ImageCache (
    @Expose @SerializedName("thumbnail")  var thumbnail : String?,
    @Expose @SerializedName("program") var program        : String?,
    @Expose @SerializedName("banner")   var banner   : String?,
    @Expose @SerializedName("caster")   var caster : String?,
    @Expose @SerializedName("login")    var login : String?,
    @Expose @SerializedName("register") var register : String?,
    @Expose @SerializedName("allImage") var allImage : String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcel values carry no names, so this order must match the constructor argument order used
     * in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.thumbnail)
        dest.writeString(this.program)
        dest.writeString(this.banner)
        dest.writeString(this.caster)
        dest.writeString(this.login)
        dest.writeString(this.register)
        dest.writeString(this.allImage)
    }

    companion object CREATOR : Parcelable.Creator<ImageCache> {
        override fun createFromParcel(parcel: Parcel): ImageCache {
            // Each readString call takes the next value written above: the first fills thumbnail
            // and the seventh fills allImage.
            return ImageCache(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ImageCache?> {
            return arrayOfNulls(size)
        }
    }
}
