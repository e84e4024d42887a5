/*
 * Displays a fixed profile screen: once the layout is inflated, the progress bar is passed to the
 * inherited initialize call, two text views get hard-coded Japanese text and are recolored white,
 * and the back button closes the screen. Nothing is read from the intent or the saved state, so
 * every launch shows the same content.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.commons.getColor

class FortuneTellerActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fortune_teller)

        // The progress bar is looked up only after setContentView, because findViewById finds
        // nothing before the layout exists; what initialize does with it is defined in
        // CustomActivity.
        initialize(findViewById<ProgressBar>(R.id.progressBar))

        val text1 = findViewById<TextView>(R.id.fortuneTellerText1)
        // The text is set in code, not taken from string resources, so changing it means editing
        // this literal; its line breaks come from the embedded newlines.
        text1.text = "山田花子\n" +
                "1972年、青森県八戸市生まれ。\n" +
                "南部八戸イタコ六世代。\n" +
                "現役のイタコでは最年少のため、「最後のイタコ」と呼ばれる。南部一之宮・櫛引八幡宮の流れをくむ非常に信心深い家庭に育つ。\n" +
                "幼少の頃からイタコとの縁も深く、中学三年生のときに「イタコになろう」と決意。\n" +
                "南部八戸イタコ五世代・佐藤うめ氏に弟子入りし、高校一年生の夏から イタコ修行を始める。\n" +
                "1991年7月、恐山の夏の大祭（毎年20～24日）でイタコとしてデビューを果たした。\n" +
                "現在は、八戸市在住の郷土史家・鈴木一郎氏に師事しながら“オシラ様遊ばせ”など青森に根付く信仰や風習を後世に引き継ぐべく活動中。\n\n\n" +
                "■実績\n" +
                "『最後のイタコ』（扶桑社）2013年7月\n" +
                "山本まゆりの八戸イタコ紀行 （ぶんか社コミックス）2016年7月\n\n" +
                "東北STANDERD　2013年\n" +
                "ライブドアニュース　2013年7月\n" +
                "ダヴィンチ・ニュース　2013年8月\n" +
                "BOOK朝日：著者に会いたい　2013年10月\n\n" +
                "TBS　水トク　2017年1月25日『世界の怖い夜』　最後のイタコ　山田花子"
        // The white color comes from a color resource through the commons getColor extension, and
        // the same call is repeated for the second text view.
        text1.setTextColor(this.getColor(R.color.whiteColor))

        val text2 = findViewById<TextView>(R.id.fortuneTellerText2)
        text2.text = "自らが憑代となり、あの世とこの世、神の世界と私たちをつなぐのが私達、イタコの仕事です。仏様の言葉を伝える口寄せも、家々の守り神オシラ様を遊ばせる「オシラ様遊ばせ」も古くから東北の人々の暮らしに根付いてきました。\n" +
                "あの世の存在、そして私達『イタコ』という存在はごく身近なものでした。\n" +
                "イタコは過去何代もの間、近年でいう身近なヒーラーやカウンセラーとして、大きな役目を果たしてきたのです。\n\n" +
                "イタコは死者や神仏の代弁者として、あの世とこの世をつなぎ、人々の心を癒し元気づける役目を果たして来ました。\n" +
                "日々、見えない世界から伝えられるメッセージを人に届けるこの仕事を、私は天職だと受け止めています。\n" +
                "あわただしい現代では立ち止まる時間がなかなかないかもしれません。\n" +
                "ただあなたを見守って下さっている存在は必ずいます。\n" +
                "ふと想いを向ければあたたかな安らぎを感じられることでしょう。\n" +
                "私たちが、常に神仏に見守られていることを忘れないためにも、日本最後のイタコとして、また私が『日本最後』にならないためにも。\n\n" +
                "これからも見えない世界とつながり、その言葉をこの世に伝え、そしてこの伝承を世に伝えていければと感じています。\n" +
                "ここで出会ったあなたが温かく導かれますように。"
        text2.setTextColor(this.getColor(R.color.whiteColor))


        // 戻るボタン
        findViewById<Button>(R.id.backButton).setOnClickListener {
            // finish closes this activity, so the screen below it in the back stack shows again.
            finish()
        }
    }
}
