/*
 * Holds one friendship row as seven immutable ints. It can be built from a plist dictionary, from
 * explicit values, or from fixed values.
 */
package com.quatera.android.alice.staticdata;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

public class FriendShip {
	public final int id;
	public final int required_point;
	public final int heart;
	public final int deco_ticket;
	public final int friend_story_id;
	public final int message_no;
	public final int xp_add;

	/**
	 * Reads each field from its same-named key. A missing or non-numeric key throws, which
	 * FriendShipHolder turns into process exit.
	 */
	public FriendShip(NSDictionary row) {
		id = ((NSNumber) row.objectForKey("id")).intValue();
		required_point = ((NSNumber) row.objectForKey("required_point")).intValue();
		heart = ((NSNumber) row.objectForKey("heart")).intValue();
		deco_ticket = ((NSNumber) row.objectForKey("deco_ticket")).intValue();
		message_no = ((NSNumber) row.objectForKey("message_no")).intValue();
		friend_story_id = ((NSNumber)row.objectForKey("friend_story_id")).intValue();
		xp_add = ((NSNumber) row.objectForKey("xp_add")).intValue();
	}
    
    /**
     * The parameters list message_no before friend_story_id, which is the reverse of the field
     * order, so callers must pass them in this order.
     */
    public FriendShip(int id, int required_point, int heart, int deco_ticket, int message_no, int friend_story_id, int xp_add) {
        super();
        this.id = id;
        this.required_point = required_point;
        this.heart = heart;
        this.deco_ticket = deco_ticket;
        this.message_no = message_no;
        this.friend_story_id = friend_story_id;
        this.xp_add = xp_add;
    }
    
    /**
     * Uses fixed values without any plist: id 1, required_point 0, and 1 for each remaining field.
     */
    public FriendShip(){
        id = 1;
        required_point = 0;
        heart=1;
        deco_ticket = 1;
        friend_story_id = 1;
        message_no = 1;
        xp_add = 1;
    }
}
