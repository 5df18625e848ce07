/*
 * Wraps a Friend with a favourite flag and a last-login age fixed when the object is built. It
 * also offers comparators that put the larger value, or the favourites, first.
 */
package com.quatera.android.alice.gameobject.map;

import com.quatera.android.alice.model.api.Friend;

import java.util.Comparator;

public final class FriendData {
	public static final Comparator<FriendData> decendingOrderByLogin = new Comparator<FriendData>() {
		@Override
		public int compare(final FriendData o1, final FriendData o2) {
			// Collapses the long difference to its sign instead of casting it to int.
			final long result = o2.friend.login - o1.friend.login;
			return result < 0 ? -1 : (result > 0 ? 1 : 0);
		}
	};
	public static final Comparator<FriendData> decendingOrderByLevel = new Comparator<FriendData>() {
		@Override
		public int compare(final FriendData o1, final FriendData o2) {
			return o2.friend.lv - o1.friend.lv;
		}
	};
	public static final Comparator<FriendData> decendingOrderByDateAdded = new Comparator<FriendData>() {
		@Override
		public int compare(final FriendData o1, final FriendData o2) {
			final long cmp = o2.friend.created - o1.friend.created;
			return cmp == 0 ? 0 : cmp < 0 ? -1 : 1;
		}
	};
	public static final Comparator<FriendData> decendingOrderByFavorite = new Comparator<FriendData>() {
		@Override
		public int compare(FriendData o1, FriendData o2) {
			// Equal flags tie, so a stable sort keeps their earlier order.
			if (o1.isFavorite == o2.isFavorite) {
				return 0;
			}
			return o2.isFavorite ? 1 : -1;
		}
	};

	public Friend friend;
	/**
	 * Whole minutes since login, fixed when the object is built and truncated: a gap of 119,999 ms
	 * gives 1.
	 */
	public final int lastLoginInMinutes;
	public boolean isFavorite;

	public FriendData(final Friend friend, final boolean isFavorite) {
		final long now = System.currentTimeMillis();
		this.friend = friend;
		this.lastLoginInMinutes = (int) ((now - friend.login) / 1000 / 60);
		this.isFavorite = isFavorite;
	}
}
