/*
 * Abstract base for mini-game cards. Each card holds a fixed type, an optional effect (null when
 * absent, which hasEffect checks) and a mutable matched flag. Subclasses supply the image name and
 * may override the bonus value and how it is added to user data.
 */
package com.quatera.android.alice.gameobject.minigame;

import com.quatera.android.alice.gameobject.minigame.MiniGameConstants.CardType;
import com.quatera.android.alice.model.UserData;

abstract class Card {
    final CardType type;
    final Effect effect; //@nullable
    boolean isMatched = false;

    public Card(CardType type) {
        this(type, null);
    }

    public Card(CardType type, Effect effect) {
        this.type = type;
        this.effect = effect;
    }

    int getBonus() {
        return 0;
    }

    void addBounus(UserData usr) {
    }

    boolean hasEffect() {
        return effect != null;
    }

    abstract String getImageName();

    /**
     * Two cards are equal when their type and bonus match. hashCode uses only the type, so equal
     * cards always hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Card) {
            final Card another = (Card) obj;
            return type == another.type && getBonus() == another.getBonus();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 111 + (type != null ? type.hashCode() : 0);
    }

    interface Effect {
        void after();
        void run();
        String getSeName();
        String getMessage();
    }

    interface CardCreator {
        Card create();
    }
}
