/*
 * Turns a content's openedAt timestamp into a Japanese year, month and day string, reading the
 * timestamp in Tokyo time.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import jp.co.cylavik.momatsuda.fortune.model.realm.ContentsInfoParams

object OpenedAtFormatter : (ContentsInfoParams) -> String {
    override fun invoke(cip: ContentsInfoParams): String {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
        val format = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN)
        format.timeZone = cal.timeZone
        // Only the first 19 characters are parsed, with T replaced by a space, so any zone suffix
        // after the seconds is dropped. A shorter string throws.
        cal.time = format.parse(cip.openedAt.substring(0, 19).replace("T", " "))
        val year = cal.get(Calendar.YEAR).toString()
        // Calendar months start at 0, so 1 is added; the month and day are not zero-padded.
        val month = (cal.get(Calendar.MONTH) + 1).toString()
        val date = cal.get(Calendar.DAY_OF_MONTH).toString()
        return year + "年" + month + "月" + date + "日"
    }
}
