package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.api.model.meta.HeadLineBvo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A feed's cards in order, with its headlines and the cursor of its next page ("-1": none).
 */
public class CardLink {

	/**
	 * How a feed shows its cards.
	 */
	public enum ShowType {
		list, grid;

		/**
		 * The type named by template, else defaultType.
		 */
		public static ShowType getType(String template, ShowType defaultType) {
			for (ShowType type : values()) {
				// Exact, case-sensitive match; a null template gives defaultType.
				if (type.name().equals(template)) {
					return type;
				}
			}
			return defaultType;
		}
	}

	final String clipId;
	final List<CardMeta> cards = new ArrayList<CardMeta>();
	List<HeadLineBvo> headLines;
	String next;

	public CardLink(String clipId) {
		this.clipId = clipId;
	}

	public void reset() {
		// Keeps the headlines and the next cursor.
		cards.clear();
	}

	public void addBeforeHead(List<CardMeta> list) {
		// The list keeps its own order, ahead of the cards already held.
		cards.addAll(0, list);
	}

	public void addBeforHead(CardMeta cardMeta) {
		cards.add(0, cardMeta);
	}

	public void append(List<CardMeta> list) {
		cards.addAll(list);
	}

	public int size() {
		return cards.size();
	}

	public CardMeta get(int index) {
		return cards.get(index);
	}

	/**
	 * The first card, or null.
	 */
	public CardMeta first() {
		return cards.isEmpty() ? null : cards.get(0);
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public void setHeadLines(List<HeadLineBvo> headLines) {
		this.headLines = headLines;
	}

	/**
	 * One id per atom in card order; an article in two atoms is listed twice.
	 */
	public List<String> articleIds() {
		List<String> ids = new ArrayList<String>();
		for (CardMeta card : cards) {
			for (CardMetaAtom atom : card) {
				ids.add(atom.getItemId());
			}
		}
		return ids;
	}

	public int atomSize() {
		// Rebuilds the id list on every call.
		return articleIds().size();
	}

	/**
	 * The atom of the article with this item id, or null.
	 */
	public CardMetaAtom getAtom(String itemId) {
		for (CardMeta card : cards) {
			for (CardMetaAtom atom : card) {
				// Every atom's item id must be non-null; the first match wins.
				if (atom.getItemId().equals(itemId)) {
					return atom;
				}
			}
		}
		return null;
	}

	public void removeAtom(String itemId) {
		for (CardMeta card : cards) {
			Iterator<CardMetaAtom> atoms = card.iterator();
			while (atoms.hasNext()) {
				if (atoms.next().getItemId().equals(itemId)) {
					// Removes every atom with this id; a card left empty stays until check.
					atoms.remove();
				}
			}
		}
	}

	/**
	 * Drops the cards left empty.
	 */
	public void check() {
		Iterator<CardMeta> it = cards.iterator();
		while (it.hasNext()) {
			if (it.next().isEmpty()) {
				it.remove();
			}
		}
	}
}
