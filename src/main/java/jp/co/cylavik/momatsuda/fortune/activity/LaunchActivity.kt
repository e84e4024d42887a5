/*
 * Runs the startup screen by launching nine background updates: the subscription check, the
 * release flag, two content-info loads, icon ads, two free-menu results, and up to two
 * pre-results. Each update reports to two shared local counters. Once all nine have reported, the
 * screen shows a connection error if any update failed; otherwise it opens TopActivity when a
 * profile exists, or RegisterActivity when none does. Alongside this it starts AppsFlyer tracking,
 * starts RegistrationIntentService when Play services is usable, stores the install date on the
 * first activation, and creates the notification channel.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ProgressBar

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import io.realm.Sort

import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.commons.CommonMethods
import jp.co.cylavik.momatsuda.fortune.gcm.RegistrationIntentService

class LaunchActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)

        val bar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(bar)

        // Must equal the number of completion reports the code below produces on every path; if
        // the two drift apart, the wait condition below never releases or releases early.
        val allProcessCount = 9
        var endProccessCount = 0
        var failureProccessCount = 0

        // Every update reports exactly once, through either this lambda or errorProcess.
        val successProcess = {
            endProccessCount += 1
        }
        // A failure also advances endProccessCount, so a failed update still counts toward the
        // nine and the wait can finish; failureProccessCount only decides which screen follows.
        val errorProcess = {
            endProccessCount += 1
            failureProccessCount += 1
        }

        // Read once and captured: it decides whether the free-menu results are fetched and which
        // activity opens after the wait.
        var profileDatas = getRealmManager().getProfile()

        getBillingManager()
                .checkSubscription(
                        this,
                        getSpm(),
                        CommonMethods.isMonthlyContracted(getSpm())
                        ,
                        {
                            successProcess()
                        })

        CommonMethods.saveAppManagerReleaseFlag(getRealmManager(), getSpm(), {
            successProcess()
        }, {
            errorProcess()
        })

        // 全コンテンツ情報の取得
        CommonMethods.saveContentsInfo(getSpm(), getRealmManager(), "MTO", {
            successProcess()
        }, {
            errorProcess()
        })

        // アイコン広告の情報を取得
        CommonMethods.saveIconAdData(getRealmManager(), {
            successProcess()
        }, {
            errorProcess()
        })

        // With at least one profile, both free-menu results are refreshed for the last profile in
        // the list, using that profile's id.
        if (profileDatas.size > 0) {
            // 無料メニュー(free001)の結果を更新
            CommonMethods.saveResult(
                    getRealmManager(),
                    getRealmManager().getContentsInfo("MTD", Prefix.dailyFortuneItemcd),
                    profileDatas.last()!!.id,
                    {
                        successProcess()
                    },
                    {
                        errorProcess()
                    })

            // 無料メニュー(free100)の結果を更新
            CommonMethods.saveResult(
                    getRealmManager(),
                    getRealmManager().getContentsInfo("MTD", Prefix.slideDailyFortuneItemcd),
                    profileDatas.last()!!.id,
                    {
                        successProcess()
                    },
                    {
                        errorProcess()
                    })
        } else {
            // With no profile, the two saveResult calls are skipped, so two successes are counted
            // in their place to keep the total at nine.
            successProcess()
            successProcess()
        }

        // MTDのコンテンツ情報を取得し、追加更新コンテンツの結果を更新
        CommonMethods.saveContentsInfo(getSpm(), getRealmManager(), "MTD", {

            // Collects at most two itemcds, taken from the newest "hot" MTD contents by openedAt.
            var additionalUpdateMenuItemcds: MutableList<String> = ArrayList()
            var additionalUpdateContentsInfoDatas = getRealmManager()
                    .getContentsInfoQuery("MTD")
                    .contains("flags", "hot")
                    .findAll()
                    .sort("openedAt", Sort.DESCENDING)
            // For example, given hot items A (price "0"), B (not released), C and D, A and B are
            // skipped, C and D are added, and the loop breaks with [C, D].
            for (contentsInfoParams in additionalUpdateContentsInfoDatas) {
                if (contentsInfoParams.price == "0")
                    continue
                if (checkMenuReleased(contentsInfoParams))
                    additionalUpdateMenuItemcds.add(contentsInfoParams.itemcd)
                // The list already holds two entries here, so the loop stops.
                if (additionalUpdateMenuItemcds.size > 1)
                    break
            }

            // 追加更新コンテンツ１の診断結果を更新
            // A missing itemcd is not fetched, but still counts so the total still reaches nine.
            if (additionalUpdateMenuItemcds.size > 0) {
                CommonMethods.savePreResult(getRealmManager(), getSpm(), "MTD", additionalUpdateMenuItemcds[0], {
                    successProcess()
                }, {
                    errorProcess()
                })
            } else {
                successProcess()
            }

            // 追加更新コンテンツ２の診断結果を更新
            if (additionalUpdateMenuItemcds.size > 1) {
                CommonMethods.savePreResult(getRealmManager(), getSpm(),"MTD", additionalUpdateMenuItemcds[1], {
                    successProcess()
                }, {
                    errorProcess()
                })
            } else {
                successProcess()
            }
            // Counts the MTD saveContentsInfo call itself; the two pre-result branches above count
            // their own updates.
            successProcess()
        }, {
            // This failure counts for the MTD load itself.
            errorProcess()
            // The two pre-result updates never start, but they still count so the total reaches
            // nine.
            successProcess()
            successProcess()
        })

        // The condition is true while fewer than nine reports have arrived; the block after it
        // runs the routing.
        CommonMethods.wait({
            endProccessCount < allProcessCount
        }, {
            // A single failure among the nine is enough to show the error, and the screen closes
            // from the dialog's callback.
            if (failureProccessCount > 0) {
                connectionError(this, {
                    finish()
                })
            } else {
                if (profileDatas.size > 0) {
                    presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
                    finish()
                } else {
                    // Records a selection with an empty value and -1 before registration opens;
                    // the arguments are passed exactly as written.
                    getRealmManager().saveSelectedData("MTD","","LaunchToRegister", -1)
                    presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
                    finish()
                }
            }

        })

        val TAG = "AppsFlyer_4.8.18"
        // Tracking and the conversion listener are set up on every onCreate, independent of the
        // nine updates above.
        AppsFlyerLib.getInstance().startTracking(getApplication(), "YOUR_APPSFLYER_DEV_KEY")
        AppsFlyerLib.getInstance().registerConversionListener(this, object : AppsFlyerConversionListener {
            override fun onInstallConversionDataLoaded(conversionData: Map<String, String>) {
                for (attrName in conversionData.keys)
                    Log.d(TAG, "attribute: $attrName = " + conversionData[attrName])
            }

            override fun onInstallConversionFailure(errorMessage: String) {
                Log.d(TAG, "error getting conversion data: $errorMessage")
            }

            override fun onAppOpenAttribution(conversionData: Map<String, String>) {

            }

            override fun onAttributionFailure(errorMessage: String) {
                Log.d(TAG, "error onAttributionFailure : $errorMessage")
            }
        })

        // Sends the af_subscribe event with af_success set to 1 on every onCreate, whether or not
        // a subscription exists.
        val eventValue = HashMap<String, Any>()
        eventValue.put("af_success", 1)
        AppsFlyerLib.getInstance().trackEvent(this, "af_subscribe", eventValue)

        // The registration service starts only when checkPlayServices reports SUCCESS; otherwise
        // that method has already shown a dialog.
        if (checkPlayServices()) {
            val intent = Intent(this, RegistrationIntentService::class.java)
            startService(intent)
        }

        // インストール日のセット
        if (getSpm().getActivationCount() == 0) {
            // The Tokyo time zone fixes which calendar day counts as the install date, whatever
            // the device's own zone is.
            val todayCalendar = Calendar
                    .getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            todayCalendar.setTime(Date())
            // Calendar.MONTH is zero-based, so a month index of 2 becomes "03"; the result has the
            // form year-MM-dd 00:00:00.
            val today = todayCalendar.get(Calendar.YEAR).toString() + "-" +
                    String.format("%02d", todayCalendar.get(Calendar.MONTH) + 1) + "-" +
                    String.format("%02d", todayCalendar.get(Calendar.DATE)) + " 00:00:00"
            getSpm().setInstallDate(today)
        }
        // The increment happens after the zero check, so the install date is written only on the
        // first launch.
        getSpm().setActivationCount(getSpm().getActivationCount() + 1)

        // Set up notification channel for API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = getString(R.string.default_notification_channel_id)
            val channelTitle = getString(R.string.default_notification_channel_name)
            // Creating a channel with an id that already exists does not add a second channel, so
            // running this on every launch is harmless.
            val notificationManager = getSystemService(NotificationManager::class.java)!!
            val channel = NotificationChannel(channelId, channelTitle, NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Returns true only when Play services reports SUCCESS. For a user-resolvable error it shows
     * the library's error dialog; for any other error it shows a plain alert instead.
     */
    private fun checkPlayServices(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode, 9000).show()
            } else {
                val alert = AlertDialog.Builder(this)
                alert.setTitle("Not Supported")
                alert.setMessage("This device is not supported.")
                alert.setPositiveButton(getString(android.R.string.ok), null)
                alert.show()
            }
            // Both error branches return false after showing their dialog, so the caller does not
            // need to show one of its own.
            return false
        }
        return true
    }

    override fun onStart() {
        super.onStart()
        Log.d("activity:", "launch")
    }
}
