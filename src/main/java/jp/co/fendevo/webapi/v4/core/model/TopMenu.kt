/*
 * TopMenu holds the top-menu API response, which Gson fills from snake_case JSON keys marked with
 * @Expose, and lets it pass between Android components as a Parcelable. writeToParcel writes the
 * fields in constructor order, and CREATOR.createFromParcel reads them back in exactly that order,
 * so the two must always change together. The nested Menu items are written inline into the same
 * parcel, after a null flag and an item count.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * メニューのデータ:トップ
 */
data class TopMenu(
        /** レスポンスコード */
        @Expose @SerializedName("response_code") var responseCode: Int,
        /** ステータス */
        @Expose @SerializedName("status") var status: Int,
        /** レスポンスメッセージ */
        @Expose @SerializedName("response_msg") var responseMsg: String?,
        /** トータルデータ数 */
        @Expose @SerializedName("total_count") var totalCount: Int,
        /** データの取得件数 */
        @Expose @SerializedName("limit") var limit: Int,
        /** データのページ数 */
        @Expose @SerializedName("page") var page: Int,
        /** コンテンツ情報 */
        @Expose @SerializedName("content_data") var contentData: String?,
        /** リスト */
        @Expose @SerializedName("data") var list: List<Menu>?) : Parcelable {

    /**
     * メニュー: トップ
     */
    data class Menu(
            /** タイトル */
            @Expose @SerializedName("title") var title: String,
            /** タイプ */
            @Expose @SerializedName("type") var type: String,
            /** アイコン */
            @Expose @SerializedName("icon") var icon: String,
            /** ソートタイプ */
            @Expose @SerializedName("sort_type") var sortType: String,
            /** ソート */
            @Expose @SerializedName("sort") var sort: String,
            /** 番組ID */
            @Expose @SerializedName("program_id") var programId: Int,
            /** 番組名 */
            @Expose @SerializedName("program_name") var programName: String,
            /** フィーチャーID */
            @Expose @SerializedName("feature_id") var featureId: Int,
            /** フィーチャー名 */
            @Expose @SerializedName("feature_name") var featureName: String,
            @Expose @SerializedName("disp_min_version") var dispMinVersion: String?,
            @Expose @SerializedName("disp_max_version") var dispMaxVersion: String?) : Parcelable {
        /**
         * Writes nine strings and two ints in constructor order, with no field tags, so
         * Menu.CREATOR must read the same sequence back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(type)
            parcel.writeString(icon)
            parcel.writeString(sortType)
            parcel.writeString(sort)
            parcel.writeInt(programId)
            parcel.writeString(programName)
            parcel.writeInt(featureId)
            parcel.writeString(featureName)
            // The two version strings are nullable; writeString accepts null and readString
            // returns it, so a missing version stays null after the round trip.
            parcel.writeString(dispMinVersion)
            parcel.writeString(dispMaxVersion)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Menu> = object : Parcelable.Creator<Menu> {
                override fun createFromParcel(parcel: Parcel): Menu {
                    // The first nine reads use !!, so a parcel holding null in any of those
                    // positions throws NullPointerException here instead of building a Menu.
                    return Menu(
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readInt(),
                            parcel.readString()!!,
                            parcel.readInt(),
                            parcel.readString()!!,
                            parcel.readString(),
                            parcel.readString())
                }

                // Returns an array of the requested size filled with nulls, which the platform
                // uses when it unparcels Menu arrays.
                override fun newArray(size: Int): Array<Menu?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(responseCode)
        parcel.writeInt(status)
        parcel.writeString(responseMsg)
        parcel.writeInt(totalCount)
        parcel.writeInt(limit)
        parcel.writeInt(page)
        parcel.writeString(contentData)
        // Copies the mutable property to a local so Kotlin can smart-cast it to non-null inside
        // the else branch.
        val list = this.list
        // The leading flag keeps a null list apart from an empty one: null writes only 0, while an
        // empty list writes 1 and then a size of 0.
        if (list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (e in list) {
                // Each item is written inline with no class name or CREATOR marker, so the reader
                // must already know that every entry is a Menu.
                e.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TopMenu> = object : Parcelable.Creator<TopMenu> {
            override fun createFromParcel(parcel: Parcel): TopMenu {
                // The order of reads must match writeToParcel: five ints and two strings in their
                // declared positions, followed by the list block.
                return TopMenu(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString(),
                        when (parcel.readInt()) {
                            // Only a flag of 0 gives null. Any other value is treated as a present
                            // list.
                            0 -> null
                            else -> {
                                // Reads the count and then that many Menu blocks one after
                                // another. For example, flag 1 and size 2 consume two complete
                                // Menu sequences, and the ArrayList is created with capacity 2.
                                val size = parcel.readInt()
                                ArrayList<Menu>(size).apply { for (i in 0 until size) add(Menu.CREATOR.createFromParcel(parcel)) }
                            }
                        })
            }

            // Returns a null-filled array of the given size for unparcelling TopMenu arrays.
            override fun newArray(size: Int): Array<TopMenu?> {
                return arrayOfNulls(size)
            }
        }
    }
}
