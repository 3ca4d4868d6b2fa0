/*
 * Checks that an in-app message click dispatched through the shared FirebaseInAppMessaging
 * instance reaches a listener registered outside the test. That listener logs, under the tag
 * InAppClickListener, a line that begins with the action URL and " - ".
 */
package idv.kuma.app.komica.ui

import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.CampaignMetadata
import com.google.firebase.inappmessaging.model.InAppMessage
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class InAppClickListenerTest {

    @Test
    fun clickedMessageIsLoggedByTheListenerTheAppRegistered() {
        // Clearing first means only a log written for this click can satisfy the check.
        ShadowLog.clear()
        FirebaseInAppMessaging.getInstance().dispatchClick(
                InAppMessage(CampaignMetadata("c1", "Campaign")), Action("https://example.com/promo"))
        assertTrue(ShadowLog.getLogsForTag("InAppClickListener").any { it.msg.startsWith("https://example.com/promo - ") })
    }
}
