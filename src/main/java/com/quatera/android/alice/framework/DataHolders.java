/*
 * Holds one eagerly created instance of each static game-data holder and points each one at its
 * resource file. The holders are public final fields, so every caller shares the same objects for
 * the life of a DataHolders. setupPlist only assigns paths. The first seven holders read JSON
 * files under jsondata/ and the rest read plist files under data/. Only the book data depends on
 * the language argument.
 */
package com.quatera.android.alice.framework;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.GameData;
import com.quatera.android.alice.staticdata.BakeStoryHolder;
import com.quatera.android.alice.staticdata.BookHolder;
import com.quatera.android.alice.staticdata.CardGameHolder;
import com.quatera.android.alice.staticdata.CharaHolder;
import com.quatera.android.alice.staticdata.CropEvoHolder;
import com.quatera.android.alice.staticdata.EvolutionHolder;
import com.quatera.android.alice.staticdata.ExpansionHeartHolder;
import com.quatera.android.alice.staticdata.ExpansionPriceHolder;
import com.quatera.android.alice.staticdata.FoodHolder;
import com.quatera.android.alice.staticdata.FriendShipHolder;
import com.quatera.android.alice.staticdata.FriendStoryHolder;
import com.quatera.android.alice.staticdata.GrowingHolder;
import com.quatera.android.alice.staticdata.HeartHolder;
import com.quatera.android.alice.staticdata.HouseHolder;
import com.quatera.android.alice.staticdata.MarketSdHolder;
import com.quatera.android.alice.staticdata.QuestHolder;
import com.quatera.android.alice.staticdata.SatchelHolder;
import com.quatera.android.alice.staticdata.ShroomsHolder;
import com.quatera.android.alice.staticdata.TutorialHolder;
import com.quatera.android.alice.staticdata.XpLvHolder;

public class DataHolders {
	private final RootStage rootStage;

	/**
	 * Each field is created with the object and never reassigned. Code that keeps a reference to a
	 * holder sees whatever setupPlist later sets on it.
	 */
	public final MarketSdHolder marketSdHolder = new MarketSdHolder();
	public final FoodHolder foodHolder = new FoodHolder();
	public final CropEvoHolder cropEvoHolder = new CropEvoHolder();
	public final SatchelHolder satchelHolder = new SatchelHolder();
	public final HeartHolder heartsHolder = new HeartHolder();
	public final QuestHolder questHolder = new QuestHolder();
	public final XpLvHolder xpLvHolder = new XpLvHolder();
	public final TutorialHolder tutorialHolder = new TutorialHolder();
	public final BakeStoryHolder bakeStoryHolder = new BakeStoryHolder();
	public final CharaHolder charaHolder = new CharaHolder();
	public final ShroomsHolder shroomsHolder = new ShroomsHolder();
	public final ExpansionPriceHolder expansionPriceHolder = new ExpansionPriceHolder();
	public final ExpansionHeartHolder expansionHeartHolder = new ExpansionHeartHolder();
	public final BookHolder bookHolder = new BookHolder();
	public final CardGameHolder cardGameHolder = new CardGameHolder();
	public final EvolutionHolder evolutionHolder = new EvolutionHolder();
	public final HouseHolder houseHolder = new HouseHolder();
	public final GrowingHolder growingHolder = new GrowingHolder();
	public final FriendShipHolder friendShipHolder = new FriendShipHolder();
	public final FriendStoryHolder friendStoryHolder = new FriendStoryHolder();

	public DataHolders(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	/**
	 * Paths are relative resource paths. Calling this again re-points the same holder objects
	 * rather than creating new ones.
	 */
	public void setupPlist(GameData.Lang lang) {
		// These seven holders take JSON files from the jsondata folder.
		tutorialHolder.setPlist("jsondata/TutorialAlice.json");
		bakeStoryHolder.setPlist("jsondata/BakeStory.json");
		marketSdHolder.setPlist("jsondata/MarketSdAlice.json");
		questHolder.setPlist("jsondata/QuestAlice.json");
		cardGameHolder.setPlist("jsondata/CardGame.json");
		charaHolder.setPlist("jsondata/CharaAlice.json");
		heartsHolder.setPlist("jsondata/HeartsAlice.json");
		// From here on, every holder takes a plist file from the data folder.
		foodHolder.setPlist("data/FoodAlice.plist");
		cropEvoHolder.setPlist("data/CropEvo.plist");
		satchelHolder.setPlist("data/Satchel.plist");
		xpLvHolder.setPlist("data/XpLvAlice.plist");
		shroomsHolder.setPlist("data/Shrooms.plist");
		expansionPriceHolder.setPlist("data/ExpansionPrice.plist");
		expansionHeartHolder.setPlist("data/ExpansionHeart.plist");
		// Only GameData.Lang.JA selects the Japanese book. Every other value, including null,
		// falls to the English file.
		if(lang == GameData.Lang.JA) {
			bookHolder.setPlist("data/alice_book_ja.plist");
		} else {
			bookHolder.setPlist("data/alice_book_en.plist");
		}
		evolutionHolder.setPlist("data/Evolution.plist");
		houseHolder.setPlist("data/House.plist");
		growingHolder.setPlist("data/Growing.plist");
		friendShipHolder.setPlist("data/Friendship.plist");
		friendStoryHolder.setPlist("data/Friendstory.plist");
	}
}
