/*
 * Runs the YouTube background workers under WorkManager's test host. Its SynchronousExecutor runs
 * a worker's job before the driver call that marks its delay as met returns. Every test starts
 * with youtube_integration_notification set to false and onCreate run twice. id() calls single()
 * on each worker's tag, so a second onCreate that queued duplicate work would fail it. Results are
 * read from the Analytics log and the shadow NotificationManager.
 */
package com.selvolio.android.features.webapps.background

import android.app.NotificationManager
import android.widget.RemoteViews
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.features.checklists.BlockWebAppChecklistActivity
import com.selvolio.android.features.checklists.presenter.BlockWebAppChecklistPresenter
import com.selvolio.android.features.webapps.notification.YoutubeIntegrationNotifier
import com.selvolio.android.shared.data.Config
import com.selvolio.android.shared.data.resources.VpnType
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The texts a notification's views show: title, content, button. */
internal fun RemoteViews.texts(): List<String> = apply(RuntimeEnvironment.getApplication(), null).let { root ->
    listOf(R.id.core_notification_title, R.id.core_notification_content, R.id.core_notification_button)
        .mapNotNull { root.findViewById<TextView>(it)?.text?.toString() }
}

@RunWith(RobolectricTestRunner::class)
class YoutubeWorkersTest {
    private val app = RuntimeEnvironment.getApplication() as VpnApplication
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private val driver get() = WorkManagerTestInitHelper.getTestDriver(app)!!
    private fun id(worker: Class<*>) = WorkManager.getInstance(app).getWorkInfosByTag(worker.name).get().single().id

    /** Starts a new install twice, with WorkManager's test host. */
    @Before
    fun startTwice() {
        // This must run before onCreate so the app queues its workers with the test host.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        Config.getInstance(app).write(app, "youtube_integration_notification", false)
        app.onCreate()
        app.onCreate()
    }

    @Test
    fun integrationOnMeansNoNoticeAndOneCheckEvent() {
        val check = id(YoutubeIntegrationCheckWorker::class.java)
        // Three check runs, one before the launch is enabled and two after, must yield exactly one
        // YOUTUBE_INTEGRATION_COMPLETE entry.
        driver.setPeriodDelayMet(check)
        BlockWebAppChecklistPresenter.enableLaunch(app)
        driver.setInitialDelayMet(id(YoutubeInstallationWorker::class.java))
        repeat(2) { driver.setPeriodDelayMet(check) }
        assertEquals(listOf("YOUTUBE_INTEGRATION_COMPLETE"), ShadowLog.getLogsForTag("Analytics").map { it.msg })
        // With the integration on, no notification is posted at all, not even by the installation
        // worker.
        assertEquals(0, notifications.size())
    }

    @Test
    fun anHourLaterTheNoticeOpensTheChecklist() {
        app.resourceProvider = app.resourceProvider.copy(appType = VpnType.ADBLOCK)
        driver.setInitialDelayMet(id(YoutubeInstallationWorker::class.java))
        // The notification id 436 is the same one the VPN-type call below uses, so that notice
        // replaces this one instead of adding a second.
        val notice = notifications.getNotification(436)
        assertEquals(listOf("YouTube in your browser", app.getString(R.string.core_youtube_notification_content_adblock), "Open"),
            notice.bigContentView.texts())
        // Sending the content intent starts BlockWebAppChecklistActivity, which is read from the
        // shadow app's activity queue.
        notice.contentIntent.send()
        assertEquals(BlockWebAppChecklistActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        app.resourceProvider = app.resourceProvider.copy(appType = VpnType.VPN)
        // This is called directly, without a worker. The VPN type picks the plain content string,
        // which is read here from the small contentView.
        YoutubeIntegrationNotifier(app).notifyIntegrationAvailable()
        assertEquals(app.getString(R.string.core_youtube_notification_content), notifications.getNotification(436).contentView.texts()[1])
    }
}
