package com.quatera.android.alice.gameobject.minigame;

/**
 * Holds the mini-game's shared enums: result statuses used by the finish screen, card types, and
 * integer codes for three matrix sizes.
 */
class MiniGameConstants {

	enum ResultStatus {
		// 新カード獲得
		NEW_CHARACTER,
		// ゲームクリア。でもカードはゲット済み
		CLEAR_WITHOUT_NEW_CHARACTER,
		CLEAR,
		// 微妙な成績
		MISERABLE,
		// いつも通り
		NOT_BAD,
		// 失敗
		CANCELED,
	}

	enum CardType {
		CHANCE, SHUFFLE,

		GUEST, SUBGUEST1, SUBGUEST2,

		// AP系
		XP, COIN, HEART,

		// 食べ物系
		FOOD1, FOOD2, FOOD3,

		// コップ
		CUP1, CUP2,

		// 皿
		PLATE1, PLATE2, PLATE3
	}

	static class MatrixType {
		static final int m4x5 = 0;
		static final int m4x6 = 1;
		static final int m4x7 = 2;

		/**
		 * Maps a code to a two-element size array, for example m4x6 (1) gives {4, 6}; any unknown
		 * code falls back to {4, 5}.
		 */
		static int[] toMatrixSize(int type) {
			switch (type) {
				case m4x5:
					return new int[] {4, 5};
				case m4x6:
					return new int[] {4, 6};
				case m4x7:
					return new int[] {4, 7};
				default:
					return new int[] {4, 5};
			}
		}
	}
}
