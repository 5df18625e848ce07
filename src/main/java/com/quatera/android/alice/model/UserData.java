/*
 * Holds one player's saved game state and converts it to and from JSON with libGDX. The state
 * covers currencies, level, unlock sets, item and progress maps, an 80x80 tile grid and a 14x14
 * area map. The RootStage constructor starts a new game by calling clearFarm and then setup. The
 * JSON constructor instead runs loadData, which resets the grid with clearFarm, rebuilds areas
 * from their mapArea codes and then lays the saved tiles on top. Area (ax, ay) covers tiles ax*6+1
 * to ax*6+6 on each axis; every area helper writes its tiles and its mapArea code together. The
 * game methods adjust counters with caps, expand the farm and route in-app purchases back through
 * addBuyItem.
 */
package com.quatera.android.alice.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Timer;
import com.quatera.android.alice.framework.DataHolders;
import com.quatera.android.alice.framework.PackageType;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.wateringcan.WateringCanUtil;
import com.quatera.android.alice.staticdata.CardGame;
import com.quatera.android.alice.staticdata.Chara;
import com.quatera.android.alice.staticdata.CropEvo;
import com.quatera.android.alice.staticdata.Food;
import com.quatera.android.alice.staticdata.Heart;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.staticdata.Quest;
import com.quatera.android.alice.staticdata.Satchel;
import com.quatera.android.alice.staticdata.XpLv;
import com.quatera.android.common.billing.BillingCallback;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class UserData {

	/**
	 * Upper cap that addFood keeps food counts under.
	 */
	public static final int FOOD_MAX = 9999;

	/**
	 * Filled with a random UUID by setup, or by loadData when the save has none.
	 */
	public String uuid = "";
	public String code = "";
	public String code_debug = "";
	/**
	 * Only takes effect through isDebugMode, which also requires a debug package.
	 */
	public boolean debugMode = false;
	public boolean debugSell = false;
	public boolean debugCrop = false;
	public boolean debugUnlimited = false;

	public String name = "";
	public int lv = 1;
	public int xp = 0;
	/**
	 * addCoin caps coin at 9,999,999 but sets no lower bound, so deductions can go below zero.
	 */
	public int coin = 0;
	public int heart = 0;
	public int mushroom = 0;

	/** カゴ */
	public int basket = 1;

	/** 種プレゼントの残りの待ち時間（秒） */
	public int hybridWaitSec = 0;

	/** 前回購入日 */
	public long lastPurchase = -1;

	/** 作成日 */
	public long createdDate = System.currentTimeMillis();

	/** 通販アンロック回数 */
	public int unlockMarketCount = 0;
	/** コインアンロック回数 */
	public int unlockAreaCoinCount = 0;
	/** ハートアンロック回数 */
	public int unlockAreaHeartCount = 0;

	/** チュートリアル状態 */
	public int tutorial = 0;
	public int tutorial2 = 0;
	public int tutorial3 = 0;

	/** ラインテキスト */
	public String lineText = "";

	/** オプション */
	public boolean optionBgm = true;
	public boolean optionSe = true;
	public boolean optionNotify = true;

	public long shroomsTime;

	/** ミニゲーム関連 */
	public boolean miniGameHelpShown = false;
	public int miniGameHeartCount;
    public long miniGameHeartLastTime;

    public String registrationId;

	/** アイテム管理 */
	public HashSet<Integer> livingChara = new HashSet<Integer>();
	/**
	 * Like the other id sets, it is rebuilt wholesale from its JSON array in loadData, so the save
	 * text must contain the key.
	 */
	public HashSet<Integer> unlockedBasket = new HashSet<Integer>();
	public HashSet<Integer> unlockedDeco = new HashSet<Integer>();
	/**
	 * Kept in insertion order. The RootStage constructor seeds it with 101, the id that setup
	 * places on the starting farm.
	 */
	public LinkedHashSet<Integer> buyFlag = new LinkedHashSet<Integer>();
	public LinkedHashSet<String> favorite = new LinkedHashSet<String>();
    public LinkedHashSet<String> collaboration = new LinkedHashSet<String>();
	/**
	 * Maps item id to stored count. addWarehouse removes an entry once it drops to zero or below,
	 * so a present entry always holds a positive count.
	 */
	public HashMap<Integer, Integer> warehouse = new HashMap<Integer, Integer>();
	/**
	 * Play counts per card game id, capped by increaseMiniGamePlayCount at no_shuffle_count + 1.
	 */
	HashMap<Integer, Integer> miniGamePlayCount = new HashMap<Integer, Integer>();
	HashMap<Integer, Integer> miniGameWinCount = new HashMap<Integer, Integer>();

	int inviteId;

	int inviteCount;

	int invitePopupId;

	int invitePopupMode;

	int inviteNotifyId;

	long inviteNotifyTime;

	/** フード */
	HashMap<Integer, Integer> foods = new HashMap<Integer, Integer>();
	/** 実のレベル */
	HashMap<Integer, Integer> treeLv = new HashMap<Integer, Integer>();

	/** 水やり */
	HashMap<Integer, Integer> rateOfHarvestAmount = new HashMap<Integer, Integer>();

	/**
	 * Saved and loaded by loadData only when the key is present.
	 */
	HashMap<Integer, Integer> friendShipsByChara = new HashMap<Integer, Integer>();

	/**
	 * Maps quest id to points so far. A stored -1 means the quest is complete, and
	 * addQuestProgress then refuses further points.
	 */
	public TreeMap<Integer, Integer> questProgress = new TreeMap<Integer, Integer>();

	/**
	 * Indexed [y][x]. clearFarm fills every cell, so code that reads tiles runs after it.
	 */
	public TileData[][] tileData = new TileData[80][80];

	/**
	 * Indexed [ay][ax], one code per 6x6 area. unLockArea writes 50, makeCloud 97, makeExpandable
	 * 98 and makeUnExpandable 99, and market areas hold their id from 1 to 9.
	 */
	public int[][] mapArea = new int[14][14];

	public final RouletteState rouletteState;

	private final RootStage rootStage;
	private final DataHolders dataHolders;
	public MarketOrder marketOrder;

	/**
	 * Leaves the final collaborators null and marketOrder unset, so only the plain fields are
	 * usable.
	 */
	public UserData() {
		rouletteState = null;
		rootStage = null;
		dataHolders = null;
	}
	/**
	 * Builds state from save text. rootStage stays null and MarketOrder gets no save manager, so
	 * methods that reach rootStage need the RootStage constructor instead.
	 */
	public UserData(DataHolders holders, String jsonText) {
		rootStage = null;
		dataHolders = holders;
		marketOrder = new MarketOrder(dataHolders, null);
		rouletteState = new RouletteState(null);
		loadData(jsonText);
	}

	/**
	 * New-game start: 1000 coins, 11 hearts, level 1 with xp equal to level 1's required_xp, and
	 * every market item with a non-zero default_flag unlocked.
	 */
	public UserData(RootStage rootStage) {
		this.rootStage = rootStage;
		this.dataHolders = rootStage.dataHolders;
		this.marketOrder = new MarketOrder(dataHolders, rootStage.saveDataManager);
		this.rouletteState = new RouletteState(rootStage);
		this.name = rootStage.localizableUtil.getText("fa1_text2", "");
		this.coin = 1000;
		this.mushroom = 0;
		this.heart = 11;
		this.lv = 1;
		XpLv xpLv = rootStage.dataHolders.xpLvHolder.findByLv(this.lv);
		this.xp = xpLv.required_xp;

		Map<Integer, MarketSd> msds = rootStage.dataHolders.marketSdHolder.findAll();
		for(MarketSd msd : msds.values()) {
			if(msd.default_flag != 0) {
				unlockedDeco.add(msd.id);
			}
		}
		buyFlag.add(101);

		// clearFarm must run first because setup writes into the TileData objects it allocates.
		// setup also needs rootStage, which only this constructor sets.
		clearFarm();
		setup();
	}

	public boolean isDebugMode() {
		return debugMode && PackageType.isDebugModePackage();
	}

	/**
	 * Counts every tile with a positive id, keyed by id. A market's 4x4 block therefore counts 16
	 * under the market id, and cells cleared by setNoneTile count under 9999.
	 */
	public Map<Integer, Integer> getFarmDecoCountMap() {
		Map<Integer, Integer> result = new HashMap<Integer, Integer>();
		for (TileData[] row : tileData) {
			for (TileData td : row) {
				if (td.id > 0) {
					Integer id = result.get(td.id);
					if (id == null) {
						id = 0;
					}
					id++;
					result.put(td.id, id);
				}
			}
		}
		return result;
	}

	/**
	 * Total owned is the count placed on the farm plus the count in the warehouse. For example, 2
	 * placed and 3 stored gives 5.
	 */
	public int getDecoCount(int id) {
		Map<Integer, Integer> farmDecoCountMap = getFarmDecoCountMap();
		Integer farmDecoCount = farmDecoCountMap.get(id);
		int farmCount = farmDecoCount != null ? farmDecoCount : 0;
		Integer wareCount = warehouse.get(id);
		if (wareCount != null) {
			farmCount += wareCount;
		}
		return farmCount;
	}

	public void addWarehouse(int id, int count) {
		// Ids whose hundreds digit is 5 (500 to 599) are never stored. A count of zero changes
		// nothing.
		if (id / 100 != 5) {
			Integer wareCount = warehouse.get(id);
			if (count > 0) {
				if (wareCount == null) {
					wareCount = 0;
				}
				wareCount += count;
				warehouse.put(id, wareCount);
			}
			// A removal only applies when an entry exists. For example, 3 stored minus 5 gives -2,
			// so the entry is removed rather than kept negative.
			if (count < 0 && wareCount != null) {
				wareCount += count;
				if (wareCount <= 0) {
					warehouse.remove(id);
				}
				else {
					warehouse.put(id, wareCount);
				}
			}
		}
	}

	/**
	 * Copies the fields onto the existing grid cell rather than replacing the object. When msd is
	 * missing, it looks one up from the id.
	 */
	public void putTileData(TileData td) {
		int ox = td.x;
		int oy = td.y;
		tileData[oy][ox].baseTime = td.baseTime;
		tileData[oy][ox].initTime = td.initTime;
		tileData[oy][ox].gid = td.gid;
		tileData[oy][ox].id = td.id;
		tileData[oy][ox].sdType = td.sdType;
		tileData[oy][ox].isFlip = td.isFlip;
		if (td.msd == null) {
			MarketSd msd = dataHolders.marketSdHolder.findById(td.id);
			tileData[oy][ox].msd = msd;
		} else {
			tileData[oy][ox].msd = td.msd;
		}
		tileData[oy][ox].updateSort();

		// An object of size 22 also claims the three cells up-left, left and up of its anchor,
		// which become gids 1, 2 and 3 with id 0 and sort 9999999. The anchor must therefore have
		// x and y of at least 1. getSaveData skips those gids, and this branch recreates them when
		// the anchor is loaded.
		if (tileData[oy][ox].msd != null && tileData[oy][ox].msd.size == 22) {
			tileData[oy - 1][ox - 1].baseTime = 0;
			tileData[oy - 1][ox - 1].initTime = 0;
			tileData[oy - 1][ox - 1].gid = 1;
			tileData[oy - 1][ox - 1].id = 0;
			tileData[oy - 1][ox - 1].sdType = 0;
			tileData[oy - 1][ox - 1].isFlip = false;
			tileData[oy - 1][ox - 1].msd = null;
			tileData[oy - 1][ox - 1].sort = 9999999;

			tileData[oy][ox - 1].baseTime = 0;
			tileData[oy][ox - 1].initTime = 0;
			tileData[oy][ox - 1].gid = 2;
			tileData[oy][ox - 1].id = 0;
			tileData[oy][ox - 1].sdType = 0;
			tileData[oy][ox - 1].isFlip = false;
			tileData[oy][ox - 1].msd = null;
			tileData[oy][ox - 1].sort = 9999999;

			tileData[oy - 1][ox].baseTime = 0;
			tileData[oy - 1][ox].initTime = 0;
			tileData[oy - 1][ox].gid = 3;
			tileData[oy - 1][ox].id = 0;
			tileData[oy - 1][ox].sdType = 0;
			tileData[oy - 1][ox].isFlip = false;
			tileData[oy - 1][ox].msd = null;
			tileData[oy - 1][ox].sort = 9999999;
		}
	}

	/**
	 * Resets all 6400 cells to id 0, gid 0, then lays down the fixed blocks. Their gids 1000 and
	 * 1001 are never saved, so this call alone restores them on load.
	 */
	public final void clearFarm() {
		for (int y = 0; y < 80; y++) {
			for (int x = 0; x < 80; x++) {
				TileData td = new TileData();
				td.x = x;
				td.y = y;
				td.id = 0;
				td.gid = 0;
				td.isFlip = false;
				td.updateSort();
				tileData[y][x] = td;
			}
		}
		// Worked positions: for i = 0 the blocks start at (7,31), (7,37) and (37,67); for i = 5
		// they start at (37,1), (37,7) and (67,37).
		int ax = 7;
		int ay = 31;
		for (int i = 0; i < 6; i++) {
			makeUnExpandable(ax + (i * 6), ay - (i * 6), -200);
			makeUnExpandable(ax + (i * 6), ay + 6 - (i * 6), -200);
			makeUnExpandable(ax + 30 + (i * 6), ay + (30 + 6) - (i * 6), 300);
		}
		// For i = 0 these start at (13,43) and (43,13), stepping 6 tiles diagonally for four
		// blocks each.
		for (int i = 0; i < 4; i++) {
			makeUnExpandable(ax + 6 + (i * 6), ay + 12 + (i * 6), 30);
			makeUnExpandable(ax + 36 + (i * 6), ay - 18 + (i * 6), 30);
		}
	}

	/**
	 * Lays out a new farm: 8 blocks through makeCloud, 33 through makeExpandable in three bands
	 * (6, 21 and 6 blocks), then unlocks the centre and places item 101.
	 */
	public final void setup() {
		this.uuid = UUID.randomUUID().toString();
		makeCloud(13, 37, -1, -200);
		makeCloud(25, 25, 2, -200);
		makeCloud(37, 13, 1, -200);
		makeCloud(49, 25, 4, 200);
		makeCloud(25, 49, -1, 200);
		makeCloud(61, 37, 5, 600);
		makeCloud(49, 49, 6, 600);
		makeCloud(37, 61, 3, 600);
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 3; j++) {
				makeExpandable(31 + (6 * j), 19 + (6 * i), 200);
			}
		}
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 7; j++) {
				makeExpandable(19 + (6 * j), 31 + (6 * i), 200);
			}
		}
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 3; j++) {
				makeExpandable(31 + (6 * j), 49 + (6 * i), 200);
			}
		}

		// Area (6,6) covers tiles 37 to 42. The middle band already made it expandable at (37,37),
		// so this call overwrites it to open ground and mapArea code 50.
		unLockArea(6, 6);

		MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(101);
		TileData td = new TileData();
		td.x = 41;
		td.y = 41;
		td.id = msd.id;
		td.sdType = 1;
		td.gid = 5;
		// Backdating baseTime by msd.seconds means the full duration has already elapsed at
		// creation. For example, 60 seconds puts it 60,000 ms before now.
		td.baseTime = System.currentTimeMillis() - msd.seconds * 1000;
		td.initTime = td.baseTime;
		putTileData(td);
	}

	/**
	 * Clears the whole 6x6 block, marks the inner 4x4 with the market id and gid 1002, then sets
	 * gid 24 and a sort key on the cell at offset (1,1).
	 */
	private void makeMarket(int x, int y, int id, int addSort) {
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 6; j++) {
				TileData td = tileData[y + i][x + j];
				td.id = 0;
				td.gid = 0;
			}
		}
		for (int i = 1; i < 5; i++) {
			for (int j = 1; j < 5; j++) {
				TileData td = tileData[y + i][x + j];
				td.id = id;
				td.gid = 1002;
			}
		}

		TileData td = tileData[y + 1][x + 1];
		td.id = id;
		td.gid = 24;
		// Worked: for x=13, y=19 and addSort -30, the sort is (15+21)*100 + |15-21| - 30 = 3576.
		td.sort = ((x + 1 + 1) + (y + 1 + 1)) * 100 + Math.abs((x + 1 + 1) - (y + 1 + 1)) + addSort;

		// Callers pass x = ax*6+1, so (x-1)/6 recovers the area index.
		int ax = (x - 1) / 6;
		int ay = (y - 1) / 6;
		mapArea[ay][ax] = id;
	}
	/**
	 * Picks the sort offset by diagonal position: -30 when x+y is at most 8, 200 when it is at
	 * least 16, and 210 otherwise. For example, area (4,6) sums to 10, so it gets 210.
	 */
	public void unlockMarketArea(int x, int y, int id) {
		int addSort = 210;
		if (x + y <= 8) {
			addSort = -30;
		}
		if (x + y >= 16) {
			addSort = 200;
		}
		makeMarket((x * 6) + 1, (y * 6) + 1, id, addSort);
	}
	/**
	 * Clears the 6x6 tiles of area (x,y) to id 0, gid 0. For example, (6,6) covers rows and
	 * columns 37 to 42. loadData also calls it for every saved code 50.
	 */
	public void unLockArea(int x, int y) {
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 6; j++) {
				TileData td = tileData[y * 6 + i + 1][x * 6 + j + 1];
				td.id = 0;
				td.gid = 0;
			}
		}

		mapArea[y][x] = 50;
	}

	/**
	 * Marks the block with id -1, gid 1005, then gives its corner gid 1004, the passed id and a
	 * sort key. Worked sort for (13,37) with -200: (14+38)*100 + 24 - 200 = 5024, stored in
	 * mapArea[6][2].
	 */
	private void makeCloud(int x, int y, int id, int addSort) {
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 6; j++) {
				TileData td = tileData[y + i][x + j];
				td.id = -1;
				td.gid = 1005;
			}
		}
		TileData td = tileData[y][x];
		td.id = id;
		td.gid = 1004;
		td.sort = ((x + 1) + (y + 1)) * 100 + Math.abs((x + 1) - (y + 1)) + addSort;

		int ax = (x - 1) / 6;
		int ay = (y - 1) / 6;
		mapArea[ay][ax] = 97;
	}

	/**
	 * Same pattern as makeCloud with gids 1001 and 1000 and mapArea code 99. For example, (7,31)
	 * lands in mapArea[5][1].
	 */
	private void makeUnExpandable(int x, int y, int addSort) {
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 6; j++) {
				TileData td = tileData[y + i][x + j];
				td.id = -1;
				td.gid = 1001;
			}
		}
		TileData td = tileData[y][x];
		td.id = -1;
		td.gid = 1000;
		td.sort = ((x + 1) + (y + 1)) * 100 + Math.abs((x + 1) - (y + 1)) + addSort;

		int ax = (x - 1) / 6;
		int ay = (y - 1) / 6;
		mapArea[ay][ax] = 99;
	}

	/**
	 * Same pattern with gid 1003 for the block, gid 23 for the corner and mapArea code 98.
	 * isUnlockAreaEnabled accepts this code.
	 */
	private void makeExpandable(int x, int y, int addSort) {
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 6; j++) {
				TileData td = tileData[y + i][x + j];
				td.id = -1;
				td.gid = 1003;
			}
		}
		TileData td = tileData[y][x];
		td.id = -1;
		td.gid = 23;
		td.sort = ((x + 1) + (y + 1)) * 100 + Math.abs((x + 1) - (y + 1)) + addSort;

		int ax = (x - 1) / 6;
		int ay = (y - 1) / 6;
		mapArea[ay][ax] = 98;
	}

	/**
	 * Grants the product's virtual_currency as hearts when spare1 is 1 and as coins otherwise.
	 * lastPurchase is stamped only when the product id is known.
	 */
	public void addBuyItem(RootStage rootStage, String productId) {
		Heart heartPlist = rootStage.dataHolders.heartsHolder.findByProductId(productId);
		if (heartPlist != null) {
			if (heartPlist.spare1 == 1) {
				this.addHeart(heartPlist.virtual_currency);
			}
			else {
				this.addCoin(heartPlist.virtual_currency);
			}
			this.lastPurchase = System.currentTimeMillis();
		}
	}

	/**
	 * Shows the wait layer for the length of a purchase. onSuccess and onFail run on the game
	 * thread, and the finally blocks hide the layer even if those callbacks throw.
	 */
	public void buyHeart(final RootStage rootStage, final String priceKey, final Runnable onSuccess, final Runnable onFail) {
		rootStage.gameData.waitLayer.setVisible(true);
		// Hides the wait layer one second after it is invoked. The same Runnable is handed to
		// buyItem so that side can also hide it.
		final Runnable remove = new Runnable() {
			@Override
			public void run() {
				Timer.schedule(new Timer.Task() {
					@Override
					public void run() {
						Platform.log("wait clear");
						rootStage.gameData.waitLayer.setVisible(false);
					}
				}, 1);
			}
		};
		BillingCallback callback = new BillingCallback() {
			@Override
			public void onGetItem(String productId) {
				// The grant goes through rootStage.userData, the stage's current state, followed
				// by a save request.
				rootStage.userData.addBuyItem(rootStage, productId);
				rootStage.saveDataManager.requestSave();
			}

			@Override
			public void onSuccess(final String productId) {
				Platform.log("buy - success - id=" + productId);
				Platform.runGameThread(new Runnable() {
					@Override
					public void run() {
						try {
							onSuccess.run();
						} finally {
							remove.run();
						}
					}
				});
			}

			@Override
			public void onCancel() {
				Platform.log("buy - cancel");
				Platform.runGameThread(new Runnable() {
					@Override
					public void run() {
						remove.run();
					}
				});
			}

			@Override
			public void onFailure(String productId, int errorCode) {
				Platform.log("buy - failure id=" + productId + "/error code=" + errorCode);
				Platform.runGameThread(new Runnable() {
					@Override
					public void run() {
						try {
							onFail.run();
						} finally {
							remove.run();
						}
					}
				});
			}

			@Override
			public void onRecover() {
				Platform.runGameThread(new Runnable() {
					@Override
					public void run() {
						String n6title = rootStage.localizableUtil.getText("n6title");
						String n6content = rootStage.localizableUtil.getText("n6content");
						MessageScene msg = new MessageScene(rootStage, n6title, n6content) {
							@Override
							public void onOk() {
							}
						};
						msg.showScene(false);
					}
				});
			}

			@Override
			public void onPlayDialogClose(boolean isSuccess, String productId) {
				Platform.log("google play dialog close isSuccess=" + isSuccess + "/productId=" + productId);
				Platform.runUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		};
		rootStage.environment.buyItem(priceKey, callback, remove);
	}

	/**
	 * Resets the cell to the empty marker id 9999. For size 22 it also resets the three neighbour
	 * cells that putTileData filled.
	 */
	public void removeTileData(int x, int y, int size) {
		setNoneTile(x, y);
		if (size == 22) {
			setNoneTile(x - 1, y - 1);
			setNoneTile(x - 1, y);
			setNoneTile(x, y - 1);
		}
	}

	private void setNoneTile(int x, int y) {
		TileData td = tileData[y][x];
		td.id = 9999;
		td.gid = 0;
		td.isFlip = false;
		td.sdType = 0;
		td.x = x;
		td.y = y;
		td.msd = null;
		td.updateSort();
	}

	public void addCoin(int upCoin) {
		coin += upCoin;
		if (coin > 9999999) {
			coin = 9999999;
		}
	}
	public void addHeart(int upHeart) {
		heart += upHeart;
		if (heart > 9999999) {
			heart = 9999999;
		}
	}
	/**
	 * Returns true when at least one level was gained. Normally levels stop at 43. At level 43 or
	 * above, xp is clamped to one below the next level's requirement. A debug package with
	 * debugUnlimited lifts both limits up to the table maximum.
	 */
	public boolean addXp(int upXp) {
		boolean result = false;
		boolean isLimit = false;
		int maxLv = 43;
		if (this.lv >= 43) {
			isLimit = true;
		}
		if (this.debugUnlimited && PackageType.isDebugModePackage()) {
			isLimit = false;
			maxLv = this.dataHolders.xpLvHolder.getMaxLv();
		}
		boolean noNextLv = false;
		if (this.lv >= this.dataHolders.xpLvHolder.getMaxLv()) {
			noNextLv = true;
		}
		// At the table's top level, nothing is added and no save is requested.
		if(!noNextLv) {

			// レベル上限を超えたらそれ以上付与しない
			this.xp += upXp;
			if(isLimit) {
				XpLv next = this.dataHolders.xpLvHolder.findByLv(this.lv+1);
				int limit = next.required_xp - 1;
				this.xp = Math.min(this.xp, limit);
			}

			// レベルアップ判定
			while (this.lv < maxLv) {
				XpLv next = this.dataHolders.xpLvHolder.findByLv(this.lv+1);
				if (this.xp >= next.required_xp) {
					this.lv++;
					result = true;

					for(MarketSd msd : this.dataHolders.marketSdHolder.findByLv(lv)) {
						this.unlockedDeco.add(msd.id);
					}
					addHeart(next.jewel);
				}
				else {
					break;
				}
			}
			rootStage.saveDataManager.requestSave();
		}
		return result;
	}

	public int getMiniGamePlayCount(int id) {
		Integer result = miniGamePlayCount.get(id);
		return result != null ? result : 0;
	}

	/**
	 * Caps the stored count at no_shuffle_count + 1. With no_shuffle_count 3, successive plays
	 * store 1, 2, 3, 4, 4 and so on.
	 */
	public void increaseMiniGamePlayCount(Integer id) {
		int result = getMiniGamePlayCount(id)+1;
		CardGame cardGame = this.dataHolders.cardGameHolder.findById(id);
		if(result > cardGame.no_shuffle_count) {
			result = cardGame.no_shuffle_count+1;
		}
		miniGamePlayCount.put(id, result);
	}

	public int getMiniGameWinCount(int id) {
		Integer result = miniGameWinCount.get(id);
		return result != null ? result : 0;
	}

	/**
	 * Caps at 99,999 so the stored count never grows without bound.
	 */
	public void increaseMiniGameWinCount(Integer id) {
		int result = getMiniGameWinCount(id)+1;
		if (result > 99_999) {
			result = 99_999;
		}

		miniGameWinCount.put(id, result);
	}

	/**
	 * Additions apply only while the count is below FOOD_MAX and are clipped to it. For example,
	 * 9995 + 10 becomes 9999. Subtractions always apply and floor at 0.
	 */
	public void addFood(Integer id, int addFood) {
		int result = getFoodCount(id);
		if(addFood <= 0 || result < FOOD_MAX) {
			result += addFood;
			if(result < 0){
				result = 0;
			}
			if(addFood>0 && result >= FOOD_MAX) {
				result = FOOD_MAX;
			}
			foods.put(id, result);
		}
	}

	public int getFoodCount(int id) {
		Integer result = foods.get(id);
		return result != null ? result : 0;
	}

	public void setTreeLv(int id, int lv) {
		treeLv.put(id, lv);
	}

	/**
	 * Trees with no stored level count as level 1.
	 */
	public int getTreeLv(int id) {
		Integer result = treeLv.get(id);
		return result != null ? result : 1;
	}

	/**
	 * Cost is the food's grow_level times the required_shrooms of the tree's current level row.
	 * For example, grow_level 2 with required_shrooms 50 costs 100.
	 */
	public int getLvUpCost(int treeId) {
		int currentLv = this.getTreeLv(treeId);
		Food food = dataHolders.foodHolder.findById(treeId);
		CropEvo cropEvo = dataHolders.cropEvoHolder.findById(currentLv);
		return food.grow_level * cropEvo.required_shrooms;
	}

	public int getRateOfHarvestAmount(int treeId) {
		Integer result = rateOfHarvestAmount.get(treeId);
		return result != null ? result : 0;
	}

	/**
	 * The rate is normalised by WateringCanUtil before storage.
	 */
	public void setRateOfHarvestAmount(int treeId, int rate) {
		rateOfHarvestAmount.put(treeId, WateringCanUtil.adjustedRateOfHarvest(rate));
	}

	public void clearWateringState(int treeId) {
		rateOfHarvestAmount.put(treeId, 0);
	}

	/**
	 * Only areas coded 97 or 98 qualify, and only when an orthogonal neighbour is coded 50. The
	 * neighbour reads use x-1, x+1, y-1 and y+1, so x and y must be at least 1.
	 */
	public boolean isUnlockAreaEnabled(int x, int y) {
		boolean result = true;
		switch (mapArea[y][x]) {
			case 98:
			case 97:
				if (mapArea[y][x - 1] == 50 || mapArea[y - 1][x] == 50 || mapArea[y + 1][x] == 50 || mapArea[y][x + 1] == 50) {
					result = true;
				}
				else {
					result = false;
				}
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	/**
	 * Price rows are indexed by the next expansion number. After 2 coin expansions, row 3 is used.
	 */
	public int getExpandCoin() {
		int id = unlockAreaCoinCount + 1;
		int result = dataHolders.expansionPriceHolder.findById(id).expansion_price;
		return result;
	}

	public int getExpandHeart() {
		int id = unlockAreaHeartCount + 1;
		int result = dataHolders.expansionHeartHolder.findById(id).expansion_heart;
		return result;
	}

	/**
	 * Coin expansions remaining, as the level minus coin expansions done. At level 3 after 3 coin
	 * expansions this is 0, so expandFarm charges hearts.
	 */
	public int lastCoinExpand() {
		return lv - unlockAreaCoinCount;
	}

	/**
	 * Charges coins while lastCoinExpand is positive and hearts otherwise, bumping the matching
	 * counter. The price is read before the counter increases.
	 */
	public void expandFarm(int tx, int ty) {
		if (lastCoinExpand() <= 0) {
			addHeart(-getExpandHeart());
			unlockAreaHeartCount++;
		}
		else {
			addCoin(-getExpandCoin());
			unlockAreaCoinCount++;
		}
		unLockArea(tx, ty);
	}

	/**
	 * Caps mushrooms at the shroom_limit of the satchel row for the current basket. There is no
	 * lower bound.
	 */
	public void addMushroom(int addCount) {
		Satchel satchel = this.dataHolders.satchelHolder.findById(this.basket);
		this.mushroom += addCount;
		if (this.mushroom > satchel.shroom_limit) {
			this.mushroom = satchel.shroom_limit;
		}
	}

	/**
	 * Copies every character from static data and sorts them by ascending id.
	 */
	public Array<Chara> getAllCharacters() {
		Array<Chara> cArray = new Array<Chara>(false, 50, Chara.class);
		Map<Integer, Chara> all = this.dataHolders.charaHolder.findAll();
		for(Map.Entry<Integer, Chara> row : all.entrySet()) {
			Chara c = row.getValue();
			cArray.add(c);
		}
		cArray.sort(new Comparator<Chara>() {

			@Override
			public int compare(Chara o1, Chara o2) {
				return o1.id - o2.id;
			}
		});
		return cArray;
	}

	public int findQuestProgress(Quest quest) {
		Integer progress = questProgress.get(quest.id);
		return progress == null ? 0 : progress;
	}

	/**
	 * @param point:クエストの進捗を付与するポイント
	 * @return:最終的な進捗
	 */
	public int addQuestProgress(Quest quest, int point) {
		int result = -1;
		Integer progress = questProgress.get(quest.id);
		if(progress == null) {
			progress = 0;
		} else if(progress<0) {
			// すでに完了済みの場合はそれ以上クエスト達成ポイントを加算しない。
			return result;
		}
		progress += point;
		if(progress>=quest.required_number) {
			progress = -1;
		}
		questProgress.put(quest.id, progress);
		result = progress;
		return result;
	}


	/**
	 * Scalars and collections go through the libGDX Json writer. Tile cells are appended as raw
	 * text into the same StringWriter, which starts with room for 262,144 characters.
	 */
	public String getSaveData() throws IOException {
		StringWriter sw = new StringWriter(262144);
		Json json = new Json(JsonWriter.OutputType.json);
		json.setWriter(sw);
		json.writeObjectStart();
		json.writeValue("uuid", this.uuid);
		json.writeValue("code", this.code);
		json.writeValue("code_debug", this.code_debug);
		json.writeValue("debugMode", this.debugMode);
		json.writeValue("debugSell", this.debugSell);
		json.writeValue("debugCrop", this.debugCrop);
		json.writeValue("debugUnlimited", this.debugUnlimited);
		json.writeValue("name", this.name);
		json.writeValue("lv", this.lv);
		json.writeValue("xp", this.xp);
		json.writeValue("coin", this.coin);
		json.writeValue("heart", this.heart);
		json.writeValue("mushroom", this.mushroom);
		json.writeValue("basket", this.basket);
		json.writeValue("hybridWaitSec", this.hybridWaitSec);
		json.writeValue("unlockMarketCount", this.unlockMarketCount);
		json.writeValue("unlockAreaCoinCount", this.unlockAreaCoinCount);
		json.writeValue("unlockAreaHeartCount", this.unlockAreaHeartCount);
		json.writeValue("lineText", this.lineText);
		json.writeValue("optionBgm", this.optionBgm);
		json.writeValue("optionSe", this.optionSe);
		json.writeValue("optionNotify", this.optionNotify);
		json.writeValue("tutorial", this.tutorial);
		json.writeValue("tutorial2", this.tutorial2);
		json.writeValue("tutorial3", this.tutorial3);
		json.writeValue("lastPurchase", this.lastPurchase);
		json.writeValue("createdDate", this.createdDate);
		json.writeValue("shroomsTime", this.shroomsTime);
		json.writeValue("miniGameHelpShown", this.miniGameHelpShown);
		json.writeValue("miniGameHeartCount", this.miniGameHeartCount);
		json.writeValue("miniGameHeartLastTime", this.miniGameHeartLastTime);
		json.writeValue("inviteId", this.inviteId);
		json.writeValue("inviteCount", this.inviteCount);
		json.writeValue("invitePopupId", this.invitePopupId);
		json.writeValue("invitePopupMode", this.invitePopupMode);
		json.writeValue("inviteNotifyId", this.inviteNotifyId);
		json.writeValue("inviteNotifyTime", this.inviteNotifyTime);
		json.writeValue("registrationId", this.registrationId);
		json.writeField(this, "livingChara");
		json.writeField(this, "unlockedBasket");
		json.writeField(this, "unlockedDeco");
		json.writeField(this, "buyFlag");
		json.writeField(this, "favorite");
        json.writeField(this, "collaboration");
		json.writeField(this, "miniGamePlayCount");
		json.writeField(this, "miniGameWinCount");
		json.writeField(this, "foods");
		json.writeField(this, "treeLv");
		json.writeField(this, "warehouse");
		json.writeField(this, "questProgress");
		json.writeField(this, "mapArea");
		json.writeArrayStart("tileData");
		boolean isComma = false;
		for (TileData[] row : tileData) {
			for (TileData td : row) {
				// Skips empty cells, the three neighbour gids and the fixed-block gids, since
				// clearFarm and putTileData recreate them on load.
				if (td.gid != 0 && td.gid != 1 && td.gid != 2 && td.gid != 3 && td.gid != 1000 && td.gid != 1001) {
					// The writer does not track these raw elements, so isComma places the
					// separators itself.
					if (isComma) {
						sw.append(',');
					}
					sw.append('{');
					// Keys are shortened and sdType and msd are not written. loadData restores
					// them from static data for ids of 100 and up.
					sw.append("\"id\":").append(Integer.toString(td.id));
					sw.append(",\"fl\":").append(Boolean.toString(td.isFlip));
					sw.append(",\"bt\":").append(Long.toString(td.baseTime));
					sw.append(",\"it\":").append(Long.toString(td.initTime));
					sw.append(",\"x\":").append(Integer.toString(td.x));
					sw.append(",\"y\":").append(Integer.toString(td.y));
					sw.append(",\"gid\":").append(Integer.toString(td.gid));
					sw.append('}');
					isComma = true;
				}
			}
		}
		json.writeArrayEnd();
		// A failure here is logged and the remaining fields are still written.
		try {
			marketOrder.saveJson(json);
		} catch (Exception e) {
			Platform.logE("marketOrder save error", e);
		}
		try {
			rouletteState.saveJson(json);
		} catch (Exception e) {
			Platform.logE("rouletteState save error", e);
		}
		json.writeField(this, "rateOfHarvestAmount");
		json.writeField(this, "friendShipsByChara");
		json.writeObjectEnd();

		String jsonText = sw.toString();
		Platform.log(jsonText);

		return jsonText;
	}

	/**
	 * Rebuilds the farm in three stages: clearFarm resets the grid, mapArea codes re-open or
	 * rebuild areas, then saved tiles overwrite cells through putTileData. Tiles must come after
	 * areas or unLockArea would wipe them.
	 */
	public final void loadData(String jsonText) {
		Platform.log("load data\n" + jsonText);

		clearFarm();

		JsonReader jr = new JsonReader();
		JsonValue root = jr.parse(jsonText);
		// A missing uuid gets a fresh random one, and a missing createdDate becomes the current
		// time.
		this.uuid = root.getString("uuid", UUID.randomUUID().toString());
		this.code = root.getString("code", "");
		this.code_debug = root.getString("code_debug", "");
		this.debugMode = root.getBoolean("debugMode", false);
		this.debugSell = root.getBoolean("debugSell", false);
		this.debugCrop = root.getBoolean("debugCrop", false);
		this.debugUnlimited = root.getBoolean("debugUnlimited", false);
		this.name = root.getString("name", "");
		this.lv = root.getInt("lv", 1);
		this.xp = root.getInt("xp", 0);
		this.coin = root.getInt("coin", 0);
		this.heart = root.getInt("heart", 0);
		this.mushroom = root.getInt("mushroom", 0);
		this.basket = root.getInt("basket", 0);
		this.hybridWaitSec = root.getInt("hybridWaitSec", 0);
		this.unlockMarketCount = root.getInt("unlockMarketCount", 0);
		this.unlockAreaCoinCount = root.getInt("unlockAreaCoinCount", 0);
		this.unlockAreaHeartCount = root.getInt("unlockAreaHeartCount", 0);
		this.lineText = root.getString("lineText", "");
		this.optionBgm = root.getBoolean("optionBgm", true);
		this.optionSe = root.getBoolean("optionSe", true);
		this.optionNotify = root.getBoolean("optionNotify", true);
		this.tutorial = root.getInt("tutorial", 0);
		this.tutorial2 = root.getInt("tutorial2", 0);
		this.tutorial3 = root.getInt("tutorial3", 0);
		this.lastPurchase = root.getLong("lastPurchase", -1);
		this.createdDate = root.getLong("createdDate", System.currentTimeMillis());
		this.shroomsTime = root.getLong("shroomsTime", 0);
		this.miniGameHelpShown = root.getBoolean("miniGameHelpShown", true);
		this.miniGameHeartLastTime = root.getLong("miniGameHeartLastTime", 0);
		this.miniGameHeartCount = root.getInt("miniGameHeartCount", 0);
		this.inviteId = root.getInt("inviteId", 0);
		this.inviteCount = root.getInt("inviteCount", 0);
		this.invitePopupId = root.getInt("invitePopupId", 0);
		this.invitePopupMode = root.getInt("invitePopupMode", 0);
		this.inviteNotifyId = root.getInt("inviteNotifyId", 0);
		this.inviteNotifyTime = root.getLong("inviteNotifyTime", 0);
		this.registrationId = root.getString("registrationId", "");

		buyFlag.clear();
		// buyFlag and the three id sets below are read without a presence check, so these keys
		// must exist in the save text.
		for(int value : root.get("buyFlag").asIntArray()){
			buyFlag.add(value);
		}

		favorite.clear();
		// favorite and collaboration are optional. A missing key or any parse error leaves them
		// empty.
		try{
			JsonValue favoriteJson = root.get("favorite");
			if(favoriteJson != null) {
				for(JsonValue value: favoriteJson.iterator()) {
					favorite.add(value.asString());
				}
			}
		}catch(Exception e) {
		}

        collaboration.clear();
        try{
            JsonValue collaborationJson = root.get("collaboration");
            if(collaborationJson != null) {
                for(JsonValue value: collaborationJson.iterator()) {
                    collaboration.add(value.asString());
                }
            }
        }catch(Exception e) {
        }

		livingChara.clear();
		for(int value : root.get("livingChara").asIntArray()){
			livingChara.add(value);
		}
		unlockedBasket.clear();
		for(int value : root.get("unlockedBasket").asIntArray()){
			unlockedBasket.add(value);
		}
		unlockedDeco.clear();
		for(int value : root.get("unlockedDeco").asIntArray()){
			unlockedDeco.add(value);
		}

		// Map keys arrive as JSON field names, so each is parsed back to Integer. The same holds
		// for the maps that follow.
		JsonValue jv = root.get("miniGamePlayCount");
		miniGamePlayCount.clear();
		for (JsonValue column = jv.child; column != null; column = column.next) {
			miniGamePlayCount.put(Integer.valueOf(column.name()), column.asInt());
		}

		jv = root.get("miniGameWinCount");
		miniGameWinCount.clear();
		for (JsonValue column = jv.child; column != null; column = column.next) {
			miniGameWinCount.put(Integer.valueOf(column.name()), column.asInt());
		}

		jv = root.get("foods");
		foods.clear();
		for(JsonValue column = jv.child; column != null; column = column.next){
			foods.put(Integer.valueOf(column.name()), Integer.valueOf(column.asInt()));
		}

		jv = root.get("treeLv");
		treeLv.clear();
		for(JsonValue column = jv.child; column != null; column = column.next){
			treeLv.put(Integer.valueOf(column.name()), Integer.valueOf(column.asInt()));
		}

		jv = root.get("warehouse");
		warehouse.clear();
		for(JsonValue column = jv.child; column != null; column = column.next){
			warehouse.put(Integer.valueOf(column.name()), Integer.valueOf(column.asInt()));
		}

		jv = root.get("questProgress");
		questProgress.clear();
		for (JsonValue column = jv.child; column != null; column = column.next) {
			questProgress.put(Integer.valueOf(column.name()), Integer.valueOf(column.asInt()));
		}

		// Expects 14 rows of at least 14 ints each.
		jv = root.get("mapArea");
		for (int i = 0; i < mapArea.length; i++) {
			JsonValue jvy = jv.get(i);
			int[] y = jvy.asIntArray();
			for (int j = 0; j < mapArea[i].length; j++) {
				mapArea[i][j] = y[j];
				// Code 50 re-opens the area. Codes 1 to 9 rebuild a market area with that id.
				if (y[j] == 50) {
					unLockArea(j, i);
				}
				if (y[j] >= 1 && y[j] < 10) {
					unlockMarketArea(j, i, y[j]);
				}
			}
		}

		jv = root.get("tileData");
		for (int i = 0; i < jv.size; i++) {
			JsonValue jtd = jv.get(i);
			TileData td = new TileData();
			td.id = jtd.getInt("id");
			td.x = jtd.getInt("x");
			td.y = jtd.getInt("y");
			td.gid = jtd.getInt("gid");
			td.baseTime = jtd.getLong("bt");
			td.initTime = jtd.getLong("it");
			td.isFlip = jtd.getBoolean("fl");
			// Item tiles take msd and sdType from static data, and gid is reassigned. Ids 500 to
			// 599 become gid 22, and sdTypes 1, 2, 5 and 7 map to gids 15, 10, 13 and 14. Other
			// sdTypes keep their saved gid.
			if (td.id >= 100) {
				td.msd = this.dataHolders.marketSdHolder.findById(td.id);
				if (td.msd != null) {
					td.sdType = td.msd.sd_type;
					if (td.id / 100 == 5) {
						td.gid = 22;
					}
					else {
						switch (td.sdType) {
							case 1:
								td.gid = 15;
								break;
							case 2:
								td.gid = 10;
								break;
							case 5:
								td.gid = 13;
								break;
							case 7:
								td.gid = 14;
								break;
						}
					}
				}
			}
			putTileData(td);
		}

		try {
			marketOrder.loadJson(root);
		} catch (Exception e) {
			Platform.logE("marketOrder load error", e);
		}

		try {
			rouletteState.loadJson(root);
		} catch (Exception e) {
			Platform.logE("rouletteState load error", e);
		}

		// Absent in a save, this map and friendShipsByChara keep their current contents instead of
		// being cleared.
		jv = root.get("rateOfHarvestAmount");
		if (jv != null) {
			rateOfHarvestAmount.clear();
			for (JsonValue column = jv.child; column != null; column = column.next) {
				rateOfHarvestAmount.put(Integer.valueOf(column.name()), column.asInt());
			}
		}

		jv = root.get("friendShipsByChara");
		if (jv != null) {
			friendShipsByChara.clear();
			for (JsonValue column = jv.child; column != null; column = column.next) {
				friendShipsByChara.put(Integer.valueOf(column.name()), column.asInt());
			}
		}

	}

	/**
	 * Returns code_debug only when debugMode is on and the package is a debug package.
	 */
	public String getCode() {
		return isDebugMode() ? code_debug : code;
	}
}
