/*
 * Exercises AccountManager's points, expiries, favourites and interstitial pacing under a clock
 * installed with SntpResponder. The tests treat SntpResponder's argument as the offset of network
 * time from the device clock. The first test changes each kind of state, calls AccountManager.init
 * again, and expects a new instance that reads all of it back. The second test checks that expiry
 * checks and renewals use network time.
 */
package idv.kuma.app.komica.auth

import idv.kuma.app.komica.SntpResponder
import idv.kuma.app.komica.entities.KomicaMenuMember
import idv.kuma.app.komica.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountManagerTest {

    /**
     * Milliseconds in one day.
     */
    private val day = 24L * 60 * 60 * 1000

    /**
     * Calls a renewal that takes a day count and a completion callback, then blocks until the
     * callback has run, so the next step sees the new expiry.
     */
    private fun renew(renewal: (Int, () -> Unit) -> Unit, days: Int) {
        var done = false
        renewal(days) { done = true }
        waitFor { done }
    }

    @Test
    fun theAccountStateIsKeptAcrossARestart() = SntpResponder(0).install().use {
        val before = AccountManager.instance
        before.addPoints(3, 5)
        renew(before::renewExpired, 1)
        renew(before::renewSubscription, 7)
        before.userProfile.page7daysAccessList[1] = 2L // the one-time trial is taken
        before.saveUserProfile()
        before.saveMember(2, "B", KomicaMenuMember("B", "ub", 2, 2, "G2", listOf()))
        assertTrue(before.shouldShowInterstitial())
        before.recordInterstitialShown()

        // Re-initialising replaces the singleton, so after holds these values only if they were
        // stored.
        AccountManager.init(RuntimeEnvironment.getApplication())
        val after = AccountManager.instance
        assertNotSame(before, after)
        val now = System.currentTimeMillis()
        assertEquals(5, after.userProfile.points)
        assertTrue(after.isAdFree(now) && after.userProfile.isPremium() && after.hasActiveSubscription(now + 6 * day))
        assertEquals(2L, after.userProfile.page7daysAccessList[1])
        assertTrue(after.isFavorite(2, "B", "G2") && !after.isFavorite(1, "B", "G2"))
        assertFalse(after.shouldShowInterstitial())
    }

    @Test
    fun expiryIsExtendedFromTheLaterOfNetworkTimeAndItsEndAndCheckedAgainstNetworkTime() = SntpResponder(100 * day).install().use {
        val account = AccountManager.instance
        val profile = account.userProfile
        // still running by the device clock, but over by network time
        profile.freeExpired = System.currentTimeMillis() + day
        profile.setPremium(true)
        account.refreshFree()
        waitFor { !profile.isPremium() }

        // The old end is past by network time, so renewal counts from network now: the end becomes
        // networkNow + 30 days, within 5 s.
        renew(account::renewExpired, 30)
        val networkNow = System.currentTimeMillis() + 100 * day
        assertTrue(Math.abs(profile.freeExpired - (networkNow + 30 * day)) < 5000)
        assertTrue(profile.isPremium())
        val end = profile.freeExpired
        // The end is now later than network time, so the next 30 days are added to it, and the
        // account is ad-free only up to one ms before the new end.
        renew(account::renewExpired, 30)
        assertEquals(end + 30 * day, profile.freeExpired)
        assertTrue(account.isAdFree(end + 30 * day - 1) && !account.isAdFree(end + 30 * day))

        // A subscription with 10 days left is extended from its end by 7, giving networkNow + 17
        // days.
        profile.animePageExpired = networkNow + 10 * day
        renew(account::renewSubscription, 7)
        assertEquals(networkNow + 17 * day, profile.animePageExpired)
        assertTrue(account.hasActiveSubscription(networkNow + 17 * day - 1) && !account.hasActiveSubscription(networkNow + 17 * day))
    }
}
