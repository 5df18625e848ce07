/*
 * Runs the rules of a card-pairing mini game. The constructor builds a shuffled deck sized to the
 * grid from the CardGame data, and a card is bound to a grid position only when that position is
 * first turned, by popping the deck in getTurnOverCard. turn drives play in two phases: while
 * turnOverCount is positive the player flips cards freely and any two of them can match; after
 * that, each turn pairs a first pick with a second, and a miss costs a chance. Cards built with an
 * effect (the chance and shuffle cards) fire at once in the second phase, and turnEnd, gameClear
 * and gameOver pay out matched pairs through addBonus before opening FinishScene.
 */
package com.quatera.android.alice.gameobject.minigame;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Sort;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.minigame.MiniGameConstants.CardType;
import com.quatera.android.alice.gameobject.minigame.MiniGameConstants.MatrixType;
import com.quatera.android.alice.gameobject.minigame.MiniGameConstants.ResultStatus;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.CardGame;
import com.quatera.android.alice.staticdata.Chara;
import com.quatera.android.alice.staticdata.Food;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.GameObjectUtil;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;

class MiniGameModel {
	/**
	 * Multiplier for the optional extra XP and coin pairs, truncated to int; with get_coin 30 an
	 * extra coin card pays 45.
	 */
	private static final float EXTRA_BONUS_RATE = 1.5f;

	private final RootStage rootStage;
	final CardGame cardGame;
	private final MiniGamePlayScene.MiniGameController controller;

	final int rowNum;
	final int columnNum;
	final int size;
	/**
	 * Undealt deck: cards are popped from its end when a position is first turned, so its order
	 * decides what each new position reveals.
	 */
	private final Array<Card> cards;
	/**
	 * Grid position index to the card already bound there; positions missing from the map have not
	 * been dealt yet.
	 */
	private final IntMap<Card> cardPositionMap;
	/**
	 * Cards flipped during the first, free-flip phase that are still waiting for a partner; effect
	 * cards are never added here.
	 */
	private final Array<Card> turnOverCards;

	/**
	 * Remaining lives: a miss in the second phase lowers it, a chance card raises it, and reaching
	 * zero ends the game.
	 */
	int chanceCount;
	/**
	 * Free flips left in the first phase; while it is above zero, turn uses the free-flip rules
	 * instead of first/second picks.
	 */
	int turnOverCount;
	/**
	 * First pick of the current pair in the second phase, or null when no card has been picked;
	 * turnEnd resets it.
	 */
	Card firstCard;

	MiniGameModel(RootStage rootStage, CardGame cardGame, MiniGamePlayScene.MiniGameController controller) {
		this.rootStage = rootStage;
		this.cardGame = cardGame;
		this.controller = controller;
		final int[] matrixSize = MatrixType.toMatrixSize(cardGame.matrix_type);
		this.rowNum = matrixSize[0];
		this.columnNum = matrixSize[1];
		this.size = this.rowNum * this.columnNum;
		this.chanceCount = cardGame.chance_count;
		// Caps the free flips at the grid size; turn_over_count 20 on a 4x4 grid gives 16.
		this.turnOverCount = cardGame.turn_over_count <= size ? cardGame.turn_over_count : size;
		this.turnOverCards = new Array<Card>(false, turnOverCount);

		cards = new Array<Card>(false, size) {
			@Override
			public void shuffle() {
				super.shuffle();
				Platform.log("shuffled");
				for (int i = 0; i < size; i++) {
					Card card = get(i);
					Platform.logF("\tcard %d\t%s", i, card.type.toString());
				}
			}
		};

		//chance
		for (int i = 0; i < cardGame.chance_cards; i++) {
			Card.Effect effect = new Card.Effect() {
				@Override
				public void run() {
					// Gives back one life and shows the new count right away.
					controller.updateLife(++chanceCount);
				}

				@Override
				public String getMessage() {
					return rootStage.localizableUtil.getText("new_mini_text07");
				}

				@Override
				public String getSeName() {
					return "quest_complete";
				}

				@Override
				public void after() {
					controller.refreshCardViews(true);
					initMessage();
				}
			};
			cards.add(new Card(CardType.CHANCE, effect) {
				@Override
				String getImageName() {
					return "add_friend";
				}

				@Override
				public String toString() {
					return "chance";
				}
			});
		}

		//shuffle
		for (int i = 0; i < cardGame.shuffle_cards; i++) {
			Card.Effect effect = new Card.Effect() {
				// Filled by run and read by after, so run must come first, as turn does.
				private IntMap<Card> cardsOpenedAfterShuffle;

				@Override
				public void run() {
					// Builds the indices 0..size-1 in random order; each pop gives a distinct
					// random slot for one already-dealt card.
					IntArray positionRange = new IntArray(false, size);
					for (int i = 0; i < size; i++) {
						positionRange.add(i);
					}
					positionRange.shuffle();

					// Only dealt cards move; the slots left without a card stay undealt and will
					// draw from the deck when turned.
					Array<Card> openedCards = cardPositionMap.values().toArray();
					cardPositionMap.clear();
					for (Card card : openedCards) {
						int cardIndex = positionRange.pop();
						cardPositionMap.put(cardIndex, card);
						Platform.logF("after shuffled %d %s", cardIndex, card.toString());
					}

					cardsOpenedAfterShuffle = new IntMap<Card>(size, 0.9f);
					for (IntMap.Entry<Card> entry : cardPositionMap.entries()) {
						// Matched cards and a pending first pick are the cards that must stay face
						// up in their new slots.
						if (entry.value.isMatched || entry.value == firstCard) {
							Platform.logF("will open %d %s", entry.key, entry.value.toString());
							cardsOpenedAfterShuffle.put(entry.key, entry.value);
						}
					}
				}

				@Override
				public String getMessage() {
					return rootStage.localizableUtil.getText("new_mini_text08");
				}

				@Override
				public String getSeName() {
					return "too_bad";
				}

				@Override
				public void after() {
					controller.startShuffleAnimation(cardsOpenedAfterShuffle, new Runnable() {
						@Override
						public void run() {
							initMessage();
						}
					});
				}
			};
			cards.add(new Card(CardType.SHUFFLE, effect) {
				@Override
				String getImageName() {
					return "hints";
				}

				@Override
				public String toString() {
					return "shuffle";
				}
			});
		}

		//guest, xp, coin
		for (int i = 0; i < 2; i++) {
			cards.add(new CharactorCard(CardType.GUEST, cardGame.id));
			cards.add(new Card(CardType.XP) {
				// The label is built once when the card is created, with the bonus amount filled
				// into the localized text.
				private final String name = rootStage.localizableUtil.getText("new_mini_card01", getBonus());

				@Override
				String getImageName() {
					return "xp_large";
				}

				@Override
				void addBounus(UserData usr) {
					GameObjectUtil.addXpAndLvUp(rootStage, getBonus());
				}

				@Override
				int getBonus() {
					return cardGame.get_xp;
				}

				@Override
				public String toString() {
					return name;
				}
			});
			cards.add(new Card(CardType.COIN) {
				private final String name = rootStage.localizableUtil.getText("new_mini_card02", getBonus());

				@Override
				String getImageName() {
					return "coin_icon";
				}

				@Override
				int getBonus() {
					return cardGame.get_coin;
				}

				@Override
				void addBounus(UserData usr) {
					usr.addCoin(getBonus());
				}

				@Override
				public String toString() {
					return name;
				}
			});
		}

		// The appear values are per mille; extra_xp_appear 250 gives a 25% chance of adding this
		// pair.
		if (MathUtils.randomBoolean(cardGame.extra_xp_appear / 1000f)) {
			for (int i = 0; i < 2; i++) {
				cards.add(new Card(CardType.XP) {
					private final String name = rootStage.localizableUtil.getText("new_mini_card01", getBonus());

					@Override
					String getImageName() {
						return "xp_large";
					}

					@Override
					void addBounus(UserData usr) {
						GameObjectUtil.addXpAndLvUp(rootStage, getBonus());
					}

					@Override
					int getBonus() {
						return (int) (cardGame.get_xp * EXTRA_BONUS_RATE);
					}

					@Override
					public String toString() {
						return name;
					}
				});
			}
		}
		if (MathUtils.randomBoolean(cardGame.extra_coin_appear / 1000f)) {
			for (int i = 0; i < 2; i++) {
				cards.add(new Card(CardType.COIN) {
					private final String name = rootStage.localizableUtil.getText("new_mini_card02", getBonus());

					@Override
					String getImageName() {
						return "coin_icon";
					}

					@Override
					int getBonus() {
						return (int) (cardGame.get_coin * EXTRA_BONUS_RATE);
					}

					@Override
					void addBounus(UserData usr) {
						usr.addCoin(getBonus());
					}

					@Override
					public String toString() {
						return name;
					}
				});
			}
		}
		if (isHeartCardIncluded(cardGame)) {
			for (int i = 0; i < 2; i++) {
				cards.add(new Card(CardType.HEART) {
					private final String name = rootStage.localizableUtil.getText("new_mini_card08", getBonus());

					@Override
					String getImageName() {
						return "heart_large";
					}

					@Override
					void addBounus(UserData usr) {
						usr.addHeart(getBonus());

						// Keeps a daily heart counter: the first heart of a new day restarts it at
						// 1, later ones that day increment it; isHeartCardIncluded reads it as a
						// limit.
						if (isPastDate(rootStage.userData.miniGameHeartLastTime)) {
							rootStage.userData.miniGameHeartLastTime = System.currentTimeMillis();
							rootStage.userData.miniGameHeartCount = 1;
						} else {
							rootStage.userData.miniGameHeartCount++;
						}
						Platform.logF("minigame heart limit: %d", rootStage.userData.miniGameHeartCount);
					}

					@Override
					int getBonus() {
						return cardGame.get_heart;
					}

					@Override
					public String toString() {
						return name;
					}
				});
			}
		}

		Array<Card.CardCreator> snackCreators = getSnackCreators();
		// Holds the kind count of a second list that has the same three creators, so the value is
		// 3.
		int snackKindNum = getSnackCreators().size;
		// Cycles FOOD1, FOOD2, FOOD3; snack_pair_count 4 adds pairs of FOOD1, FOOD2, FOOD3, FOOD1.
		for (int i = 0; i < cardGame.snack_pair_count; i++) {
			for (int j = 0; j < 2; j++) {
				cards.add(snackCreators.get(i % snackKindNum).create());
			}
			// Checked after each pair, this stops the food loop once the grid is full and cuts the
			// deck back to the grid size.
			if (cards.size >= size) {
				cards.truncate(size);
				break;
			}
		}

		Array<Card.CardCreator> restCreators = getRestCreators();
		int kindNum = restCreators.size;
		// Fills the rest of the grid with filler pairs in creator order; a 20-card grid holding 14
		// cards gets SUBGUEST1, SUBGUEST2 and CUP1 pairs.
		for (int i = 0; cards.size < size; i++) {
			for (int j = 0; j < 2; j++) {
				cards.add(restCreators.get(i % kindNum).create());
			}
		}

		cards.shuffle();

		// Created empty; positions are bound during play by getTurnOverCard,
		// determineAllCardPostion and the shuffle effect.
		cardPositionMap = new IntMap<>(size, 0.9f);
	}

	/**
	 * A heart pair is added only if the per-mille roll succeeds and either the last heart was on
	 * an earlier day or fewer than 10 have been counted since then.
	 */
	private boolean isHeartCardIncluded(CardGame cardGame) {
		boolean result = false;
		if (MathUtils.randomBoolean(cardGame.heart_percentage / 1000f)) {
			if (isPastDate(rootStage.userData.miniGameHeartLastTime)) {
				result = true;
			} else if (rootStage.userData.miniGameHeartCount < 10) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Compares calendar fields one at a time in the default time zone; a time earlier on the same
	 * day gives false.
	 */
	private boolean isPastDate(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		Calendar today = Calendar.getInstance();
		return cal.get(Calendar.YEAR) < today.get(Calendar.YEAR)
				|| cal.get(Calendar.MONTH) < today.get(Calendar.MONTH)
				|| cal.get(Calendar.DAY_OF_MONTH) < today.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Argument 1 asks for the first pick of a pair and 2 for the second, based on whether
	 * firstCard is set.
	 */
	private void initMessage() {
		final String text;
		if (firstCard == null) {
			text = rootStage.localizableUtil.getText("new_mini_text04", 1);
		} else {
			text = rootStage.localizableUtil.getText("new_mini_text04", 2);
		}
		controller.updateMessage(text);
	}

	private Array<Card.CardCreator> getSnackCreators() {
		final Array<Card.CardCreator> creators = new Array<Card.CardCreator>(false, 3);
		creators.add(new Card.CardCreator() {
			@Override
			public Card create() {
				return new FoodCard(CardType.FOOD1, cardGame.food_id1);
			}
		});
		creators.add(new Card.CardCreator() {
			@Override
			public Card create() {
				return new FoodCard(CardType.FOOD2, cardGame.food_id2);
			}
		});
		creators.add(new Card.CardCreator() {
			@Override
			public Card create() {
				return new FoodCard(CardType.FOOD3, cardGame.food_id3);
			}
		});
		return creators;
	}

	private Array<Card.CardCreator> getRestCreators() {
		final Array<Card.CardCreator> creators = new Array<Card.CardCreator>(false, 7);
		creators.add(new Card.CardCreator() {
			@Override
			public Card create() {
				return new CharactorCard(CardType.SUBGUEST1, cardGame.subguest1) {
					@Override
					int getBonus() {
						// Sub-guests pay a quarter of the character bonus, truncated: 100 gives 25
						// and 10 gives 2.
						return (int) (super.getBonus() * .25f);
					}
				};
			}
		});
		creators.add(new Card.CardCreator() {
			@Override
			public Card create() {
				return new CharactorCard(CardType.SUBGUEST2, cardGame.subguest2) {
					@Override
					int getBonus() {
						return (int) (super.getBonus() * .25f);
					}
				};
			}
		});
		creators.add(new Card.CardCreator() {
			@Override
			public Card create() {
				return new CupCard(CardType.CUP1) {
					@Override
					public String toString() {
						return rootStage.localizableUtil.getText("new_mini_card03");
					}
				};
			}
		});
		creators.add(new Card.CardCreator() {
			@Override
			public Card create() {
				return new Card(CardType.PLATE1, null) {
					@Override
					String getImageName() {
						return "plate_cake_sm";
					}

					@Override
					public String toString() {
						return rootStage.localizableUtil.getText("new_mini_card05");
					}
				};
			}
		});
		creators.add(new Card.CardCreator() {
			@Override
			public Card create() {
				return new Card(CardType.PLATE2, null) {
					@Override
					String getImageName() {
						return "plate_pastry_sm";
					}

					@Override
					public String toString() {
						return rootStage.localizableUtil.getText("new_mini_card06");
					}
				};
			}
		});
		creators.add(new Card.CardCreator() {
			@Override
			public Card create() {
				return new Card(CardType.PLATE3, null) {
					@Override
					String getImageName() {
						return "plate_sweet_sm";
					}

					@Override
					public String toString() {
						return rootStage.localizableUtil.getText("new_mini_card07");
					}
				};
			}
		});
		creators.add(new Card.CardCreator() {
			@Override
			public Card create() {
				return new CupCard(CardType.CUP2) {
					@Override
					public String toString() {
						return rootStage.localizableUtil.getText("new_mini_card04");
					}
				};
			}
		});
		return creators;
	}

	Card getCard(int cardIndex) {
		return this.cardPositionMap.get(cardIndex);
	}

	/**
	 * Payout list holding one card per matched pair, built from dealt cards that are matched and
	 * have no effect.
	 */
	Array<Card> getPairwiseCards() {
		Array<Card> result = new Array<Card>(false, cardPositionMap.size / 2);
		Array<Card> sortedMatchedCards = new Array<Card>(true, cardPositionMap.size);
		for (Card card : cardPositionMap.values()) {
			if (card.isMatched && !card.hasEffect()) {
				sortedMatchedCards.add(card);
			}
		}
		// Sorting by type and then bonus puts the two cards of a pair next to each other and keeps
		// an extra-bonus pair apart from a normal one of the same type.
		Sort.instance().sort(sortedMatchedCards, new Comparator<Card>() {
			@Override
			public int compare(Card o1, Card o2) {
				int diff = o1.type.ordinal() - o2.type.ordinal();
				if (diff == 0) {
					diff = o1.getBonus() - o2.getBonus();
				}
				return diff;
			}
		});
		// Taking every second card keeps one per pair; sorted XP bonuses 10, 10, 15, 15 yield one
		// 10 and one 15.
		for (int i = 0; i < sortedMatchedCards.size; i += 2) {
			Card card = sortedMatchedCards.get(i);
			result.add(card);
		}
		return result;
	}

	/**
	 * Deals deck cards into every position not yet bound, so the game-over reveal can show the
	 * whole grid.
	 */
	void determineAllCardPostion() {
		for (int i = 0; i < size; i++) {
			if (!cardPositionMap.containsKey(i)) {
				Card card = cards.pop();
				cardPositionMap.put(i, card);
			}
		}
	}

	/**
	 * The card is drawn or looked up first, and the turnOver callback runs before the rules are
	 * applied to it.
	 */
	void turn(int cardIndex, final Runnable turnOver) {
		final Card card = getTurnOverCard(cardIndex);
		turnOver.run();

		if (this.turnOverCount > 0) {
			this.turnOverCount--;

			Runnable endFirstCheckRunnable;
			// Closes the first phase: plays the turn-down sound if unmatched cards stay face up,
			// forgets them and moves on to the normal turn flow.
			endFirstCheckRunnable = new Runnable() {
				@Override
				public void run() {
					if (turnOverCards.size > 0) {
						playTurnDownSe();
					} else {
						playMessageSe();
					}
					turnOverCards.clear();
					turnEnd();
				}
			};

			// During the first phase the new card is compared with every card still waiting; the
			// assignment also writes false on both cards when they differ.
			for (Card turnOverCard : turnOverCards) {
				card.isMatched = turnOverCard.isMatched = card.equals(turnOverCard);
				if (card.isMatched) {
					playMatchedSe();
					controller.addMatchEffect();

					String text = this.rootStage.localizableUtil.getText("new_mini_text05", card.toString());
					controller.updateMessage(text);

					// The matched partner leaves the waiting list; the new card is never added, so
					// both stay open as a matched pair.
					turnOverCards.removeValue(turnOverCard, true);
					if (turnOverCount > 0) {
						controller.waitToBeTouched(new Runnable() {
							@Override
							public void run() {
								playMessageSe();
								String text = rootStage.localizableUtil.getText("new_mini_text02", turnOverCount);
								controller.updateMessage(text);
							}
						});
					} else {
						controller.waitToBeTouched(new Runnable() {
							@Override
							public void run() {
								String text = rootStage.localizableUtil.getText("new_mini_text03");
								controller.updateMessage(text);
							}
						}, endFirstCheckRunnable);
					}
					// Reshuffling the remaining deck after a match or at phase end means later
					// positions do not follow the pre-shuffled order.
					this.cards.shuffle();
					return;
				}
			}
			// Effect cards revealed in the first phase are only shown; they never wait for a
			// partner and their effect does not run.
			if (!card.hasEffect()) {
				turnOverCards.add(card);
			}

			playTurnOverSe();

			if (turnOverCount > 0) {
				String text = this.rootStage.localizableUtil.getText("new_mini_text02", turnOverCount);
				this.controller.updateMessage(text);
			} else {
				String text = this.rootStage.localizableUtil.getText("new_mini_text03");
				this.controller.updateMessage(text);
				this.controller.waitToBeTouched(endFirstCheckRunnable);
				this.cards.shuffle();
			}

		} else {
			// In the second phase an effect card is marked matched so it stays open and is not
			// counted as unfinished, and it does not touch firstCard.
			if (card.hasEffect()) {
				card.isMatched = true;
				this.rootStage.seManager.play(card.effect.getSeName());
				this.controller.updateMessage(card.effect.getMessage());
				card.effect.run();
				this.controller.waitToBeTouched(new Runnable() {
					@Override
					public void run() {
						playMessageSe();
						card.effect.after();
					}
				});
			} else if (firstCard == null) {
				firstCard = card;
				playTurnOverSe();
				initMessage();
			} else {
				// Both cards get the comparison result, so a miss leaves both unmatched and
				// turnEnd closes them.
				firstCard.isMatched = card.isMatched = firstCard.equals(card);
				if (card.isMatched) {
					playMatchedSe();
					this.controller.addMatchEffect();

					String text = this.rootStage.localizableUtil.getText("new_mini_text05", card.toString());
					this.controller.updateMessage(text);
				} else {
					this.controller.updateLife(--this.chanceCount);
					// Losing the last chance deals the remaining positions, reveals every card,
					// and then ends the game with gameOver.
					if (this.chanceCount <= 0) {
						determineAllCardPostion();
						playTurnOverSe();
						String text = this.rootStage.localizableUtil.getText("new_mini_text09");
						this.controller.updateMessage(text);
						this.controller.waitToBeTouched(new Runnable() {
							@Override
							public void run() {
								playTurnOverSe();
								String text = rootStage.localizableUtil.getText("new_mini_text10");
								controller.updateMessage(text);
								controller.openCardViews(cardPositionMap);
							}
						}, new Runnable() {
							@Override
							public void run() {
								playMessageSe();
								gameOver();
							}
						});
						return;
					} else {
						playTurnOverSe();
						String text = this.rootStage.localizableUtil.getText("new_mini_text06", chanceCount);
						this.controller.updateMessage(text);
					}
				}
				this.controller.waitToBeTouched(new Runnable() {
					@Override
					public void run() {
						playMessageSe();
						turnEnd();
					}
				});
			}
		}
	}

	/**
	 * Returns the card already bound to the index, or pops the deck and binds the drawn card there
	 * for the rest of the game.
	 */
	private Card getTurnOverCard(int cardIndex) {
		final Card result;
		if (this.cardPositionMap.containsKey(cardIndex)) {
			result = this.cardPositionMap.get(cardIndex);
		} else {
			Card card = cards.pop();
			// While in the first phase and within no_shuffle_count plays, a drawn shuffle card
			// goes to the bottom of the deck and the next card is dealt instead.
			if (this.turnOverCount > 0 && rootStage.userData.getMiniGamePlayCount(this.cardGame.id) <= this.cardGame.no_shuffle_count && card.type == CardType.SHUFFLE) {
				Platform.log("Shuffle card can't appear in first checking.");
				cards.insert(0, card);
				result = cards.pop();
			} else {
				result = card;
			}
			Platform.logF("rest cards size: %d", this.cards.size);
			this.cardPositionMap.put(cardIndex, result);
		}
		return result;
	}

	/**
	 * Either finishes the game or resets for the next pair: face-down views, no first pick and the
	 * first-pick prompt.
	 */
	private void turnEnd() {
		if (complete()) {
			gameClear();
		} else {
			controller.closeCardViews();
			controller.refreshCardViews(false);
			firstCard = null;
			initMessage();
		}
	}

	/**
	 * Complete when the deck holds only effect cards and every dealt non-effect card is matched;
	 * undealt effect cards do not block a clear.
	 */
	private boolean complete() {
		boolean result = false;
		for (Card card : cards) {
			if (!card.hasEffect()) {
				return result;
			}
		}
		for (Card positionedCard : cardPositionMap.values()) {
			if (!positionedCard.hasEffect()) {
				if (!positionedCard.isMatched) {
					return result;
				}
			}
		}
		return true;
	}

	/**
	 * Opens every card, counts the win and pays out matched pairs before choosing the result.
	 */
	void gameClear() {
		controller.openCardViews(cardPositionMap);
		controller.refreshCardViews(false);

		final UserData usr = rootStage.userData;
		usr.increaseMiniGameWinCount(cardGame.id);

		addBonus();

		Platform.logF("playcount: %d, wincount: %d, chara_get_percentage: %d, chara_get_count: %d",
				usr.getMiniGamePlayCount(this.cardGame.id), usr.getMiniGameWinCount(this.cardGame.id),
				this.cardGame.chara_get_percentage, this.cardGame.chara_get_count);
		final ResultStatus status;
		// A character already living gives a plain CLEAR; otherwise it is granted by the per-mille
		// roll, or for sure once wins reach chara_get_count; with chara_get_count 3 and a third
		// win, NEW_CHARACTER always follows.
		if (!usr.livingChara.contains(this.cardGame.id)) {
			if (!canGetNewCharacter() && usr.getMiniGameWinCount(this.cardGame.id) < cardGame.chara_get_count) {
				status = ResultStatus.CLEAR_WITHOUT_NEW_CHARACTER;
			} else {
				status = ResultStatus.NEW_CHARACTER;
				usr.livingChara.add(this.cardGame.id);
			}
		} else {
			status = ResultStatus.CLEAR;
		}
		// Asks for a save only after all user data changes above are done, before the result scene
		// opens.
		rootStage.saveDataManager.requestSave();
		new FinishScene(rootStage, this, status).showScene(false);
	}

	private boolean canGetNewCharacter() {
		return MathUtils.randomBoolean(cardGame.chara_get_percentage / 1000f);
	}

	/**
	 * Game over still pays out the pairs matched before the chances ran out.
	 */
	private void gameOver() {
		controller.refreshCardViews(false);
		addBonus();

		rootStage.saveDataManager.requestSave();
		new FinishScene(rootStage, this, ResultStatus.NOT_BAD).showScene(false);
	}

	/**
	 * Each matched pair pays once, through the card picked by getPairwiseCards.
	 */
	private void addBonus() {
		final Array<Card> pairwiseCards = getPairwiseCards();
		for (Card card : pairwiseCards) {
			card.addBounus(rootStage.userData);
		}
	}

	private void playMatchedSe() {
		rootStage.seManager.play("use_heart");
	}

	private void playTurnOverSe() {
		rootStage.seManager.play("toss");
	}

	private void playTurnDownSe() {
		rootStage.seManager.play("button_tap2");
	}

	private void playMessageSe() {
		rootStage.seManager.play("pick_up");
	}

	private abstract class CupCard extends Card {
		public CupCard(CardType type) {
			super(type, null);
		}

		@Override
		String getImageName() {
			return "tea_cup";
		}
	}

	/**
	 * Shows a character's icon and name; its bonus pays the same amount as coins and as XP.
	 */
	private class CharactorCard extends Card {
		private final Chara chara;

		public CharactorCard(CardType type, int id) {
			super(type, null);
			this.chara = rootStage.dataHolders.charaHolder.findById(id);
		}

		@Override
		String getImageName() {
			return StageSelectionScene.stripFilenameExt(this.chara.icon_image);
		}

		@Override
		int getBonus() {
			return cardGame.get_character_bonus;
		}

		@Override
		void addBounus(UserData usr) {
			int bonus = getBonus();
			usr.addCoin(bonus);
			GameObjectUtil.addXpAndLvUp(rootStage, bonus);
		}

		@Override
		public final String toString() {
			return this.chara.getName(rootStage);
		}
	}

	/**
	 * Food and market data are looked up with the same id; the food gives the sprite and item id,
	 * the market entry gives the name.
	 */
	private class FoodCard extends Card {
		private final Food food;
		private final MarketSd msd;

		public FoodCard(CardType type, int id) {
			super(type, null);
			this.food = rootStage.dataHolders.foodHolder.findById(id);
			this.msd = rootStage.dataHolders.marketSdHolder.findById(id);
		}

		@Override
		String getImageName() {
			return StageSelectionScene.stripFilenameExt(this.food.sprite_file);
		}

		@Override
		int getBonus() {
			return cardGame.get_food;
		}

		@Override
		void addBounus(UserData usr) {
			// Adds get_food units of this card's food item to the user.
			usr.addFood(this.food.id, getBonus());
		}

		@Override
		public final String toString() {
			return this.msd.getName(rootStage);
		}
	}
}
