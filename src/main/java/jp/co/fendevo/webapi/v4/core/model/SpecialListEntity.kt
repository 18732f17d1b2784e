/*
 * Carries one page of a special-list response, mapped from JSON names by Gson's SerializedName,
 * and lets it pass through an Android Parcel. The outer entity holds paging fields and a nullable
 * list of Special items. Each Special holds a nullable list of EpisodeDetail. Each writeToParcel
 * and its matching Parcel constructor must use the same field order. A list is written as a
 * presence flag, then a count, then each element, and the constructors read them back in that same
 * order.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class SpecialListEntity(
        @Expose
        @SerializedName("response_code")
        var responseCode: Int,
        
        @Expose
        @SerializedName("status")
        var status: Int,
        
        @Expose
        @SerializedName("response_msg")
        var responseMsg: String?,
        
        @Expose
        @SerializedName("total_count")
        var totalCount: Int,
        
        @Expose
        @SerializedName("limit")
        var limit: Int,
        
        @Expose
        @SerializedName("page")
        var page: Int,

        @Expose
        @SerializedName("data")
        var specials: List<Special>?
) :Parcelable {
    
    /**
     * Fields are read in exactly the order writeToParcel writes them. Swapping one read shifts
     * every later value. responseMsg is nullable, so a null from readString is kept as it is.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.let {
                // For example, a three-item list is stored as 1, 3, then three Special records. A
                // null list is stored as 0 alone, so this branch is skipped.
                val arraySize = it.readInt()
                val tempArray = ArrayList<Special>(arraySize)
                for (i in 0 until arraySize) {
                    // This resolves to the companion CREATOR. Each call reads one Special record
                    // from the shared parcel position, so the loop ends right after the last
                    // element.
                    tempArray.add(Special.createFromParcel(it))
                }
                tempArray
            }
    ) {
    }
    
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(responseCode)
        parcel.writeInt(status)
        parcel.writeString(responseMsg)
        parcel.writeInt(totalCount)
        parcel.writeInt(limit)
        parcel.writeInt(page)
        // An empty list still writes flag 1 and size 0, so it reads back as an empty list, not
        // null. The elvis branch runs only when specials is null.
        this.specials?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { it.writeToParcel(parcel, flags) }
        } ?: parcel.writeInt(0)
    }
    
    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }
    
    /**
     * One special entry, with the same flag-count-elements layout for its episodes as the outer
     * list uses for specials.
     */
    data class Special(
            @Expose
            @SerializedName("special_id")
            var specialId: Int,
            
            @Expose
            @SerializedName("special_title")
            var specialTitle: String,
            
            @Expose
            @SerializedName("thumbnail_url")
            var thumbnailUrl: String,
            
            @Expose
            @SerializedName("header")
            var header: String,
            
            @Expose
            @SerializedName("color")
            var color: String,
            
            @Expose
            @SerializedName("special_mode")
            var specialMode: String,
            
            @Expose
            @SerializedName("key_name")
            var keyName: String,
            
            @Expose
            @SerializedName("corner_id")
            var cornerId: Int,
            
            @Expose
            @SerializedName("program_id")
            var programId: Int,
            
            @Expose
            @SerializedName("special_contents_count")
            var specialContentsCount: Int,
            
            @Expose
            @SerializedName("rich_template_flg")
            var richFlag: Int,

            @Expose
            @SerializedName("list_episode")
            var episodes: List<EpisodeDetail>?
    ) :Parcelable {
        
        /**
         * The non-null String properties force the !! on each readString. A parcel holding a null
         * string at one of these positions throws NullPointerException.
         */
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.let {
                    val arraySize = it.readInt()
                    val tempArray = ArrayList<EpisodeDetail>(arraySize)
                    for (i in 0 until arraySize) {
                        // The next read starts where EpisodeDetail's CREATOR stopped, so it must
                        // read back exactly what EpisodeDetail.writeToParcel wrote.
                        tempArray.add(EpisodeDetail.CREATOR.createFromParcel(it))
                    }
                    tempArray
                }
        ) {
        }
        
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(specialId)
            parcel.writeString(specialTitle)
            parcel.writeString(thumbnailUrl)
            parcel.writeString(header)
            parcel.writeString(color)
            parcel.writeString(specialMode)
            parcel.writeString(keyName)
            parcel.writeInt(cornerId)
            parcel.writeInt(programId)
            parcel.writeInt(specialContentsCount)
            parcel.writeInt(richFlag)
            // Same flag-count-elements layout that the constructor above expects for episodes.
            this.episodes?.let {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { it.writeToParcel(parcel, flags) }
            } ?: parcel.writeInt(0)
        }
        
        override fun describeContents(): Int {
            return 0
        }
        
        /**
         * Naming the companion CREATOR makes Kotlin emit a static field of that name, which is
         * where Android's Parcelable machinery looks for the creator.
         */
        companion object CREATOR : Parcelable.Creator<Special> {
            override fun createFromParcel(parcel: Parcel): Special {
                return Special(parcel)
            }
            
            override fun newArray(size: Int): Array<Special?> {
                return arrayOfNulls(size)
            }
        }
    }
    
    /**
     * The outer CREATOR, found through the same static field, rebuilds the entity and its nested
     * specials from one parcel.
     */
    companion object CREATOR : Parcelable.Creator<SpecialListEntity> {
        override fun createFromParcel(parcel: Parcel): SpecialListEntity {
            return SpecialListEntity(parcel)
        }
        
        /**
         * Returns an array of nulls of the given size, for the framework to fill when it unparcels
         * arrays of this type.
         */
        override fun newArray(size: Int): Array<SpecialListEntity?> {
            return arrayOfNulls(size)
        }
    }
    
}
