/*
 * Shows the monthly subscription induction screen and runs its purchase. onCreate loads the
 * selected data from realm, gives BillingManager a success wrapper and a second callback, and
 * wires every contract button to one purchase handler. After a successful purchase the wrapper may
 * rewrite the stored selection, then the contract date is saved and the next screen is chosen. The
 * progress bar's visibility serves as the in-progress purchase flag.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.model.BillingManager
import jp.co.cylavik.momatsuda.fortune.model.realm.SelectedDataParams
import kotlinx.android.synthetic.main.activity_induction.*
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class InductionActivity : CustomActivity() {
    lateinit var beforeViewName: String
    lateinit var itemcd: String
    lateinit var appCode: String
    private var selectedDataParams: SelectedDataParams? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_induction)
        initialize(progressBar)

        // 選択データを取得
        val selectedDataParams = realmManager.getSelectedData()
        this.itemcd = selectedDataParams.itemcd
        this.appCode = selectedDataParams.appCode
        this.beforeViewName = selectedDataParams.beforeViewName

        billingManager = BillingManager()

        // 決済更新成功時の処理を定義
        val billingSuccessAction = {
            // 契約日設定
            val todayCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            todayCalendar.time= Date()
            progressBar.visibility = View.INVISIBLE

            // 契約日設定
            spm.contractDate = "%04d".format(todayCalendar.get(Calendar.YEAR)) + "-" + "%02d".format(todayCalendar.get(Calendar.MONTH) + 1) + "-" + "%02d".format(todayCalendar.get(Calendar.DAY_OF_MONTH)) + " 12:00:00.000+09:00"

            val beforeViewName = realmManager.getSelectedData().beforeViewName
            if (beforeViewName.contains("AdditionalUpdate")) {
                // The name is read again from realm rather than the field, so the value the
                // wrapper saved decides the route.
                presentNextActivity(this, Intent(this, AdditionalUpdateActivity::class.java), false, "right")
            } else {
                presentNextActivity(this, Intent(this, PreResultActivity::class.java), false, "right")
            }
            finish()
        }

        // 遷移元が誘導画面経由の場合は選択データを戻してから成功処理を行う
        val billingSuccessWrapper = {
            if (beforeViewName.contains("Induction")) {
                // Saves the name without its Induction marker, e.g. AdditionalUpdateInduction
                // becomes AdditionalUpdate, before billingSuccessAction reads it back, so this
                // must run first.
                realmManager.saveSelectedData(appCode, itemcd, beforeViewName.replace("Induction", ""), -1)
                beforeViewName = ""
                itemcd = ""
            }
            billingSuccessAction()
        }

        // 決済モジュール初期化
        billingManager.initialize(this, billingSuccessWrapper, {
            // Hiding the bar lets the contract buttons start a purchase again.
            progressBar.visibility = View.INVISIBLE
        })

        // 契約ボタンタッチ時処理
        val touchContractButton = {
            if (progressBar.visibility == View.INVISIBLE) {
                // While the bar is visible, further taps are ignored until a callback hides it.
                progressBar.visibility = View.VISIBLE
                billingManager.startPurchase(this, "jp.co.cylavik.momatsuda.fortune.monthly".toLowerCase(), true)
            }
        }

        topBarBackButton.setOnClickListener{
            finish()
        }

        contractButton1.setOnClickListener{ touchContractButton() }
        contractButton2.setOnClickListener{ touchContractButton() }
        contractButton3.setOnClickListener{ touchContractButton() }
        contractButton4.setOnClickListener{ touchContractButton() }

        contractTextButton1.setOnClickListener{ touchContractButton() }
        contractTextButton2.setOnClickListener{ touchContractButton() }
        contractTextButton3.setOnClickListener{ touchContractButton() }

        // 下線表示
        contractTextButton1.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        contractTextButton2.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        contractTextButton3.paintFlags = Paint.UNDERLINE_TEXT_FLAG
    }
}
