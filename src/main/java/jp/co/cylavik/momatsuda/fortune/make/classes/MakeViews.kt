/*
 * Builds the ranking, menu, result and icon-ad views in code. Every row takes an id from
 * IdManager, so later views can be placed against it with RelativeLayout rules. The rows share
 * makeText for text and convertDpToPixel for sizes. priceText words each price from the price and
 * oldPrice strings of ContentsInfoParams. Taps are passed back through onClick lambdas, so the
 * views hold no purchase logic.
 */
package jp.co.cylavik.momatsuda.fortune.make.classes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.commons.CommonMethods
import jp.co.cylavik.momatsuda.fortune.model.IdManager
import jp.co.cylavik.momatsuda.fortune.model.RealmManager
import jp.co.cylavik.momatsuda.fortune.model.SharedPreferencesManager
import jp.co.cylavik.momatsuda.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.momatsuda.fortune.model.realm.PreResultSubMenuParams
import jp.co.cylavik.momatsuda.fortune.model.realm.ResultSubMenuParams

/**
 * A ranking row: the ranking icon drawable named iconName, the menu's name and price.
 */
fun makeMenuTitle(activity: Activity, idManager: IdManager, contentsInfo: ContentsInfoParams, width: Int, iconName: String, onClick: () -> Unit): View {
    // The id taken from newId is also what IdManager.getBeforeId returns until the next id is
    // issued.
    return LinearLayout(activity).apply {
        id = idManager.newId
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = ViewGroup.MarginLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        val iconSize = convertDpToPixel(activity, 40f)
        // makeImage sets RelativeLayout params, so inside this LinearLayout they are replaced by
        // LinearLayout params for the same 40 dp square; rule 0 adds no placement rule.
        addView(makeImage(activity, iconName, Point(iconSize, iconSize), 0, 0).apply { layoutParams = LinearLayout.LayoutParams(iconSize, iconSize) })
        // Width 0 with weight 1 lets the text take all the width the icon leaves, and ranking rows
        // never show member prices.
        addView(menuTitleText(activity, contentsInfo, priceText(contentsInfo, false, false)), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        setOnClickListener { onClick() }
    }
}

/**
 * A menu row: the name, then the price ("無料" for free menus, "購入済み" once purchased) when
 * isShownPrice; with isShownMemberPrice a menu priced below oldPrice shows both prices, the member
 * price being price. With a
 * rule, the row takes RelativeLayout params placed by it against anchorId.
 */
fun makeMenuTitle(spm: SharedPreferencesManager, activity: Activity, idManager: IdManager, contentsInfo: ContentsInfoParams, width: Int,
                  isShownPrice: Boolean, isPurchase: Boolean, isShownMemberPrice: Boolean, anchorId: Int, rule: Int, onClick: () -> Unit): View {
    // A purchased menu reads "購入済み" whatever its price; otherwise the member wording depends on
    // whether a monthly contract is stored.
    val price = if (isPurchase) "購入済み" else priceText(contentsInfo, isShownMemberPrice, CommonMethods.isMonthlyContracted(spm))
    // An empty price makes menuTitleText show the name alone, and isPurchase shows the label even
    // when isShownPrice is false.
    return menuTitleText(activity, contentsInfo, if (isShownPrice || isPurchase) price else "").apply {
        id = idManager.newId
        // Rule 0 means the row is not placed, so plain margin params are used; any other rule
        // places the row against anchorId.
        layoutParams = if (rule != 0) RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT).also { it.addRule(rule, anchorId) }
        else ViewGroup.MarginLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        setOnClickListener { onClick() }
    }
}

/**
 * The checks run in order, so price "0" reads as free before any member test. A price or oldPrice
 * that isn't a whole number counts as 0, so an empty oldPrice shows just the price. For example,
 * price "500" with oldPrice "800" gives "通常800円 → 会員価格500円" for a member and "800円（会員価格500円）" for
 * anyone else; price "800" with oldPrice "500" gives "800円".
 */
private fun priceText(contentsInfo: ContentsInfoParams, isShownMemberPrice: Boolean, isMember: Boolean): String = when {
    contentsInfo.price == "0" -> "無料"
    !isShownMemberPrice || (contentsInfo.price.toIntOrNull() ?: 0) >= (contentsInfo.oldPrice.toIntOrNull() ?: 0) -> contentsInfo.price + "円"
    isMember -> "通常" + contentsInfo.oldPrice + "円 → 会員価格" + contentsInfo.price + "円"
    else -> contentsInfo.oldPrice + "円（会員価格" + contentsInfo.price + "円）"
}

private fun menuTitleText(context: Context, contentsInfo: ContentsInfoParams, price: String): TextView {
    val name = contentsInfo.name.replace("<br>", "\n").replace("<BR>", "\n")
    // An empty price leaves just the name, with no trailing line.
    return makeText(context, if (price == "") name else name + "\n" + price, 16f, Color.WHITE).apply {
        val padding = convertDpToPixel(context, 10f)
        setPadding(padding, padding, padding, padding)
    }
}

/**
 * A result row: its title and body. A row is locked while guidanceText is shown, and in trial
 * mode from row Prefix.partlyMaxIndexNumber on: instead of the body it shows guidanceText, or a
 * purchase prompt, and a tap runs onClick. A recommendation preview shows the start of the body
 * and a tap runs onClick.
 */
fun makeSubMenu(activity: Activity, spm: SharedPreferencesManager, idManager: IdManager, contentsInfo: ContentsInfoParams,
                preResult: PreResultSubMenuParams, resultSubMenu: ResultSubMenuParams, guidanceText: String,
                isAdditionalUpdateMenu: Boolean, isTrial: Boolean, isRecommend: Boolean, onClick: () -> Unit): View {
    // guidanceText locks a row in every mode. The trial limit applies only outside recommendation
    // previews, to rows whose id is at least Prefix.partlyMaxIndexNumber.
    val isLocked = guidanceText != "" || (isTrial && !isRecommend && resultSubMenu.id >= Prefix.partlyMaxIndexNumber)
    return LinearLayout(activity).apply {
        id = idManager.newId
        orientation = LinearLayout.VERTICAL
        val padding = convertDpToPixel(activity, 10f)
        setPadding(padding, padding, padding, padding)
        // A result row without its own title falls back to the title of the pre-result topic.
        val title = if (resultSubMenu.title != "") resultSubMenu.title else preResult.subMenuTitle
        addView(makeText(activity, title.replace("<br>", "\n"), 16f, Color.YELLOW))
        when {
            isLocked -> {
                // With no guidance text, the prompt offers the rest at the menu price; for
                // example, price "500" gives "500円で続きを見る".
                val prompt = if (guidanceText != "") guidanceText else contentsInfo.price + "円で続きを見る"
                addView(makeText(activity, prompt, 14f, Color.RED).apply { paintFlags = Paint.UNDERLINE_TEXT_FLAG })
                // Only locked rows and previews get a click listener, so a fully shown row does
                // nothing when tapped.
                setOnClickListener { onClick() }
            }
            isRecommend -> {
                val body = resultSubMenu.body
                // This is integer division: the preview shows body.length /
                // Prefix.partlyMaxIndexNumber characters, so a body shorter than that constant
                // shows no characters before the trailing text.
                addView(makeText(activity, body.take(body.length / Prefix.partlyMaxIndexNumber) + "…続きを見る", 14f, Color.WHITE))
                setOnClickListener { onClick() }
            }
            else -> addView(makeText(activity, resultSubMenu.body.replace("<br>", "\n"), 14f, Color.WHITE))
        }
    }
}

fun makeText(context: Context, text: String, sizeSp: Float, color: Int): TextView {
    return TextView(context).apply {
        this.text = text
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        setTextColor(color)
    }
}

/**
 * An image of the drawable named drawableName, sized by size and placed by rule against anchorId.
 */
fun makeImage(context: Context, drawableName: String, size: Point, anchorId: Int, rule: Int): ImageView {
    return ImageView(context).apply {
        adjustViewBounds = true
        scaleType = ImageView.ScaleType.FIT_CENTER
        // getIdentifier returns 0 when no drawable has that name.
        setImageResource(context.resources.getIdentifier(drawableName, "drawable", context.packageName))
        layoutParams = RelativeLayout.LayoutParams(size.x, size.y).also { if (rule != 0) it.addRule(rule, anchorId) }
    }
}

/**
 * The stored icon ads in a row; a tap opens that app's store listing.
 */
fun makeIconAd(idManager: IdManager, realmManager: RealmManager, activity: Activity): View {
    return LinearLayout(activity).apply {
        id = idManager.newId
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_HORIZONTAL
        layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val size = convertDpToPixel(activity, 56f)
        // Reads every stored icon ad, unsorted, each time the row is built; with none stored, the
        // row is empty.
        for (iconAd in realmManager.getIconAd()) {
            addView(ImageView(activity).apply {
                contentDescription = iconAd.name
                loadImage(activity, this, Prefix.iconAdImageUrl(iconAd.projectName))
                // The market: URI opens the store app's page for the advertised package.
                setOnClickListener { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + iconAd.packageName))) }
            }, LinearLayout.LayoutParams(size, size).also { it.setMargins(size / 8, 0, size / 8, 0) })
        }
    }
}

fun loadImage(context: Context, imageView: ImageView, url: String) {
    Glide.with(context).load(url).into(imageView)
}

/**
 * toInt truncates, so 10 dp at density 2.625 is 26.25 and gives 26 px.
 */
fun convertDpToPixel(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).toInt()

/**
 * The size that fills ratio of the display's width and keeps size's aspect.
 */
fun calculationWebViewFitIncreaseWidth(context: Context, ratio: Float, size: Point): Point {
    // For example, a display 1080 px wide with ratio 0.5 gives width 540, and size 300×200 then
    // gives height 540 × 200 / 300 = 360. Multiplying before dividing keeps the integer result
    // exact, and size.x must not be 0.
    val width = (Prefix.displaySize.x * ratio).toInt()
    return Point(width, width * size.y / size.x)
}
