/*
 * Robolectric tests of the news screens, fed by the stub database file that the firebase.database
 * system property names. Every activity starts through launch, which idles the main looper so the
 * query result the stub posts is bound before views are read. Started activities are taken from
 * the shadow and then checked or launched in turn.
 */
package com.miroria.infobeasiswa

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val looper get() = shadowOf(getMainLooper())

    private fun <A : Activity> launch(cls: Class<A>, intent: Intent = Intent()): A {
        // Picasso.get() takes its context from PicassoProvider, so the provider is set up before
        // any activity loads images.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Idling after setup runs the stub query's posted callback, so the rows exist when the
        // test reads them.
        return Robolectric.buildActivity(cls, intent).setup().get().also { looper.idle() }
    }

    /**
     * A view that is not shown reads as null, so a row's unused tag slots give null.
     */
    private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).takeIf { it.isShown }?.text?.toString() }
    private val Activity.list get() = findViewById<RecyclerView>(R.id.recview_news)
    private val Activity.swipe get() = findViewById<SwipeRefreshLayout>(R.id.swipe_ref_news)

    @Test
    fun launchListsNewsInTimeOrder() {
        val a = launch(MainActivity::class.java)
        assertEquals(listOf(
            listOf("Beasiswa BI", "1 Des", "Beasiswa", null, null),
            listOf("Beasiswa Unggulan", "2 Des", "Kemendikbud", null, "S1"),
            listOf("Beasiswa LPDP", "3 Des", "S2", "S3", "Luar Negeri")), (0 until a.list.childCount).map {
            a.list.getChildAt(it).texts(R.id.txt_title, R.id.txt_date, R.id.txt_tag1, R.id.txt_tag2, R.id.txt_tag3)
        })
    }

    @Test
    fun tapOnRowShowsItsNews() {
        val a = launch(MainActivity::class.java)
        // Five pixels below the second row's top falls inside that row; a 200-pixel drag from
        // there must start nothing, and then a plain tap opens the row.
        val y = a.list.getChildAt(1).top + 5f
        val t = SystemClock.uptimeMillis()
        val touch = { action: Int, at: Float -> a.list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, at, 0)) }
        touch(MotionEvent.ACTION_DOWN, y)
        touch(MotionEvent.ACTION_MOVE, y + 200)
        touch(MotionEvent.ACTION_UP, y + 200)
        assertNull(shadowOf(a).nextStartedActivity)
        touch(MotionEvent.ACTION_DOWN, y)
        touch(MotionEvent.ACTION_UP, y)
        val detail = launch(NewsDetailActivity::class.java, shadowOf(a).nextStartedActivity).window.decorView
        assertEquals(listOf("Beasiswa Unggulan", "2 Des", "Isi BU"), detail.texts(R.id.txt_title, R.id.txt_date, R.id.txt_content))
        assertEquals("", launch(NewsDetailActivity::class.java).window.decorView.texts(R.id.txt_title)[0])
    }

    @Test
    fun pullToRefreshStopsSpinnerAfterTwoSeconds() {
        // Runs once on an empty database and once on the stub data, so the delay cannot depend on
        // the results.
        for (db in listOf(File.createTempFile("news", ".json").apply { writeText("{}") }.path, "stubs/database.json")) {
            System.setProperty("firebase.database", db)
            val a = launch(MainActivity::class.java)
            assertFalse(a.swipe.isRefreshing)
            a.swipe.isRefreshing = true
            // As a finished pull does.
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(a.swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            // The spinner must still turn at 1.9 seconds and be off by 2.1, which brackets a
            // 2-second delay.
            looper.idleFor(Duration.ofMillis(1900))
            assertTrue(a.swipe.isRefreshing)
            looper.idleFor(Duration.ofMillis(200))
            assertFalse(a.swipe.isRefreshing)
        }
    }

    @Test
    fun siteLinkOpensStoredNewsOrChrome() {
        val open = { url: String -> launch(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        var a = open("https://www.info-beasiswa.id/lpdp/")
        // A stored site path opens its news detail and finishes this activity.
        assertEquals(listOf("Beasiswa LPDP", true), listOf((shadowOf(a).nextStartedActivity.getSerializableExtra("data") as News).title, a.isFinishing))
        a = open("https://www.info-beasiswa.id/x/")
        // An unknown site path goes to Chrome, and this activity finishes too.
        assertEquals(listOf("https://www.info-beasiswa.id/x/#Intent;package=com.android.chrome;end", true),
            listOf(shadowOf(a).nextStartedActivity.toUri(0), a.isFinishing))
        a = open("https://example.com/x/")
        // A link to another host starts nothing and keeps the list open with its three rows.
        assertEquals(listOf(null, false, 3), listOf(shadowOf(a).nextStartedActivity, a.isFinishing, a.list.childCount))
    }
}
