/*
 * Parses a one-program API answer with Gson into ProgramEntity, checks a few mapped fields, then
 * writes the entity to an Android Parcel and reads it back through CREATOR, expecting an equal
 * object; Robolectric supplies the real Parcel.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgramEntityTest {

    /**
     * Keys are snake_case as the server sends them; total_count is 2 while data holds one element,
     * so totalCount must come from the field and not from counting, and episode_play_type is an
     * explicit null.
     */
    private val json = """
        {"response_code":200,"status":1,"response_msg":null,"total_count":2,"limit":20,"page":1,
         "data":[{"program_id":7,"program_code":"p7","program_name":"Morning","logo_url_main":"m",
                  "logo_url_list":"l","logo_url_detail":"d","logo_url_banner":"b","paid_flag":1,
                  "program_type":2,"display_rank":3,"display_flag":1,"tab_display_flag":0,
                  "link_episode_id":70,"episode_play_type":null,"episode_program_id":8,
                  "program_group":["news"],"program_banner":"pb","corner_id":[3,7]}]}
    """.trimIndent()

    @Test
    fun parsesTheApiShapeAndSurvivesAParcel() {
        val entity = Gson().fromJson(json, ProgramEntity::class.java)
        val program = entity.programs!!.single()
        assertEquals(2, entity.totalCount)
        assertEquals("Morning", program.programName)
        assertEquals(listOf(3, 7), program.cornerId)
        assertNull(program.episodePlayType)

        val parcel = Parcel.obtain()
        entity.writeToParcel(parcel, 0)
        // Rewinds the parcel so createFromParcel reads from the first written byte instead of from
        // the end.
        parcel.setDataPosition(0)
        assertEquals(entity, ProgramEntity.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }
}
