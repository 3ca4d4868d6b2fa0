/*
 * Round-trips a KomicaMenuMember with one child through a Parcel and through KomicaMenuMemberJson.
 * The parcel copy must equal the original. The JSON copy equals it only after its own children are
 * swapped in, and those children must keep their title and url.
 */
package idv.kuma.app.komica.entities

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuMemberTest {

    @Test
    fun aMenuMemberSurvivesParcelAndJsonRoundTripsWithItsChildren() {
        val member = KomicaMenuMember("Talk", "http://a/1", 4, 1, "G1",
                listOf(KomicaMenuMember("Sub", "http://a/1s", 0, 0, "Talk", listOf())))
        val parcel = Parcel.obtain()
        member.writeToParcel(parcel, 0)
        // The parcel is rewound so that createFromParcel reads from the first byte written.
        parcel.setDataPosition(0)
        assertEquals(member, KomicaMenuMember.CREATOR.createFromParcel(parcel))

        val json = KomicaMenuMemberJson.fromJson(KomicaMenuMemberJson.toJson(member))
        assertEquals(member.copy(children = json.children), json)
        assertEquals(listOf("Sub" to "http://a/1s"), json.children!!.map { it.title to it.url })
    }
}
