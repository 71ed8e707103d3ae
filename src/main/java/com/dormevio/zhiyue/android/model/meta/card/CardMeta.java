package com.dormevio.zhiyue.android.model.meta.card;

import java.util.ArrayList;

/**
 * One card of a feed: the articles shown side by side in one row.
 */
public class CardMeta extends ArrayList<CardMetaAtom> {
	private static final long serialVersionUID = 1L;

	public CardMeta(int columns) {
		// Columns only sizes the list at first; it does not limit the atoms.
		super(columns);
	}
}
