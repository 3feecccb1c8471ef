/*
 * Holds the app's fixed data as static constants grouped into nested classes: URL prefixes, font
 * and image sizes, two-language text, tutorial ordering, and the resource ids of raw JSON files
 * and drawables. Nothing here has behaviour or changing state; other code reads these arrays by
 * index. Three indexing schemes recur. A language index selects Japanese at 0 and English at 1. A
 * size index from 0 to 4 is shared by the five-entry arrays. A one-based item number is made
 * possible by a -1 placeholder at index 0 of the item-keyed tables.
 */
package com.pelnoza.animerious;

public class Resource {
	
	public static final String ANIMERIOUS_ITEM_ID = "com.pelnoza.animerious.tutorial";
	/**
	 * Ends in a query parameter with no value, so an id is appended directly to form a full
	 * address; the prefix is not usable on its own.
	 */
	public static final String ANIMERIOUS_MOVIE_URL = "http://app.example/youtube.php?id=";
	/**
	 * Ends with a path separator, so a file name is concatenated straight onto it without adding
	 * one.
	 */
	public static final String ANIMERIOUS_IMAGE_URL = "http://media.example/Android_3/";


	/**
	 * The three int constants are row indexes into FONT_SIZES, not sizes themselves.
	 */
	public static class Font{
		public static final String FONT_NAME = "SnellRoundhandScript.ttf";
		public static final int SHELF_TITLE = 0;
		public static final int SHELF_TITLE2 = 1;
		public static final int TUTORIAL_TEXT = 2;
		/**
		 * The row is chosen by a style constant and the column by the size index. For example,
		 * FONT_SIZES[TUTORIAL_TEXT][3] is 16 and FONT_SIZES[SHELF_TITLE][0] is 20. Each row keeps
		 * five entries to match the other size arrays.
		 */
		public static final int[][] FONT_SIZES = {{20,22,24,26,28},{18,20,22,24,26}, {14,14,14,16,16}};
	}
	
	public static final class AboutThisApp{
		/**
		 * Each text array here holds two versions, Japanese at index 0 and English at index 1, so
		 * the same language index used elsewhere selects between them.
		 */
		public static final String[] ABOUT_THIS_APP_DESCRIPTION_FIRST = 
			{"「Animerious（アニメリアス）」は、プロのイラストレーターによる、" +
		"様々な「日本のアニメスタイル」イラスト制作術が学べるチュートリアルアプリです。" +
		"詳細でわかり易い豊富な画像解説に加え、動画での制作工程も収録しており、" +
		"隅々までプロの制作テクニックを体験できることが特徴のアプリです。\n\n" +
		"各制作ステップへすばやく移動できる直感的な操作フローや、" +
		"気に入った制作ステップにはブックマークをできるなど、" +
		"ユーザービリティ面も充実しています。\n \n " +
		"各チュートリアルには、イラストのキャラクターメイキング、スケッチテクニックから、" +
		"ペインティングまで、制作の全工程が収録されており、数々のプロの技を余すこころ無くお楽しみいただけます。" +
		"プロの方ももちろん、これからデジタルイラストを始めたい方、絵に興味がある方にも、" +
		"「Animerious（アニメリアス）」はお勧めです！！",
		"Animerious is a tutorial app that allows users to study various "
		+ "Japanese anime style illustration production techniques used "
		+ "by professional illustrators. In addition to a plethora of "
		+ "detailed, easy to understand image commentaries, the app also "
		+ "includes production processes shown on video, making this an app "
		+ "characterized by the ability to experience professional "
		+ "production techniques in meticulous detail. \n \n"
		+ "The Animerious app also has enhanced usability, including an intuitive "
		+ "operation flow that lets the user transfer quickly to each "
		+ "production step, and the ability to bookmark favorite "
		+ "production steps. \n \n"
		+ "All production processes from illustration character creation and "
		+ "sketching to painting are included in each tutorial so users can "
		+ "fully enjoy lots of professional techniques. We recommend Animerious "
		+ "for professionals as well as people who want to start doing "
		+ "digital illustration from now on and people interested in paintings!!"};
		/**
		 * A second block of text, kept apart from the first and indexed the same way by language.
		 */
		public static final String[] ABOUT_THIS_APP_DESCRIPTION_SECONDE = {"今後も良質なチュートリアルを追加予定です。"+"" +
		"\n\nこのアプリについてのお問い合わせは以下のe-mailまたは、Message formからどうぞ！" +
		"“もっとこんなチュートリアルが見たい！”などご意見、ご要望等があれば是非ご連絡ください。\n"+
			"\n" +
			"e-mail: info@studio.example\n"+
			"facebook: facebook.com/example-page\n"+
			"twitter: twitter.com/example_page",
			"We are planning to add more high quality tutorials in the future.\n\n" +
			"If you have any inquiries regarding this app, please mail us at the address " +
			"below or from the message form. Please contact us if you would like to see" +
			"more of this kind of tutorial or have any other opinions or requests.\n " +
			"\n" +
			"e-mail: info@studio.example\n"+
			"facebook: facebook.com/example-page\n"+
			"twitter: twitter.com/example_page"
	};
	}
	
	public static final class Order{
		/**
		 * PRO_ORDER lists 1 to 9 in the order given and BASIC_ORDER lists 10 to 12. Together they
		 * name each number from 1 to 12 exactly once, the same one-based range that indexes
		 * JsonFiles.tutorial and overview.
		 */
		public static final int[] PRO_ORDER = {2,3,1,4,5,6,7,8,9};
		public static final int[] BASIC_ORDER = {11,12,10};
		/**
		 * These id lists take values from the same one-based range. The values 4, 5 and 6 also
		 * appear in PRO_ORDER, and 7 and 10 each form single-item lists.
		 */
		public static final int[] ACHIEVEMENT_CONDITON_IDS = {4,5,6};
		public static final int[] ACHIEVEMENT_IDS = {7};
		public static final int[] FACEBOOK_IDS = {10};
	}

	/**
	 * Language-indexed title and message for a restore notice, with entry 0 in Japanese and entry
	 * 1 in English.
	 */
	public static class FirstDialog{
		public static final String[] TITLE = {"リストア","Restore"};
		public static final String[] MESSAGE = {"今回大幅なバージョンアップのため、購入済みのチュートリアルが初期化されています。シェルフ画面のリストアボタンを押し、購入済み状態に復元してください。料金は発生しません。",
		"Thank you for updating Animerious!" +"" +
		"The purchased items has been reset, as the version up is a huge renewal." +
		"Please use the 'restore button' from the shelf menu to restore the purchased items."};
	}
	
	public static final class FacebookContents{
		public static final String URL = "http://home.example";
		//Facebook
		public static final String[][] DIALOG_MENU = {{"シェア","購入"},{"Share","Purchase"}};
		/**
		 * The name, caption, description and message arrays follow the same two-entry language
		 * layout. The English parts are joined with +, so any space between pieces has to be
		 * inside the literals themselves.
		 */
		public static final String[] NAME = 	{"Animerious : スマートフォンでプロのアニメ絵の描き方が学べるCGイラストチュートリアルアプリ“Animerious（アニメリアス）”がiOS/Androidで絶賛リリース中！",
			"Animerious : Top quality anime-style illustration" + "" +
			"tutorials available as iPhone/iPad/Android app!"};
		public static final String[] CAPTION = {"スマートフォンでプロのアニメ絵の描き方が学べるCGイラストチュートリアルアプリ“Animerious（アニメリアス）”がiPhone/iPad/Androidで絶賛リリース中！",
		"Top quality anime-style illustration tutorials" + "" +
		"available as iPhone/iPad/Android app!"};
		public static final String[] DESCRIPTION ={"豊富な画像と動画解説で、隅々までプロの制作テクニックを体験でき、新バージョンからは初級者編、上級者編を実装するなど、スキル面でも充実の内容に進化！",
		"Animerious is a tutorial app that allows usersto study various Japanese anime style illustration production techniquesused by professional illustrators."};
		public static final String[] DIALOG_MESSAGE = {"Facebookシェアしてこのチュートリアルを無料でGET! \n ※このチュートリアルのリストア機能は有料購入した際のみに適用されます。",
		"Introduce Animerious to your friends in" + "Facebook to unclock" +
		" this cute tutorial for free! \n *This tutorial is" +
		"restorable by 'restore' function only when purchased."};
	}
	
	public static class MessageForm{
		/**
		 * Language-indexed, with the Japanese form page at index 0 and the English one at index 1.
		 */
		public static final String[] URL ={"http://app.example/request-ja.html",
			"http://app.example/request-en.html"};
	}
	
	public static class JsonFiles{
		/**
		 * Zero-based, unlike the tables below: common01 sits at index 0, so item n is common[n -
		 * 1].
		 */
		public static final int[] common = {	R.raw.common01,
			R.raw.common02,
			R.raw.common03,
			R.raw.common04,
			R.raw.common05,
			R.raw.common06,
			R.raw.common07,
			R.raw.common08,
			R.raw.common09,
			R.raw.common10,
			R.raw.common11,
			R.raw.common12};
		/* 0 = japanese, 1 = english*/
		public static final int[][] tutorial = {
			{   -1,
				R.raw.tutorial01_ja,
				R.raw.tutorial02_ja,
				R.raw.tutorial03_ja,
				R.raw.tutorial04_ja,
				R.raw.tutorial05_ja,
				R.raw.tutorial06_ja,
				R.raw.tutorial07_ja,
				R.raw.tutorial08_ja,
				R.raw.tutorial09_ja,
				R.raw.tutorial10_ja,
				R.raw.tutorial11_ja,
				R.raw.tutorial12_ja},

			{	-1,
				R.raw.tutorial01_en,
				R.raw.tutorial02_en,
				R.raw.tutorial03_en,
				R.raw.tutorial04_en,
				R.raw.tutorial05_en,
				R.raw.tutorial06_en,
				R.raw.tutorial07_en,
				R.raw.tutorial08_en,
				R.raw.tutorial09_en,
				R.raw.tutorial10_en,
				R.raw.tutorial11_en,
				R.raw.tutorial12_en}};

		/**
		 * Same shape as tutorial: the row is the language and the column is a one-based item
		 * number with -1 at column 0, so overview[0][12] is overview12_ja. Valid item numbers are
		 * 1 to 12; column 0 yields -1, not a resource.
		 */
		public static final int[][] overview = {
			{
				-1,
				R.raw.overview01_ja,
				R.raw.overview02_ja,
				R.raw.overview03_ja,
				R.raw.overview04_ja,
				R.raw.overview05_ja,
				R.raw.overview06_ja,
				R.raw.overview07_ja,
				R.raw.overview08_ja,
				R.raw.overview09_ja,
				R.raw.overview10_ja,
				R.raw.overview11_ja,
				R.raw.overview12_ja},
			{
				-1,
				R.raw.overview01_en,
				R.raw.overview02_en,
				R.raw.overview03_en,
				R.raw.overview04_en,
				R.raw.overview05_en,
				R.raw.overview06_en,
				R.raw.overview07_en,
				R.raw.overview08_en,
				R.raw.overview09_en,
				R.raw.overview10_en,
				R.raw.overview11_en,
				R.raw.overview12_en}};

	}

	public static class Ids {
		/**
		 * One-based like the JSON tables, with 15 usable entries (shelf01 to shelf15), three more
		 * than the twelve tutorial files. Index 0 is the -1 placeholder.
		 */
		public static final int[] thumbnails={-1,
			R.drawable.shelf01,
			R.drawable.shelf02,
			R.drawable.shelf03,
			R.drawable.shelf04,
			R.drawable.shelf05,
			R.drawable.shelf06,
			R.drawable.shelf07,
			R.drawable.shelf08,
			R.drawable.shelf09,
			R.drawable.shelf10,
			R.drawable.shelf11,
			R.drawable.shelf12,
			R.drawable.shelf13,
			R.drawable.shelf14,
			R.drawable.shelf15};
		/**
		 * Same one-based layout but only entries 1 to 12. Items 7 and 10 use lock variants, and
		 * all others match thumbnails. Indexes 13 to 15 are valid in thumbnails but throw
		 * ArrayIndexOutOfBoundsException here.
		 */
		public static final int[] lockThumbnails={-1,
			R.drawable.shelf01,
			R.drawable.shelf02,
			R.drawable.shelf03,
			R.drawable.shelf04,
			R.drawable.shelf05,
			R.drawable.shelf06,
			R.drawable.shelf07_lock,
			R.drawable.shelf08,
			R.drawable.shelf09,
			R.drawable.shelf10_lock,
			R.drawable.shelf11,
			R.drawable.shelf12};
		/**
		 * Ordered by the size index. MOVIE_BTN, NO_MOVIE_BTN, BOOKMARK, DIGEST, COMPLETE,
		 * GO_TO_TUTORIAL_BTN2 and the SIZE arrays all have five entries, so one index from 0 to 4
		 * is valid in each.
		 */
		public static final int[] MOVIE_BTN ={R.drawable.movie_320,
			R.drawable.movie_360,
			R.drawable.movie_450,
			R.drawable.movie_600,
			R.drawable.movie_800};
		public static final int[] NO_MOVIE_BTN ={R.drawable.no_movie_320,
			R.drawable.no_movie_360,
			R.drawable.no_movie_450,
			R.drawable.no_movie_600,
			R.drawable.no_movie_800};
		public static final int BUY_BTN = R.drawable.getitnow;
		public static final int DOWNLOAD_BTN = R.drawable.download;
		public static final int[] BOOKMARK = {	R.drawable.bookmark_320,
			R.drawable.bookmark_360,
			R.drawable.bookmark_450,
			R.drawable.bookmark_600,
			R.drawable.bookmark_800};
		/**
		 * Plain integers rather than resource ids, increasing with the size index. At index 2 the
		 * value is 304, beside movie_450 in MOVIE_BTN.
		 */
		public static final int[] MOVIE_SIZE = {228, 246, 304, 384, 508};
		public static final int[] BOOKMARK_SIZE = {226, 268, 324, 434, 640};
		public static final int BACKGROUND_BASIC = R.drawable.grid_iphone;
		public static final int BACKGROUND_BOOKMARK = R.drawable.bg_redline_grid_iphone;
		public static final int LOGO = R.drawable.about_logo;
		public static final int BACKGROUND = R.drawable.large_grid;
		public static final int SHELF_BANNER = R.drawable.shelf_banner;
		public static final int SHELF_BTN = R.drawable.shelf_btn;
		public static final int NEXT_BTN = R.drawable.next_btn;
		public static final int[] DIGEST = {	R.drawable.digest_320,
			R.drawable.digest_360,	R.drawable.digest_450,
			R.drawable.digest_600,
			R.drawable.digest_800};
		public static final int[] COMPLETE = {	R.drawable.completed_320,
			R.drawable.completed_360,
			R.drawable.completed_450,
			R.drawable.completed_600,
			R.drawable.completed_800};
		public static final int GO_TO_TUTORIAL_BTN = R.drawable.goto_tutorial_btn;
		public static final int[] DIGEST_SIZE = {	252, 312, 356, 470,
			640};
		public static final int[] COMPLETE_SIZE = {	388, 408, 544, 730,
			960};
		/**
		 * All five entries are the same drawable, so the size index does not change the result
		 * here, while the array keeps the five-entry layout shared with the other size arrays.
		 */
		public static final int[] GO_TO_TUTORIAL_BTN2 ={R.drawable.goto_tutorial_btn,
			R.drawable.goto_tutorial_btn,
			R.drawable.goto_tutorial_btn,
			R.drawable.goto_tutorial_btn,
			R.drawable.goto_tutorial_btn};
		public static final int GET_MORE_TUTORIAL = R.drawable.get_more_tutorial_btn;
		public static final int LOCK_THUMBNAIL = R.drawable.lock_thumbnail;
		public static final int RESTORE = R.drawable.restore;
		public static final int COMING_SOON = R.drawable.comingsoon;

		/**
		 * The outer index is the size index (0 to 4) and the inner index is a one-based step
		 * number from 1 to 7, with -1 at position 0. For example, STEPS[2][3] is step_3_450.
		 */
		public static final int[][] STEPS = {
			{	-1,
				R.drawable.step_1_320,
				R.drawable.step_2_320,
				R.drawable.step_3_320,
				R.drawable.step_4_320,
				R.drawable.step_5_320,
				R.drawable.step_6_320,
				R.drawable.step_7_320},
			{	-1,
				R.drawable.step_1_360,
				R.drawable.step_2_360,
				R.drawable.step_3_360,
				R.drawable.step_4_360,
				R.drawable.step_5_360,
				R.drawable.step_6_360,
				R.drawable.step_7_360},
			{	-1,
				R.drawable.step_1_450,
				R.drawable.step_2_450,
				R.drawable.step_3_450,
				R.drawable.step_4_450,
				R.drawable.step_5_450,
				R.drawable.step_6_450,
				R.drawable.step_7_450},
			{	-1,
				R.drawable.step_1_600,
				R.drawable.step_2_600,
				R.drawable.step_3_600,
				R.drawable.step_4_600,
				R.drawable.step_5_600,
				R.drawable.step_6_600,
				R.drawable.step_7_600},
			{	-1,
				R.drawable.step_1_800,
				R.drawable.step_2_800,
				R.drawable.step_3_800,
				R.drawable.step_4_800,
				R.drawable.step_5_800,
				R.drawable.step_6_800,
				R.drawable.step_7_800}};

		/**
		 * One value per size index, in the same order as the rows of STEPS.
		 */
		public static final int[] STEP_SIZE = {	186, 206, 272, 382,
			452};

		// drawable resource ids
		public static class Menus{
			/**
			 * Held as literal integers, unlike the R.drawable references above, so they do not
			 * follow changes to the generated R class.
			 */
			public static final int ABOUT_THIS_APP = 2130837505;
			public static final int BOOKMARK = 2130837507;
			public static final int OVERVIEW = 2130837588;
			public static final int MESSAGE_FORM = 2130837576;
			public static final int WALLPAPER = 2130837657;

			/**
			 * One-based like the other item tables: index 0 is -1 and indexes 1 to 9 hold ids.
			 */
			public static final int[] CHAPTERS = {-1,
				2130837513,
				2130837514,
				2130837515,
				2130837516,
				2130837517,
				2130837518,
				2130837519,
				2130837520,
				2130837521};

			public static final int HEADER = 2130837575;
			public static final int BUTTON = 2130837574;  
			public static final int BACGROUND = 2130837573;
			public static final int SHELF_BASIC = 2130837609;
			public static final int SHELF_PRO = 2130837610;
		}
	}
}
