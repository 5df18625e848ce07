/*
 * Holds session-wide UI and game state: the stacked scene2d layers, the dialog and quest-clear
 * queues, the shop selection, and the list of quests currently open to the player.
 * refreshQuestList rebuilds that list from the quest table and the user's level and progress. Each
 * candidate goes through unlockQuest, which filters and dedupes it.
 */
package com.quatera.android.alice.model;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.farm.FarmScene;
import com.quatera.android.alice.gameobject.map.ViewFarmScene;
import com.quatera.android.alice.staticdata.Quest;

import java.util.Comparator;
import java.util.Map;

public class GameData {
    public enum DeviceClockState{
        OK, CHEAT, CONNECTING, FAILED;
    }

    public enum ForceUpdateState{
        NEED_UPDATE, OK, CONNECTING, FAILED;
    }

    public static enum Lang {
        JA, EN, KO, ZH,
    }

	public DeviceClockState deviceClockState;
	public ForceUpdateState forceUpdateState;
	public ViewFarmScene viewFarmScene;//他人の農場画面
	public Lang lang = Lang.JA;
	/**
	 * Unordered array with a capacity of 100 and a typed backing array; its order is set by the
	 * sort in refreshQuestList.
	 */
	public Array<Quest> currentQuestList = new Array<Quest>(false, 100, Quest.class);
    public final Group baseLayer = new Group();
    public final Group popupLayer = new Group();
    public final Group questClearLayer = new Group();
    public final Group waitLayer = new Group();
    public final Group touchBlockLayer = new Group();
    public final Group fadeLayer = new Group();
    public final Group debugLayer = new Group();

    public final DialogQueue dialogQueue;
    public final QuestClearQueue questClearQueue;

    public long lastAutoFriendRefreshTime;

    private final RootStage root;

    public FarmScene farmScene;
    public int farmState = 0;
    public String lineText = "";
    public int selectedShopTab = 0;
    public float selectedShopScrollX = 0;

    public GameData(RootStage root) {
        this.root = root;
        this.dialogQueue = new DialogQueue(root);
        this.questClearQueue = new QuestClearQueue(root);
        // 背景タップ制御用
        touchBlockLayer.addActor(new Actor() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return this;
            }
        });
        touchBlockLayer.setVisible(false);
    }

	/**
	 * Resets the remembered shop tab and scroll position.
	 */
	public void init() {
		selectedShopTab = 0;
		selectedShopScrollX = 0;
	}
	
	public void refreshQuestList() {
		currentQuestList.clear();
		long start = System.currentTimeMillis();
		Platform.log("start unlock quest");
		
		int userLv = root.userData.lv;
		Map<Integer, Quest> questHolder = root.dataHolders.questHolder.findAll();

		for (Map.Entry<Integer, Quest> row : questHolder.entrySet()) {
			final Quest q = row.getValue();
			// Level-gated quests must be on sale and need a level from 1 up to the user's level,
			// so quests with required_lv 0 can only enter through chain unlocks.
			if (q.sell_flag > 0 && q.required_lv <= userLv && q.required_lv > 0) {
				unlockQuest(q.id);
			}
		}

		Platform.log("chain unlock quest");
		for (Map.Entry<Integer, Integer> row : root.userData.questProgress.entrySet()) {
			// Each entry with a negative progress value unlocks up to five follow-up quests.
			if (0 > row.getValue()) {
				Quest q = root.dataHolders.questHolder.findById(row.getKey());
				if (q != null) {
					// 連鎖クエストアンロック対象
					unlockQuest(q.unlock_quest_id_1);
					unlockQuest(q.unlock_quest_id_2);
					unlockQuest(q.unlock_quest_id_3);
					unlockQuest(q.unlock_quest_id_4);
					unlockQuest(q.unlock_quest_id_5);
				}
			}
		}
		// Sorts ascending by orders.
		currentQuestList.sort(new Comparator<Quest>() {
			@Override
			public int compare(Quest o1, Quest o2) {
				return o1.orders - o2.orders;
			}
		});
		
		long end = System.currentTimeMillis();
		Platform.log("end unlock quest/time=" + (end - start) + "ms");
	}
	
	private void unlockQuest(int id) {
		// Ids of 0 or below mark empty chain slots and are skipped, and a quest whose own progress
		// is negative is not listed.
		if (0 < id) {
			final Quest q = root.dataHolders.questHolder.findById(id);
			if (q != null && 0 <= root.userData.findQuestProgress(q)) {
				Platform.log("unlock quest :" + q.name_ja);
				// contains with false compares by identity, so a quest reached by both passes is
				// added only once.
				if(!currentQuestList.contains(q,false)){
					currentQuestList.add(q);
				}
			}
		}
	}
}
