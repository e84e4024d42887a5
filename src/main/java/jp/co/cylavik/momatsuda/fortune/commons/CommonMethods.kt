/*
 * Holds the membership rules and the server fetches that fill realm and the shared preferences.
 * Every save builds a URL from Prefix and hands it to fetch along with a store step that maps the
 * JSON into model objects. The calling screen then continues in ok or shows an error in ng.
 * Because store runs on the main thread just before ok, the data is in place when ok opens the
 * next screen. wait and delayProcess schedule work on the same main-thread handler.
 */
package jp.co.cylavik.momatsuda.fortune.commons

import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.model.RealmManager
import jp.co.cylavik.momatsuda.fortune.model.SharedPreferencesManager
import jp.co.cylavik.momatsuda.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.momatsuda.fortune.model.realm.IconAdParams
import jp.co.cylavik.momatsuda.fortune.model.realm.NewAppInfoGeneratorParams
import jp.co.cylavik.momatsuda.fortune.model.realm.PreResultSubMenuParams
import jp.co.cylavik.momatsuda.fortune.model.realm.ProfileParams
import jp.co.cylavik.momatsuda.fortune.model.realm.ResultImageParams
import jp.co.cylavik.momatsuda.fortune.model.realm.ResultSubMenuParams
import org.json.JSONArray
import org.json.JSONObject

/**
 * The server calls and shared rules. Each save fetches off the main thread, then stores and
 * calls ok on the main thread, or ng when the call or its answer fails.
 */
object CommonMethods {
    /**
     * A single handler on the main looper serves fetch results, wait and delayProcess.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * An empty contract date means no monthly membership; any other text counts as contracted.
     */
    fun isMonthlyContracted(spm: SharedPreferencesManager): Boolean = spm.contractDate != ""

    /**
     * Takes the first 10 characters, a yyyy-MM-dd date, and swaps its dashes for slashes.
     */
    fun getMonthlyContractDateToString(spm: SharedPreferencesManager): String =
            if (isMonthlyContracted(spm)) "月額会員　契約日：" + spm.contractDate.substring(0, 10).replace("-", "/") else "月額会員：未登録"

    /**
     * The partner birthday must have exactly the input length, so a partial one fails.
     */
    fun isInputtedTargetProfile(profile: ProfileParams): Boolean =
            profile.targetFullName != "" && profile.targetBirthday.length == Prefix.inputEditTextLength && profile.targetGender != ""

    fun saveAppManagerReleaseFlag(realmManager: RealmManager, spm: SharedPreferencesManager, ok: () -> Unit, ng: () -> Unit) {
        fetch(Prefix.appManagerDataUrl, ok, ng) { json ->
            spm.releaseFlag = json.getString("releaseFlag")
            spm.showAdFlag = json.getString("showAdFlag")
        }
    }

    fun saveContentsInfo(spm: SharedPreferencesManager, realmManager: RealmManager, appCode: String, ok: () -> Unit, ng: () -> Unit) {
        fetch(Prefix.contentsInfoUrl(appCode), ok, ng) { json ->
            realmManager.saveContentsInfo(appCode, objects(json.getJSONArray("contents")).map {
                // A missing key or wrong type in any entry throws inside store before anything is
                // saved, so ng runs.
                ContentsInfoParams().apply {
                    this.appCode = it.getString("appCode")
                    itemcd = it.getString("itemcd")
                    name = it.getString("name")
                    category = it.getString("category")
                    flags = it.getString("flags")
                    price = it.getString("price")
                    oldPrice = it.getString("oldPrice")
                    person = it.getString("person")
                    orderNum = it.getInt("orderNum")
                    openedAt = it.getString("openedAt")
                    closedAt = it.getString("closedAt")
                    recommends = it.getString("recommends")
                }
            })
        }
    }

    fun saveIconAdData(realmManager: RealmManager, ok: () -> Unit, ng: () -> Unit) {
        fetch(Prefix.iconAdDataUrl, ok, ng) { json ->
            realmManager.saveIconAd(objects(json.getJSONArray("apps")).map {
                IconAdParams().apply {
                    name = it.getString("name")
                    packageName = it.getString("packageName")
                    projectName = it.getString("projectName")
                }
            })
        }
    }

    /**
     * Fetches the menu's result for the stored profile with id profileId and stores its rows and
     * motif images.
     */
    fun saveResult(realmManager: RealmManager, contentsInfo: ContentsInfoParams, profileId: Int, ok: () -> Unit, ng: () -> Unit) {
        // The profile is read on the calling thread, before the fetch starts.
        val profile = realmManager.getProfile(profileId)
        // The two auth pairs come first, then one pair per useProfiles name read through its
        // getter. Each value is URL-encoded as UTF-8, so a space becomes +.
        val query = (listOf("authId" to Prefix.resultApiAuthId(), "authPassword" to Prefix.resultApiAuthPassword()) +
                Prefix.useProfiles.map { it to ProfileParams::class.java.getMethod("get" + it.capitalize()).invoke(profile) as String })
                .joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }
        val itemcd = contentsInfo.itemcd
        fetch(Prefix.resultUrl(contentsInfo.appCode, itemcd) + "?" + query, ok, ng) { json ->
            val subMenus = objects(json.getJSONArray("submenus")).map {
                ResultSubMenuParams().apply {
                    id = it.getInt("id")
                    this.itemcd = itemcd
                    title = it.getString("title")
                    body = it.getString("body")
                    cardId = it.getInt("cardId")
                    imageUrl = it.getString("imageUrl")
                    imageMarginLeft = it.getInt("imageMarginLeft")
                    imageMarginTop = it.getInt("imageMarginTop")
                    imageMode = it.getInt("imageMode")
                    imageWidth = it.getInt("imageWidth")
                    imageHeight = it.getInt("imageHeight")
                }
            }
            // Image order is the position in the images array, so the first URL gets orderNum 0.
            val images = json.getJSONArray("images").let { urls ->
                (0 until urls.length()).map { index -> ResultImageParams().apply { this.itemcd = itemcd; orderNum = index; url = urls.getString(index) } }
            }
            // Topic rows and images are built in full first and then saved in one call.
            realmManager.saveResult(itemcd, subMenus, images)
        }
    }

    fun savePreResult(realmManager: RealmManager, spm: SharedPreferencesManager, appCode: String, itemcd: String, ok: () -> Unit, ng: () -> Unit) {
        fetch(Prefix.preResultUrl(appCode, itemcd), ok, ng) { json ->
            realmManager.savePreResult(itemcd, objects(json.getJSONArray("submenus")).map {
                PreResultSubMenuParams().apply {
                    id = it.getInt("id")
                    this.itemcd = itemcd
                    subMenuTitle = it.getString("subMenuTitle")
                    openedAt = it.getString("openedAt")
                }
            })
        }
    }

    fun saveNewAppInfoGenerator(realmManager: RealmManager, ok: () -> Unit, ng: () -> Unit) {
        fetch(Prefix.newAppInfoGeneratorUrl(), ok, ng) { json ->
            realmManager.saveNewAppInfoGenerator(NewAppInfoGeneratorParams().apply {
                version = json.getString("version")
                type = json.getString("type")
                name = json.getString("name")
                packageName = json.getString("packageName")
                showAlertApps = json.getString("showAlertApps")
            })
        }
    }

    /**
     * Runs action once condition turns false, checking again every 100 ms on the main looper.
     */
    fun wait(condition: () -> Boolean, action: () -> Unit) {
        // Checks right away, so an already false condition runs action synchronously. Otherwise it
        // keeps retrying, with no limit, until the condition changes.
        if (condition()) mainHandler.postDelayed({ wait(condition, action) }, 100L) else action()
    }

    fun delayProcess(ms: Long, action: () -> Unit) {
        mainHandler.postDelayed(action, ms)
    }

    /**
     * Throws if an element is not an object; inside store, that leads to ng.
     */
    private fun objects(array: JSONArray): List<JSONObject> = (0 until array.length()).map { array.getJSONObject(it) }

    private fun fetch(url: String, ok: () -> Unit, ng: () -> Unit, store: (JSONObject) -> Unit) {
        // A new thread runs each network call, so the caller returns at once.
        Thread {
            val json = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                // Ten seconds each for connecting and reading; a timeout throws and ends in ng.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                // Any status other than 200 counts as failure, and the body is read in full as
                // UTF-8 text.
                if (connection.responseCode != 200) null else JSONObject(connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) })
            } catch (e: Exception) {
                // Connection errors and bodies that are not a JSON object end here as null.
                null
            }
            mainHandler.post {
                // The store step is guarded too, so a missing field or a failed save turns into ng
                // rather than a crash.
                val stored = json != null && try {
                    store(json); true
                } catch (e: Exception) {
                    false
                }
                // Exactly one of ok and ng runs per fetch, always on the main thread.
                if (stored) ok() else ng()
            }
        }.start()
    }
}
