/*
 * Loads one gacha's prize table and draws from it. The constructor reads gacha_conf.xml from
 * stored text, or from assets when none is stored. It keeps the prize rows under the gacha tag
 * whose id matches and sums their rates. lot draws a random number below that sum, walks the rows
 * to find the prize, records its bonus gem and myro, and builds its Item.
 */
package org.zalvavo.app.myroom;

import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.zalvavo.common.CommonActivity;
import org.zalvavo.lib.LanguageLibrary;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ガチャ: material/gacha_conf.xml の <gacha id=...> と、その中の景品
 * <prize item_id rate gem myro/> (rateは当たりやすさの重み、gem/myroはオマケ)。
 */
public class Gacha {

	public String id;
	public String title;
	public int cost = 0;								//必要なGem
	public String thumb_list;							//サムネイル画像のパス
	public Integer lot_gem = 0;							//直前の抽選のオマケGem
	public Integer lot_myro = 0;						//直前の抽選のオマケMyro

	private final CommonActivity cm;
	private final AssetManager as;
	private final LanguageLibrary lang;
	private final List<String[]> prizes = new ArrayList<String[]>();	// {item_id, rate, gem, myro}
	private int total_rate = 0;
	private final Random random = new Random();

	public Gacha(CommonActivity cm, String id, AssetManager as, LanguageLibrary lang){
		this.cm = cm;
		this.id = id;
		this.as = as;
		this.lang = lang;
		thumb_list = "material/gacha/" + id + "/thum.png";
		try {
			String file_name = "material/gacha_conf.xml";
			String xmlStr = cm.loadStringData(file_name);
			XmlPullParser xmlPullParser = Xml.newPullParser();
			if(xmlStr == null){
				InputStream is = as.open(file_name);
				xmlPullParser.setInput(is, "UTF-8");
			}else{
				xmlPullParser.setInput(new StringReader(xmlStr));
			}
			// Set by each gacha tag, so prize tags count for whichever gacha tag came last, until
			// another gacha tag appears.
			boolean mine = false;
			for(int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()){
				if(eventType != XmlPullParser.START_TAG) continue;
				if("gacha".equals(xmlPullParser.getName())){
					mine = id.equals(xmlPullParser.getAttributeValue(null, "id"));
				}else if(mine && "prize".equals(xmlPullParser.getName())){
					String[] prize = { xmlPullParser.getAttributeValue(null, "item_id"),
							xmlPullParser.getAttributeValue(null, "rate"),
							xmlPullParser.getAttributeValue(null, "gem"),
							xmlPullParser.getAttributeValue(null, "myro") };
					// rate must be an integer; otherwise parseInt throws NumberFormatException,
					// which the catches below do not handle.
					total_rate += Integer.parseInt(prize[1]);
					prizes.add(prize);
				}
			}
		} catch (IOException e) {
			Log.d("gacha", e.getMessage());
		} catch (XmlPullParserException e) {
			Log.d("gacha", e.getMessage());
		}
	}

	/**
	 * 重みに応じて景品を1つ抽選する。景品がなければnull。
	 */
	public Item lot(){
		// Cleared first, so a null draw leaves both bonuses at 0.
		lot_gem = 0;
		lot_myro = 0;
		if(total_rate <= 0) return null;
		int r = random.nextInt(total_rate);
		for(String[] prize : prizes){
			// With rates 70 and 30, r = 65 ends at the first prize (65 - 70 < 0), while r = 85
			// leaves 15 and ends at the second.
			r -= Integer.parseInt(prize[1]);
			if(r < 0){
				if(prize[2] != null) lot_gem = Integer.valueOf(prize[2]);
				if(prize[3] != null) lot_myro = Integer.valueOf(prize[3]);
				return new Item(cm, prize[0], as, lang.language);
			}
		}
		return null;
	}
}
