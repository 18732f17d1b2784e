/*
 * Holds a carousel-list response that Gson fills through the serialized names, and lets it be
 * passed between Android components as a Parcelable. The outer entity writes its two status ints
 * and then each CarouselData, and each CarouselData writes its own fields and then each
 * EpisodeDetail through that type's own writeToParcel. Each nested Creator reads the stream back
 * in exactly the order it was written. Nullable ints and lists are preceded by a 0/1 presence
 * flag, so every write step must have a matching read step.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * responseCode and status are written as plain ints with no flag, so they cannot be null here.
 * carouselDataList is the only field that uses the flag-plus-size encoding.
 */
data class CarouselListEntity(
        @SerializedName("response_code")
        @Expose
        var responseCode: Int,
        @SerializedName("status")
        @Expose
        var status: Int,
        @SerializedName("carousel_data_list")
        @Expose
        var carouselDataList: List<CarouselData>?
) : Parcelable {

        /**
         * One carousel entry. Every nullable Int uses the 0/1 flag form. Strings go through
         * writeString and readString, which carry null themselves and so need no flag.
         */
        data class CarouselData(
                @SerializedName("specifiation_type")
                @Expose
                var specifiationType: Int?,

                @SerializedName("program_id")
                @Expose
                var programId: Int?,

                @SerializedName("program_folder")
                @Expose
                var programFolder: String?,

                @SerializedName("corner_folder")
                @Expose
                var cornerFolder: String?,

                @SerializedName("corner_id")
                @Expose
                var cornerId: Int?,

                @SerializedName("special_id")
                @Expose
                var specialId: Int?,

                @SerializedName("serial_id")
                @Expose
                var serialId: Int?,

                @SerializedName("app_carousel_id")
                @Expose
                var appCarouselId: Int?,

                @SerializedName("carousel_id")
                @Expose
                var carouselId: Int?,

                @SerializedName("carousel_name")
                @Expose
                var carouselName: String?,

                @SerializedName("view_all")
                @Expose
                var viewAll: Int?,

                @SerializedName("episode_list")
                @Expose
                var episodes: List<EpisodeDetail>?
        ) : Parcelable {
                companion object {

                        @Suppress("unused")
                        @JvmField
                        val CREATOR: Parcelable.Creator<CarouselData> = CarouselData.Creator()

                }

                class Creator : Parcelable.Creator<CarouselData> {
                        override fun createFromParcel(`in`: Parcel): CarouselData {
                                // Kotlin evaluates named arguments in the order they are written,
                                // so the reads here run in the same order as writeToParcel. For
                                // example, specifiationType null and programId 7 are written as 0,
                                // 1, 7. Reading 0 gives null, then reading 1 triggers one more
                                // read that returns 7.
                                return CarouselData(
                                        specifiationType = if (`in`.readInt() == 0) null else `in`.readInt(),
                                        programId = if (`in`.readInt() == 0) null else `in`.readInt(),
                                        programFolder = `in`.readString(),
                                        cornerFolder = `in`.readString(),
                                        cornerId = if (`in`.readInt() == 0) null else `in`.readInt(),
                                        specialId = if (`in`.readInt() == 0) null else `in`.readInt(),
                                        serialId = if (`in`.readInt() == 0) null else `in`.readInt(),
                                        appCarouselId = if (`in`.readInt() == 0) null else `in`.readInt(),
                                        carouselId = if (`in`.readInt() == 0) null else `in`.readInt(),
                                        carouselName = `in`.readString(),
                                        viewAll = if (`in`.readInt() == 0) null else `in`.readInt(),
                                        episodes = if (`in`.readInt() == 0) null else {
                                                // The size written after flag 1 sets both the list
                                                // capacity and the loop count. Flag 1 with size 0
                                                // gives an empty list, which stays distinct from
                                                // null.
                                                val size = `in`.readInt()
                                                ArrayList<EpisodeDetail>(size).apply {
                                                        repeat(size) { add(EpisodeDetail.CREATOR.createFromParcel(`in`)) }
                                                }
                                        }
                                )
                        }

                        override fun newArray(size: Int): Array<CarouselData?> {
                                return arrayOfNulls(size)
                        }
                }

                /**
                 * The field order in this method defines the stream layout. Any added, removed or
                 * reordered field must be changed in Creator.createFromParcel at the same
                 * position, or every later read gets shifted.
                 */
                override fun writeToParcel(dest: Parcel, flags: Int) {
                        if (specifiationType == null) dest.writeInt(0)
                        else {
                                dest.writeInt(1)
                                dest.writeInt(specifiationType!!)
                        }

                        if (programId == null) dest.writeInt(0)
                        else {
                                dest.writeInt(1)
                                dest.writeInt(programId!!)
                        }

                        // These two strings sit between programId and cornerId in the stream, and
                        // the Creator reads them at that same point.
                        dest.writeString(this.programFolder)
                        dest.writeString(this.cornerFolder)

                        if (cornerId == null) dest.writeInt(0)
                        else {
                                dest.writeInt(1)
                                dest.writeInt(cornerId!!)
                        }

                        if (specialId == null) dest.writeInt(0)
                        else {
                                dest.writeInt(1)
                                dest.writeInt(specialId!!)
                        }

                        if (serialId == null) dest.writeInt(0)
                        else {
                                dest.writeInt(1)
                                dest.writeInt(serialId!!)
                        }

                        if (appCarouselId == null) dest.writeInt(0)
                        else {
                                dest.writeInt(1)
                                dest.writeInt(appCarouselId!!)
                        }

                        if (carouselId == null) dest.writeInt(0)
                        else {
                                dest.writeInt(1)
                                dest.writeInt(carouselId!!)
                        }

                        dest.writeString(this.carouselName)

                        if (viewAll == null) dest.writeInt(0)
                        else {
                                dest.writeInt(1)
                                dest.writeInt(viewAll!!)
                        }

                        // A list of two episodes is written as 1, 2, then each episode's own
                        // parcel data in list order. A null list is written as a single 0.
                        if (episodes != null) {
                                dest.writeInt(1)
                                dest.writeInt(this.episodes!!.size)
                                for (x in this.episodes!!) {
                                        x.writeToParcel(dest, flags)
                                }
                        } else dest.writeInt(0)
                }

                /**
                 * Returns 0 because nothing written here is a file descriptor or another special
                 * object.
                 */
                override fun describeContents(): Int = 0
        }

        /**
         * The two status ints are always written first, so the Creator reads them before the list
         * flag.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
                with(dest) {
                        writeInt(responseCode)
                        writeInt(status)

                        // The list uses the same flag, size, items layout as the episode list.
                        // Each CarouselData writes itself inline into the same Parcel.
                        if (carouselDataList != null) {
                                writeInt(1)
                                writeInt(carouselDataList!!.size)
                                for (data in carouselDataList!!) {
                                        data.writeToParcel(dest, flags)
                                }
                        } else writeInt(0)
                }
        }

        override fun describeContents(): Int = 0

        class Creator : Parcelable.Creator<CarouselListEntity> {
                /**
                 * The read order mirrors the outer writeToParcel: responseCode, status, the list
                 * flag, then size and items only when the flag is nonzero.
                 */
                override fun createFromParcel(`in`: Parcel): CarouselListEntity {
                        return CarouselListEntity(
                                responseCode = `in`.readInt(),
                                status = `in`.readInt(),
                                carouselDataList = if (`in`.readInt() == 0) null else {
                                        val size = `in`.readInt()
                                        ArrayList<CarouselData>(size).apply {
                                                // Each element is rebuilt through
                                                // CarouselData.CREATOR, which reads its fields and
                                                // episodes before the next element begins.
                                                repeat(size) { add(CarouselData.CREATOR.createFromParcel(`in`)) }
                                        }
                                }
                        )
                }

                /**
                 * Returns an array of the requested length with every slot null.
                 */
                override fun newArray(size: Int): Array<CarouselListEntity?> {
                        return arrayOfNulls(size)
                }
        }

        /**
         * Static CREATOR that the framework uses to rebuild CarouselListEntity from a Parcel.
         */
        companion object {

                @Suppress("unused")
                @JvmField
                val CREATOR: Parcelable.Creator<CarouselListEntity> = CarouselListEntity.Creator()

        }

}
