/*
 * Holds one row of friend-story data: its id, the character and story it belongs to, its orders
 * position, a sentence in four languages, and left_character and right_character ids. The row can
 * come from a plist dictionary or from explicit values. getSentence returns the sentence matching
 * a GameData.Lang value.
 */
package com.quatera.android.alice.staticdata;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.quatera.android.alice.model.GameData;

public class FriendStory {
    public final int id;
    public final int charaId;
    public final int friendStoryId;
    public final int orders;
    public final String sentence1_en;
    public final String sentence1_zh;
    public final String sentence1_ja;
    public final String sentence1_ko;
    public final int left_character;
    public final int right_character;

    /**
     * The plist keys chara_id and friend_story_id map to charaId and friendStoryId, and every
     * other field uses its own name as the key. A missing key or a wrong value type throws.
     */
    public FriendStory(NSDictionary row) {
        id = ((NSNumber)row.objectForKey("id")).intValue();
        charaId = ((NSNumber) row.objectForKey("chara_id")).intValue();
        friendStoryId = ((NSNumber) row.objectForKey("friend_story_id")).intValue();
        orders = ((NSNumber) row.objectForKey("orders")).intValue();
        sentence1_en = ((NSString) row.objectForKey("sentence1_en")).getContent();
        sentence1_zh = ((NSString) row.objectForKey("sentence1_zh")).getContent();
        sentence1_ja = ((NSString) row.objectForKey("sentence1_ja")).getContent();
        sentence1_ko = ((NSString) row.objectForKey("sentence1_ko")).getContent();
        left_character = ((NSNumber) row.objectForKey("left_character")).intValue();
        right_character = ((NSNumber) row.objectForKey("right_character")).intValue();
    }

	/**
	 * Delegates with fixed values: id 1, charaId 501, friendStoryId 1, orders 1, left_character 0
	 * and right_character 501. Each sentence is set to its own language suffix, so sentence1_ja is
	 * "ja".
	 */
	public FriendStory(){
	    this(1,501,1,1,"en","zh","ja", "ko",0,501);
    }

    public FriendStory(int id, int charaId, int friendStoryId, int orders, String sentence1_en, String sentence1_zh, String sentence1_ja, String sentence1_ko, int left_character, int right_character) {
        this.id = id;
        this.charaId = charaId;
        this.friendStoryId = friendStoryId;
        this.orders = orders;
        this.sentence1_en = sentence1_en;
        this.sentence1_zh = sentence1_zh;
        this.sentence1_ja = sentence1_ja;
        this.sentence1_ko = sentence1_ko;
        this.left_character = left_character;
        this.right_character = right_character;
    }

    // English is used for any language without its own sentence
    public String getSentence(GameData.Lang lang) {
        String sentence;
        // A null lang throws NullPointerException when the enum is switched on. For example, KO
        // returns sentence1_ko, while any constant other than JA, KO and ZH falls to sentence1_en.
        switch (lang) {
            case JA:
                sentence = sentence1_ja;
                break;
            case KO:
                sentence = sentence1_ko;
                break;
            case ZH:
                sentence = sentence1_zh;
                break;
            default:
                sentence = sentence1_en;
                break;
        }
        return sentence;
    }
}
