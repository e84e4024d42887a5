/*
 * Holds app-wide values in the companion object of the abstract class Prefix, so callers read them
 * as Prefix.name without an instance. These are dialog and screen texts, menu category and item
 * code lists, build switches and builders for service URLs. The fortune URL builders all start
 * from fortuneApiUrl, which picks its host from the forDebug switch through the then extension.
 * The only mutable shared state is displaySize, plus the contents of the arrayListOf lists, which
 * any caller can change.
 */
package jp.co.cylavik.momatsuda.fortune

import android.graphics.Point

abstract class Prefix {
    companion object {
        const val isReviewdMainMessage = "レビューのお願い"
        const val isRecommendMessage = "いつもご利用誠にありがとうございます。こちらの鑑定は「★５のレビュー」を頂くことで、無料開放される特別メニューとなっております。"

        const val partlyMaxIndexNumber = 3
        /**
         * Messages come in Main and Sub pairs, and the connection error texts further down follow
         * the same pattern.
         */
        const val preResultProfileShortageMainMessage = "プロフィール情報が不足しています。"
        const val preResultProfileShortageSubMessage = "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。"
        const val preResultProfileNothingMainMessage = "プロフィールが登録されていません。"
        const val preResultProfileNothingSubMessage = "OKを押すとプロフィール登録画面へ移動します。"
        const val concourseResultApiUrl = "https://content-partner.example/api//Fortune.php?"
        const val concourseResultSubMenuApiUrl = "https://content-partner.example/api//Fortune.SubMenu.php?"

        /**
         * Holds eighteen entries, and the single entry of hasProblemAppleReviewCategory is one of
         * them; both are ArrayLists behind a val, so the reference is fixed but the contents stay
         * mutable.
         */
        val menuCategories = arrayListOf("完全無料",
                "特別パック",
                "年運",
                "人生",
                "出会い",
                "恋愛",
                "不倫",
                "復縁",
                "結婚",
                "仕事",
                "あの人の気持ち",
                "片想い",
                "2人の宿縁",
                "官能",
                "恋の行方",
                "苦しい恋",
                "復活愛",
                "特別価格あの人の気持ち")
        val hasProblemAppleReviewCategory = arrayListOf("官能")

        /**
         * Six profile keys: three for the user, and the same three with a target prefix for the
         * partner.
         */
        val useProfiles = arrayListOf("fullName", "birthday", "gender", "targetFullName", "targetBirthday",  "targetGender")

        /**
         * The item code list and the two text lists all hold four entries and are matched by
         * index, so adding an item code needs a text at the same position in both text lists.
         */
        val gifMenuItemcd = listOf("love006", "love005", "love013", "marriage002")
        val gifMenuFirstText = listOf("あなた方を見守る方々の魂を読み解き\n今、あの人の本音をお伝えいたしましょう",
                "この”片想い”を成就させるために\nあなたに必要な護符を授けましょう",
                "2人の前世の魂をこの世に口寄せし\n宿縁の正体を明らかにしましょう",
                "数珠を弾き、あなたの身を清めることで\n今後のご縁を強固に結びつけましょう")
        val gifMenuSecondText = listOf("▲▲近い将来、偽れぬその想いを▲▲\n▲▲あなたに伝える時が来るようです▲▲",
                "▲▲2人の結末は既に決まっております▲▲\n▲▲大丈夫、信じてこの先ご覧ください▲▲",
                "▲▲この縁は絶対的な物だったのです▲▲\n▲▲知る覚悟が出来ましたらご覧ください▲▲",
                "▲▲眩く、力強く輝く数珠に触れることで▲▲\n▲▲結婚への道筋がより進展いたしますよ▲▲")

        val pendulumRecommendItemcd = listOf("free004", "free009", "free011")
        val tarotRecommendItemcds = listOf("free005", "free010", "free012")

        /**
         * These switches are const false, so any branch on them is fixed at compile time; forDebug
         * also picks the API host and the isTest flag below.
         */
        const val appType = 1
        const val forDebug = false
        const val skipReleasedCheck = false
        const val skipMonthlyContractStatusCheck = false
        const val skipPurchase = false
        const val monthlyContractPurchaseId = "com.example.sampledivination.monthly"
        /**
         * A plain val, not const like its neighbours, so it cannot appear where a compile-time
         * constant is required.
         */
        val inputEditTextLength = 8

        const val projectName = "SampleDivination"
        const val appCode = "MTD"
        const val externalAppCode = ""
        const val onayamiAppCode = "MTO"
        const val productionDomain = "app-api.fortune-vendor.example"
        const val developmentDomain = "api-test.fortune-vendor.example"
        const val dailyFortuneItemcd = "free001" // 今日の運勢
        const val slideDailyFortuneItemcd = "free100" // 今日の運勢
        const val basicFortuneItemcd1 = "free002" // 基本運勢
        const val basicFortuneItemcd2 = "free003" // 基本運勢
        /**
         * Starts as Point(), that is (0, 0), and is a var shared by the whole app, so a read made
         * before it is assigned sees zeros.
         */
        var displaySize = Point()
        const val lineDefaultDisplayWidth = 568

        /**
         * A const string may interpolate packageName, declared further down, when it names it as
         * Prefix.packageName, because both are compile-time constants. The result ends in
         * "packagename=com.example.sampledivination".
         */
        const val appManagerDataUrl = "https://app.fortune-vendor.example/AppManager/apps/show?packagename=${Prefix.packageName}"
        const val iconAdDataUrl = "https://app.fortune-vendor.example/AppManager/apps/sort/recent?os=android&num=15"

        // API認証
        private const val segment = "getsugaku"
        /**
         * Returns the same text as the fortuneApiAuthId constant, and the next function does the
         * same for fortuneApiAuthPassword.
         */
        fun resultApiAuthId() = "YOUR_API_AUTH_ID"
        fun resultApiAuthPassword() = "YOUR_API_AUTH_PASSWORD"

        // 条件が真のときだけ値を返し、偽ならnullを返す
        fun <T> Boolean.then(other: T): T? = if (this) other else null

        /**
         * With forDebug false, then returns null and the elvis falls back to productionDomain;
         * setting forDebug to true moves every builder below to developmentDomain.
         */
        fun fortuneApiUrl() = "https://" + (forDebug.then(developmentDomain) ?: productionDomain)

        /**
         * Each builder appends the private segment, then appCode and, where given, itemcd,
         * inserted as passed without encoding; for example, preResultUrl("MTD", "free001") yields
         * the host followed by /getsugaku/MTD/free001/preresult.
         */
        fun contentsInfoUrl(appCode: String): String = fortuneApiUrl() + "/${segment}/${appCode}/contents_info"
        fun preResultUrl(appCode: String, itemcd: String): String = fortuneApiUrl() + "/${segment}/${appCode}/${itemcd}/preresult"
        fun lastUpdateUrl(appCode: String): String = fortuneApiUrl() + "/${segment}/${appCode}/last_update"
        fun resultUrl(appCode: String, itemcd: String): String = fortuneApiUrl() + "/${segment}/${appCode}/${itemcd}/result"

        /**
         * For adNumber 3 the path ends in SampleDivination/ad3.html, because projectName is
         * interpolated from the constant.
         */
        fun advertisingUrl(adNumber: Int): String = "https://fortune-vendor.example/dev/ad_android/${projectName}/ad${adNumber}.html"
        const val gcmSenderId = "YOUR_GCM_SENDER_ID"
        /**
         * Read by appManagerDataUrl above through Prefix.packageName.
         */
        const val packageName = "com.example.sampledivination"
        const val gcmAddTermUrl = "https://app.fortune-vendor.example/GCMServer/register"

        const val purchaseHeader = ""
        const val fortuneAppNaviUrl = "https://app.fortune-vendor.example/osusume/osusumes"
        const val appName = "山田花子占い"
        const val fortuneApiAuthId = "YOUR_API_AUTH_ID"
        const val fortuneApiAuthPassword = "YOUR_API_AUTH_PASSWORD"

        /**
         * Uses developmentDomain directly rather than fortuneApiUrl, so forDebug has no effect
         * here; the trailing ? leaves the query for the caller to append.
         */
        fun sendPurchaseDataUrl(): String {
            return "https://${developmentDomain}/gazer/purchase?"
        }

        // アイコン広告
        fun iconAdImageUrl(projectName: String): String {
            return "https://img.fortune-vendor.example/dev/app/images/Icon@2x-${projectName}.png"
        }

        fun newAppInfoGeneratorUrl(): String {
            // With forDebug false this ends in flag[isTest]=false, and the brackets are sent as
            // literal characters.
            return "https://app.fortune-vendor.example/NewAppInfoGenerator/json/show?flag[isAndroid]=true&flag[isTest]=" + (forDebug.then("true") ?: "false")
        }

        const val mailTitle = "問い合わせ：SampleDivination"
        const val mailBody = "平素は山田花子占いをご愛顧いただき誠にありがとうございます。\n"+"以下お問い合わせ内容をご記述の上、送信ボタンを押していただけますようお願いいたします。\n\n"+"◆端末情報：<description>\n◆メニュー名：\n◆お名前：\n◆お問い合わせ内容：\n\n\n"
        const val inquiryAddress = "info@fortune-vendor.example"
        const val connectionErrorMainMessage = "サーバーとの通信に失敗しました。"
        const val connectionErrorSubMessage = "通信環境をお確かめ下さい。"

        /**
         * Joining string literals with + still gives a compile-time constant, so const is allowed
         * here.
         */
        const val divinationIntroduction1 = "目に見えない世界と繋がるために、代々語り継がれてきた特別な「経文」、「祭文」を唱えることにより、あなたを見守ってくださっている方々の言葉を紡いでいきます。\n" +
                "その経文、祭文の文節は一節ごと、代々口伝で習い覚えます。\n" +
                "本鑑定ではあなただけの経文、祭文を唱えることであなたの身をお守りしてくださっている方々と繋がり、「口寄せ」と呼ばれる交信を行い、あなたと、見えない世界の橋渡しをしていきます。\n" +
                "私の手に触れていただき一緒に祭文を詠むことで、あなたの周りの方々と強く繋がり、その言葉をお伝えしていくことができます。\n\n" +
                "口寄せが専門と思われている「イタコ」ですが、津軽地方ではより身近な存在として日常に溶け込んでいます。\n" +
                "その鑑定の一つに数珠を使った「御弾き数珠」の鑑定と、神様を降ろして言葉を伝える「オシラ様の護符」を用いています。\n" +
                " 今あなたに何が訪れているのか。\n" +
                "また問題の根本的な原因は何なのかを明らかにするため、このような数珠や護符を用いて鑑定を行います。\n\n" +
                "◆御弾き数珠について\n" +
                "今、あなたの周囲でどんなことが起こっているのか。\n" +
                "特別な数珠を弾き、吉凶を見ることで鑑定を行っていきます。\n" +
                "数珠の玉はあなたの身を清めることにも繋がり、イタコがちょっとしたお祓いや、ご相談者様の症状を鎮めるために用います。\n" +
                "本鑑定では口寄せの前にこの数珠を用い、今の状況を見るとともに、身を清める意味で触れていただくことでその言葉をより紡ぎだしやすくします。\n\n" +
                "◆オシラ様の護符について\n" +
                "口寄せで呼び出す多くは仏様ですが、お祓いや占いの時は日本全国の神様をお呼びたてして鑑定を行います。\n" +
                "八百万と呼ばれる神様が今あなたに必要な言葉を下してくださることでしょう。\n" +
                "本鑑定ではその護符に触れることで言葉を繋いでいきます。\n" +
                "神様の力を借りて、悪いものを祓い、あなたに訪れる出来事のすべてを明らかにしていきます。\n"

        /**
         * A raw string keeps its line breaks exactly as typed and has no trimIndent, so its
         * continuation lines start at column zero to avoid leading spaces.
         */
        const val fortuneTellerText1 = """山田花子
1972年、青森県八戸市生まれ。
南部八戸イタコ六世代。
現役のイタコでは最年少のため、「最後のイタコ」と呼ばれる。南部一之宮・櫛引八幡宮の流れをくむ非常に信心深い家庭に育つ。
幼少の頃からイタコとの縁も深く、中学三年生のときに「イタコになろう」と決意。
南部八戸イタコ五世代・佐藤はな氏に弟子入りし、高校一年生の夏から イタコ修行を始める。
1991年7月、恐山の夏の大祭（毎年20～24日）でイタコとしてデビューを果たした。
現在は、八戸市在住の郷土史家・鈴木一郎氏に師事しながら“オシラ様遊ばせ”など青森に根付く信仰や風習を後世に引き継ぐべく活動中。


■実績
『最後のイタコ』（扶桑社）2013年7月
山本まゆりの八戸イタコ紀行 （ぶんか社コミックス）2016年7月

東北STANDERD　2013年
ライブドアニュース　2013年7月
ダヴィンチ・ニュース　2013年8月
BOOK朝日：著者に会いたい　2013年10月

TBS　水トク　2017年1月25日『世界の怖い夜』　最後のイタコ　山田花子"""

        /**
         * Same raw-string rule as above: indenting these lines would put the indentation into the
         * displayed text.
         */
        const val fortuneTellerText2 = """自らが憑代となり、あの世とこの世、神の世界と私たちをつなぐのが私達、イタコの仕事です。仏様の言葉を伝える口寄せも、家々の守り神オシラ様を遊ばせる「オシラ様遊ばせ」も古くから東北の人々の暮らしに根付いてきました。
あの世の存在、そして私達『イタコ』という存在はごく身近なものでした。
イタコは過去何代もの間、近年でいう身近なヒーラーやカウンセラーとして、大きな役目を果たしてきたのです。

イタコは死者や神仏の代弁者として、あの世とこの世をつなぎ、人々の心を癒し元気づける役目を果たして来ました。
日々、見えない世界から伝えられるメッセージを人に届けるこの仕事を、私は天職だと受け止めています。
あわただしい現代では立ち止まる時間がなかなかないかもしれません。
ただあなたを見守って下さっている存在は必ずいます。
ふと想いを向ければあたたかな安らぎを感じられることでしょう。
私たちが、常に神仏に見守られていることを忘れないためにも、日本最後のイタコとして、また私が『日本最後』にならないためにも。

これからも見えない世界とつながり、その言葉をこの世に伝え、そしてこの伝承を世に伝えていければと感じています。
ここで出会ったあなたが温かく導かれますように。"""
    }
}
