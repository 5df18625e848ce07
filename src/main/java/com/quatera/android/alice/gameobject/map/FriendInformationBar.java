/*
 * Builds one row of the friend list and keeps that row's favorite flag in sync with the saved user
 * data. The row is a group scaled to the screen shape; it holds a background sprite, labels for
 * name, level, last login and creation date, and three buttons. The delete and view buttons pass
 * the row's FriendData back to the owning FriendListScene. The heart button flips the favorite
 * state, replaces itself with the other heart image, updates friendData and the user's favorite
 * set, then asks for a save. Every label made here goes into textObjects so that dispose() can
 * release it; the owning scene calls dispose when it rebuilds or closes the list.
 */
package com.quatera.android.alice.gameobject.map;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.common.TextObject.TextAlign;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;
import com.quatera.android.alice.utils.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class FriendInformationBar extends Group {
	FriendListScene parent;
	private RootStage rootStage;
	private final FriendData friendData;
	/**
	 * Also holds the labels attached to the two buttons, so dispose() releases those as well.
	 */
	List<TextObject> textObjects = new ArrayList<>();
	
	private final TextureAtlas social;
	private final AtlasRegion heartFull;
	private final AtlasRegion heartEmpty;
	/**
	 * Tested by reference against heartFull to decide which way a tap toggles, so it must always
	 * be one of the two regions loaded above.
	 */
	private AtlasRegion currentHeart;
	private SelectiveButton favoriteButton;
	
	public FriendInformationBar(FriendListScene parent, RootStage rootStage, FriendData friend) {
		this.parent = parent;
		this.rootStage = rootStage;
		this.friendData = friend;
		social = rootStage.assetManager.get(AtlasConstants.SOCIAL(), TextureAtlas.class);
		heartFull = social.findRegion("heart_full");
		heartEmpty = social.findRegion("heart_empty");
		
		// Screens narrower than 3:2 get a smaller row; for example, 1024/768 ≈ 1.33 gives scale
		// 0.9.
		if(rootStage.getWidth()/rootStage.getHeight() < 1.5f){
			this.setScale(0.9f);
		}else{
			this.setScale(1f);
		}

		SpriteObject so = new SpriteObject(social.findRegion("friend_UI"));
		// The scale is set first because the size uses getScaleX/getScaleY: a 252-wide sprite at
		// scale 0.9 gives 252 × 360/252 × 0.9 = 324. FriendListScene reads this size to size the
		// scroll content.
		this.setSize(so.getWidth()*(360f/252f)*getScaleX(), so.getHeight()*(360f/252f)*getScaleY());
		
		this.addActor(so);
		PositionUtils.setCenter(so);

		TextObject to = new TextObject(128, 64);
		String text = friend.friend.name;
		to.setColor(Color.BLACK);
		to.setText(text, 12f, TextAlign.CENTER, -1);
		to.setScale(1.5f);
		textObjects.add(to);
		this.addActor(to);
		PositionUtils.setLeft(to, 60f);

		to = new TextObject(64, 32);
		text = "Lv." + friend.friend.lv;
		to.setColor(Color.BLACK);
		to.setText(text, 16f, TextAlign.CENTER, -1);
		to.setScale(1.5f);
		textObjects.add(to);
		this.addActor(to);
		PositionUtils.setCenterRelativePosition(to, -130, 3);
		
		to = new TextObject(64, 32);
		text = TextUtil.lastLogin(rootStage.localizableUtil, friend.friend.login);
		to.setColor(Color.BLACK);
		to.setText(text, 16f, TextAlign.CENTER, -1);
		to.setScale(1.5f);
		textObjects.add(to);
		this.addActor(to);
		PositionUtils.setCenterRelativePosition(to, -35, 3);
		
		to = new TextObject(128, 32);
		SimpleDateFormat format = new SimpleDateFormat("MM/dd");
		format.setTimeZone(Platform.getTimeZone());
		// created is read as epoch milliseconds and shown as month/day in the platform's time
		// zone.
		text = format.format(new Date(friend.friend.created));
		to.setColor(Color.BLACK);
		to.setText(text, 16f, TextAlign.CENTER, -1);
		to.setScale(1.5f);
		textObjects.add(to);
		this.addActor(to);
		PositionUtils.setCenterRelativePosition(to, 90, 3);

		SelectiveButton friendDeleteButton = new SelectiveButton(social.findRegion("icon_yellow")) {
			@Override
			public void onTap() {
				parent.delete(friendData);
			}
		};
		friendDeleteButton.setSelectiveScale(0.697f, 0.697f, 0.797f, 0.797f);
		this.addActor(friendDeleteButton);
		PositionUtils.setCenterRelativePosition(friendDeleteButton, 170, -10);

		to = new TextObject(64, 32);
		text = rootStage.localizableUtil.getText("friend_text3");
		to.setColor(Color.BLACK);
		to.setText(text, 15f, TextAlign.CENTER, -1);
		// Divides by the button's current scale, so the label's combined on-screen scale stays at
		// 1.5 whatever scale the parent button has.
		to.setScale(1.5f/friendDeleteButton.getScaleX());
		textObjects.add(to);
		friendDeleteButton.addActor(to);
		PositionUtils.setCenterRelativePosition(to, 0, 0);

		SelectiveButton viewButton = new SelectiveButton(social.findRegion("icon_blue")) {
			@Override
			public void onTap() {
				parent.showFarm(friendData);
			}
		};
		viewButton.setSelectiveScale(1.0f, 1.0f, 1.1f, 1.1f);
		this.addActor(viewButton);
		PositionUtils.setCenterRelativePosition(viewButton, 300, 3);

		to = new TextObject(64, 32);
		text = rootStage.localizableUtil.getText("friend_text4");
		to.setColor(Color.BLACK);
		to.setText(text, 15f, TextAlign.CENTER, -1);
		to.setScale(1.5f/viewButton.getScaleX());
		textObjects.add(to);
		viewButton.addActor(to);
		PositionUtils.setCenterRelativePosition(to, 0, 0);

		if(friendData.isFavorite) {
			currentHeart = heartFull;
		} else {
			currentHeart = heartEmpty;
		}
		// The starting heart comes from friendData.isFavorite, which the scene filled from the
		// user's favorite set.
		favoriteButton = createFavoriteButton(currentHeart);
		this.addActor(favoriteButton);
		PositionUtils.setCenterRelativePosition(favoriteButton, 390, 3);
	}

	/**
	 * Releases only the labels; the atlas and its regions are loaded and unloaded by the owning
	 * scene's asset manager.
	 */
	public void dispose() {
		for(TextObject to:textObjects) {
			to.dispose();
		}
	}


	/**
	 * お気に入りボタンを作成
	 */
	private SelectiveButton createFavoriteButton(AtlasRegion region) {
		return new SelectiveButton(region) {
			@Override
			public void onTap() {
				// The tapped button takes itself off the row, and a new button is built with the
				// other heart instead of changing this one's image.
				FriendInformationBar.this.favoriteButton.getParent().removeActor(this);
				
				final boolean isFavorite;
				if(currentHeart == heartFull) {
					currentHeart = heartEmpty;
					isFavorite = false;
				} else {
					currentHeart = heartFull;
					isFavorite = true;
				}

				
				friendData.isFavorite = isFavorite;
				
				// The replacement must use the same offset (390, 3) as the constructor, or the
				// heart would move after each tap.
				favoriteButton = createFavoriteButton(currentHeart);
				FriendInformationBar.this.addActor(favoriteButton);
				PositionUtils.setCenterRelativePosition(favoriteButton, 390, 3);
				
				// The favorite set is keyed by friend code; FriendListScene.getFriendData reads it
				// back to set isFavorite when rows are rebuilt.
				if(isFavorite) {
					rootStage.userData.favorite.add(friendData.friend.code);
				} else {
					rootStage.userData.favorite.remove(friendData.friend.code);
				}
				// Saves after each toggle, so a favorite change persists even if the scene is left
				// straight away.
				rootStage.saveDataManager.requestSave();
			}
		};
	}
}
