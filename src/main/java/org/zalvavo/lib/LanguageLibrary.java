/*
 * Translates user-interface text between Japanese and English for the app. Each instance builds
 * three lookup tables when it is constructed. getString maps Japanese phrases to English, and
 * getStringFromCode maps numeric message codes to text in either language. The public language
 * field picks the table on every call, so changing it later switches the output without rebuilding
 * anything. When a lookup misses, getString falls back to its Japanese input and getStringFromCode
 * falls back to a fixed placeholder; both write a debug log line.
 */
package org.zalvavo.lib;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LanguageLibrary {
    private static final String DEBUG_TAG = "LanguageLibrary";
    public static final String LAN_JP = "jp";
    public static final String LAN_EN = "en"; 
    /**
     * The constructor always overwrites this default, even with null, so the initial value is
     * never seen by callers.
     */
    public String language = LAN_JP;
	/**
	 * Maps Japanese phrase to English phrase in one direction only. Several keys share the value
	 * "Completion", which is fine because nothing looks up by the English side.
	 */
	private Map<String, String> str_map = new HashMap<String, String>();
	/**
	 * Holds the Japanese message text for each code. setCodeString fills it in step with
	 * code_str_en, so both maps always hold the same set of ids.
	 */
	private Map<Integer, String>code_str_ja = new HashMap<Integer, String>();
	private Map<Integer, String>code_str_en = new HashMap<Integer, String>();
    
    /**
     * lang is stored as given with no check. Only equality with LAN_JP matters, so "en", "fr" or
     * "" all select English, and null selects Japanese.
     */
    public LanguageLibrary(String lang)
    {
    	language = lang;
    	// Runs on every construction, so each instance owns its own full copy of all tables.
    	init_lib();
    }
    
    /**
     * Example with language "en": getString("戻る") returns "Back", while getString("未知") has no
     * entry, logs, and returns "未知" unchanged. With "jp" or null, the input is returned as is and
     * the table is never read.
     */
    public String getString(String jp_value)
    {
    	String return_val = null;
    	// Any non-null value other than "jp" counts as English, including LAN_EN and unknown
    	// codes.
    	if(language != null && !language.equals(LAN_JP))
    	{
    		if(str_map.containsKey(jp_value))
    		{
    			return_val = str_map.get(jp_value);
    		}
    	}else{
    		// In Japanese mode the key is the answer itself, so no Japanese table is needed for
    		// phrases.
    		return_val = jp_value;
    	}
    	// Reached on a table miss in English mode. It is also reached in Japanese mode when
    	// jp_value is null, which then returns null. For any non-null input the result is never
    	// null.
    	if(return_val == null)
    	{
    		Log.d(DEBUG_TAG, jp_value+" に対応する"+language+"はありません。");
    		// The fallback shows the Japanese key rather than nothing, so a missing English entry
    		// degrades to Japanese text.
    		return_val = jp_value;
    	}
    	return return_val;
    }
    
    /**
     * Unlike getString, a miss returns a fixed English placeholder in both modes. Example: code 50
     * falls in the unassigned gap between 23 and 100 and yields "NO LANGUAGE VALUE...". A null id
     * also misses, because HashMap.containsKey(null) is false when no null key was stored.
     */
    public String getStringFromCode(Integer id)
    {
    	String return_val = null;
    	// Uses the same rule as getString: null or "jp" picks the Japanese map, and every other
    	// value picks the English one.
    	if(language != null && !language.equals(LAN_JP))
    	{
    		if(code_str_en.containsKey(id))
    		{
    			return_val = code_str_en.get(id);
    		}
    	}else{
    		if(code_str_ja.containsKey(id))
    		{
        		return_val = code_str_ja.get(id);
    		}
    	}
    	if(return_val == null)
    	{
    		Log.d(DEBUG_TAG, "Code："+id+" に対応する"+language+"はありません。");
    		// The placeholder is not localised and carries no code, so the debug log is the only
    		// record of which id failed.
    		return_val = "NO LANGUAGE VALUE...";
    	}
    	return return_val;
    }
    
    /**
     * Only put calls, in fixed order. A repeated key or id would silently keep the later value.
     */
    private void init_lib()
    {
    	str_map.put("背景ショップ", "Background shop");
    	str_map.put("戻る", "Back");
    	str_map.put("閉じる", "Close");
    	str_map.put("変更", "It changes.");
    	str_map.put("エラー", "Error.");
    	str_map.put("変更完了", "Completion");
    	str_map.put("アイテムショップ", "Furniture store");
    	str_map.put("購入", "Purchase");
    	str_map.put("売却", "Sale");
    	str_map.put("購入完了", "Completion");
    	str_map.put("売却完了", "Completion");
    	str_map.put("メッセージ一覧", "Message list");
    	str_map.put("他ユーザの部屋", "Other users' room");
    	str_map.put("共有", "Share");
    	str_map.put("不動産ショップ", "Real estate agency");
    	str_map.put("引越す", "It moves out.");
    	str_map.put("引越し完了", "Completion");
    	str_map.put("未設定", "tap to save");
    	// Identity entry. Even without it, the fallback in getString would return "-" unchanged.
    	str_map.put("-", "-");
    	str_map.put("見る", "Open");
    	str_map.put("削除", "Deletion");
    	str_map.put("削除完了", "Completion");
    	str_map.put("レイアウト名", "Layout name");
    	str_map.put("保存", "Preservation");
    	str_map.put("保存完了", "Completion");
    	str_map.put("招待コード", "Invitation code");
    	str_map.put("所持数", "possession");
    	str_map.put("配置済", "placed");
    	str_map.put("置く", "places");
    	str_map.put("選択", "select");
    	str_map.put("NICE!!送信確認", "NICE!!");
    	str_map.put("送信", "Transmission");
    	str_map.put("投稿する", "Contribution");
    	str_map.put("部屋の投稿", "Contribution layout");
    	str_map.put("壁紙一覧", "Wallpaper list");
    	str_map.put("天井一覧", "Ceiling list");
    	str_map.put("床一覧", "Floor list");
    	str_map.put("壁紙変更", "Change wall");
    	str_map.put("所持アイテム一覧", "Possession item list");
    	str_map.put("全て", "All");   
    	str_map.put("収納", "Storage");
    	str_map.put("アート", "Art");
    	str_map.put("椅子", "Chair");
    	str_map.put("カーテン", "Curtain");
    	str_map.put("鏡", "Mirror");
    	str_map.put("楽器", "Musical instrument");
    	str_map.put("家電", "Household appliance");
    	str_map.put("キッチン", "Kitchen article");
    	str_map.put("カーペット", "Carpet");
    	str_map.put("照明", "Lighting");
    	str_map.put("食品", "Food");
    	str_map.put("植物", "Plant");
    	str_map.put("寝具", "Bedding");
    	str_map.put("机", "Desk");
    	str_map.put("時計", "Clock");
    	str_map.put("動物", "Animal");
    	str_map.put("その他", "Other");
    	str_map.put("家具ガチャ", "Lot shop");
    	str_map.put("回す", "Drawn lots");
    	
    	// Codes 1 to 23 and 100 to 150 run without gaps. Codes 24 to 99 and 151 to 900 are not
    	// assigned, so they return the placeholder.
    	setCodeString(1, 
    			"アイテムは40個まで置く事が出来ます。",
    			"The furniture which can be placed is to 40 pieces. ");
    	setCodeString(2, 
    			"部屋を撮影しました。", 
    			"The room was photoed.");
    	setCodeString(3,
    			"素敵な部屋になりました！",
    			"KIt became a great room!");
    	// The two texts contain line breaks and differ beyond translation, so an edit to one
    	// language is not mirrored in the other.
    	setCodeString(4, 
    			"myRoom for Android で素敵な部屋を作りました！\n\n[for kindle]\nhttp://www.amazon.com/gp/mas/dl/android?p=org.zalvavo.myroom.amazon.jp\n[for Android]\nhttps://play.google.com/store/apps/details?id=org.zalvavo.activities",
    			"The great room was made from \"myRoom for Android!\"\n\n[for kindle]\nhttp://www.amazon.com/gp/mas/dl/android?p=org.zalvavo.myroom.amazon.jp\n[for Android]\nhttps://play.google.com/store/apps/details?id=org.zalvavo.myroom.en");
    	setCodeString(5, 
    			"現在の部屋を保存していつでも呼び出す事が出来ます。\n※ 保存した部屋のレイアウト変更はできません。", 
    			"The present room can be saved and it can call at any time. but can't change layout.");
    	setCodeString(6, 
    			"現在の部屋をコレクションに登録しました", 
    			"The layout was saved.");
    	setCodeString(7, 
    			"現在の部屋をコレクションに登録しますか？\n保存した部屋のレイアウトは変更できません。", 
    			"Is a layout saved?\n(can't change layout.)");
    	setCodeString(8, 
    			"レイアウト名を1文字～10文字で入力して下さい", 
    			"Please input a layout name within ten characters.");
    	setCodeString(9, 
    			"選択した部屋をコレクションから削除しますか？", 
    			"Is a layout deleted ?");
    	setCodeString(10, 
    			"選択した部屋をコレクションから削除しました",  
    			"The layout was deleted.");
    	setCodeString(11, 
    			"レイアウトをmyRoomサーバに投稿しすると他のユーザに見てもらう事が出来ます。\nこの部屋を投稿しても宜しいですか？", 
    			"If it contributes to a server and a layout is carried out, I can get other users to see.\nDoes it contribute ?");
    	setCodeString(12, 
    			"レイアウトをmyRoomサーバに投稿しました。", 
    			"The layout was contributed to the server.");
    	setCodeString(13, 
    			"myRoomサーバへの接続に失敗しました。", 
    			"Connection with a server went wrong.");
    	setCodeString(14, 
    			"myRoomサーバに投稿された部屋最新30件を表示します。", 
    			"The 30 layout newest contributed to the server is displayed.");
    	setCodeString(15, 
    			"NICE!!は1日に5回までしか送信できません。", 
    			"[NICE!!] is transmit to 5 times on the 1day.");
    	setCodeString(16, 
    			"NICE!!を送信しますか？", 
    			"Does it transmit [NICE!!] ?");
    	setCodeString(17, 
    			"NICE!!の送信に失敗しました。", 
    			"Transmission went wrong.");
    	setCodeString(18, 
    			"受信したメッセージを新着順で表示します。\n(メッセージには有効期限がありますのでご注意下さい。)", 
    			"The received message is displayed in order of new arrival. \n(Please keep in mind that there is the term of validity in a message.)");
    	setCodeString(19, 
    			"プレゼントを受け取りました。", 
    			"The present was received.");
    	setCodeString(20, 
    			"この部屋の壁紙は変更できません。", 
    			"The wallpaper of this room cannot be changed.");
    	setCodeString(21, 
    			"この部屋の壁紙を変更しますか？", 
    			"Is wallpaper changed ?");
    	setCodeString(22, 
    			"壁紙を変更しました。", 
    			"Wallpaper was changed.");
    	setCodeString(23, 
    			"全てのアイテムを持ち物に戻します。よろしいですか？", 
    			"All the items are returned to a property. Is it all right? ");
    	setCodeString(100, 
    			"アップデートをチェックしています", 
    			"Checking update...");
    	setCodeString(101,
    			"アップデートファイルをダウンロードしています。",
    			"Downloading update files..");
    	setCodeString(102,
    			"アップデートの確認を行ってください",
    			"Please check update.");
    	setCodeString(103,
    			"一覧をダウンロード中です。",
    			"Information is under acquisition.");
    	setCodeString(104,
    			"NICE!!を送信中です。",
    			"Now transmissing");
    	setCodeString(105, 	 
    			"NICE!!を送信しました。",
    			"It transmitted [NICE!!].");
    	setCodeString(106,
    			"招待コード入力",
    			"Invitation codes");
    	setCodeString(107,
    			"myRoom for Androidへようこそ！\n招待してくれたユーザのコードを入力するとプレゼントが貰えるよ！",
    			"Welcome to myRoom for Android!\nA present can be got if a user's invited code is inputted !");
    	setCodeString(108,
    			"招待コードが入力されていません",
    			"The invitation code is not inputted.");
    	setCodeString(109,
    			"招待コードが正しくありません",
    			"An invitation code is not right.");
    	setCodeString(110,
    			"招待コードを送信しました。",
    			"The invitation code was transmitted.");
    	setCodeString(111,
    			"myRoomへ友達を招待する",
    			"A friend is invited to myRoom. ");
    	setCodeString(112,
    			"招待したお友達が招待コードを入力するとボーナスをプレゼント！招待コードを送って一緒にmyRoomを楽しんでみてください！\n※招待された側にもボーナスが付与されます。",
    			"An input of an invitation code of the friend who invited will give a bonus! Please send an invitation code and enjoy myRoom together! \n(A bonus is also given to the invited side.)");
    	setCodeString(113,
    			"myRoomで一緒に遊ぼう！",
    			"Let's play myRoom together!");
    	setCodeString(114,
    			"myRoomで一緒に素敵な部屋を作りませんか？\n\n[for kindle]\nhttp://www.amazon.com/gp/mas/dl/android?p=org.zalvavo.myroom.amazon.jp\n[for Android]\nhttps://play.google.com/store/apps/details?id=org.zalvavo.activities \n\n招待コードを入力したらボーナスももらえるよ♪",
    			"Isn't the room great together made from [myRoom] ? \n\n[for kindle]\nhttp://www.amazon.com/gp/mas/dl/android?p=org.zalvavo.myroom.amazon.jp\n[for Android]\nhttps://play.google.com/store/apps/details?id=pname:org.zalvavo.myroom.en\n\na bonus can also be got if an invitation code is inputted");
    	setCodeString(115,
    			"招待コード",
    			"Invitation code");
    	setCodeString(116,
    			"招待コードは既に送信済です",
    			"It is already transmitting settled.");
    	setCodeString(117,
    			"Gemが足りません。\nGemを購入しますか？",
    			"Gem is insufficient.\nIs Gem purchased?");
    	setCodeString(118,
    			"Myroが足りません。\nMyroを購入しますか？",
    			"Myro is insufficient.\nIs Myro purchased?");
    	setCodeString(119,
    			"購入が完了しました。",
    			"Purchase was completed.");
    	setCodeString(120,
    			"起動してくれて有難う！",
    			"Thank you for starting today also!");
    	setCodeString(121,
    			"新しい部屋に引っ越しました",
    			"It moved out.");
    	setCodeString(122,
    			"ここでは回転できません",
    			"Here, it cannot rotate.");
    	setCodeString(123,
    			"このアイテムは回転できません",
    			"It cannot be rotated by this item.");
    	setCodeString(124, 
    			"招待コードを入力",
    			"Input An invitation code.");
    	setCodeString(125, 
    			"招待コードを送る",
    			"Sent An invitation code.");
    	setCodeString(126,
    			"次回から表示しない",
    			"It does not display from next time.");
    	setCodeString(127, 
    			"この部屋の天井は変更できません。",
    			"The ceiling of this room cannot be changed.");
    	setCodeString(128, 
    			"この部屋の天井を変更しますか？",
    			"Is ceiling changed ?");
    	setCodeString(129, 
    			"この部屋の床は変更できません。",
    			"The floor of this room cannot be changed.");
    	setCodeString(130, 
    			"この部屋の床を変更しますか？",
    			"Is floor changed ?");
    	setCodeString(131, 
    			"天井を変更しました。",
    			"Ceiling was changed.");
    	setCodeString(132, 
    			"床を変更しました。",
    			"Floor was changed.");
    	setCodeString(133, 
    			"アップデート確認",
    			"Update check.");
    	setCodeString(134, 
    			"家具データのアップデート確認を行っても宜しいですか？\n・アップデート作業を行わない場合、\n　機能が制限されます。\n・アップデートには数分時間が掛かる場合があります。",
    			"May I perform the update check of furniture data? \n- A function is restricted when not doing update work. \n- Time may take several minutes for update.");
    	setCodeString(135, 
    			"確認する",
    			"It checks.");
    	setCodeString(136, 
    			"確認しない",
    			"Does not check.");
    	setCodeString(137, 
    			"鍵を購入",
    			"Buy this room's key");
    	setCodeString(138, 
    			"部屋の鍵を購入しました。今後はこの部屋に無料で引っ越す事が出来ます。",
    			"The key of the room was purchased. He can move to this room for free from now on. ");
    	// A fragment with a leading space and an open bracket. It is returned exactly as stored,
    	// spaces included.
    	setCodeString(139, 
    			"  [ 鍵 : ",
    			"  [ this room's key : ");
    	setCodeString(140, 
    			"所持済",
    			"It has.");
    	setCodeString(141, 
    			"鍵を購入するとこの部屋が借り放題になります。",
    			"If a key is purchased, he can move to the room freely. ");
    	setCodeString(142,
    			"一言メッセージ",
    			"Comment");
    	// Codes 143 and 144 hold identical pairs. Each id is stored on its own, so changing one
    	// leaves the other untouched.
    	setCodeString(143,
    			"売却",
    			"Sale");
    	setCodeString(144,
    			"売却",
    			"Sale");
    	setCodeString(145,
    			"所持数",
    			"Possession");
    	setCodeString(146, 
    			"売却が完了しました。",
    			"Sale was completed.");
    	setCodeString(147, 
    			"画面を素早く2回タップすると元に戻ります",
    			"It will return, if the tap of the screen is carried out twice quickly.");
    	setCodeString(148, 
    			"結果を確認",
    			"Show result");
    	setCodeString(149, 
    			"抽選結果",
    			"Lottery result");
    	setCodeString(150, 
    			"以下のアイテムが当選しました",
    			"The following items were acquired.");
    	
    	// Codes 901 to 906 form a separate block. Codes 907 to 916 are unassigned and fall to the
    	// placeholder.
    	setCodeString(901, "通信中です", "It is under communication.");
    	setCodeString(902, "通信に失敗しました。", "Communication went wrong.");
    	setCodeString(903, 
    			"クリーンアップデートを行いますか？", 
    			"Is clean update performed?");
    	setCodeString(904, 
    			"ファイルを展開中です。\n(この作業には数分掛かる事があります。)", 
    			"Now installing...\n(Time may take several minutes for this work.)");
    	setCodeString(905, 
    			"はい", 
    			"Yes");
    	setCodeString(906, 
    			"いいえ", 
    			"No");
    	// Repeats only the first line of codes 117 and 118, without the purchase question.
    	setCodeString(917, 
    			"Gemが足りません。", 
    			"Gem is insufficient.");
    	setCodeString(918, 
    			"Myroが足りません。", 
    			"Myro is insufficient.");
    }
    /**
     * The single writer for both code maps. Putting into both maps here keeps every id present in
     * both languages, so a code never resolves in one language and misses in the other.
     */
    private void setCodeString(Integer id, String ja_string, String en_string)
    {
    	code_str_ja.put(id, ja_string);
    	code_str_en.put(id, en_string);
    }
}
