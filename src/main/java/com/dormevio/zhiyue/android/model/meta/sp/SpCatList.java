/*
 * Builds a category tree from the flat SpCats list under a root node with id "0". Every node gets
 * the same TreeMap, keyed by category id, so find works from any node. Child nodes are created
 * through the second constructor and addSon.
 */
package com.dormevio.zhiyue.android.model.meta.sp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SpCatList {
	
	public enum CatType {ROOT, MIDDLE, LEAF, UNKNOWN};
	
	public static final String ROOT_ID = "0";
	
	CatType type = CatType.ROOT;
	SpCatItem me = new SpCatItem();

	List<SpCatList> sons = new ArrayList<SpCatList>();
	
	Map<String, SpCatList> catListMap;
	
	public SpCatList(SpCats cats) {
		
		me.id = ROOT_ID;
		me.update = "0";
		catListMap = new TreeMap<String, SpCatList>();
		catListMap.put(me.id, this);
		
		// A category is attached only if its parent appeared earlier in the list; an entry whose
		// parent is not yet in the map is dropped.
		for (SpCatItem cat : cats.getCate()) {
			
			if (ROOT_ID.equals(cat.getParent())) {
				sons.add(new SpCatList(cat, catListMap));
				
			} else {
				SpCatList father = catListMap.get(cat.getParent());
				if (father != null) {
					father.addSon(cat, catListMap);
				}
				
			}
			
		}
		
	}
	
	/**
	 * Registers itself in the shared map; nodes made here are typed MIDDLE whether or not they
	 * later get children.
	 */
	public SpCatList(SpCatItem me, Map<String, SpCatList> catListMap) {
		this.catListMap = catListMap;
		type = CatType.MIDDLE;
		this.me = me;
		catListMap.put(this.me.id, this);
		
		sons = new ArrayList<SpCatList>();
	}
	
	public void addSon(SpCatItem sonItem, Map<String, SpCatList> catListMap) {
		sons.add(new SpCatList(sonItem, catListMap));
	}
	
	public List<SpCatList> getSons() {
		return sons;
	}
	
	public int sonCount() {
		return sons.size();
	}
	
	/**
	 * Looks up any node of the tree by id, returning null for unknown ids.
	 */
	public SpCatList find(String id) {
		return catListMap == null ? null : catListMap.get(id);
	}
	
	public CatType getType() {
		return type;
	}
	
	public SpCatItem getCatItem() {
		return me;
	}

	public String getId() {
		return me.id;
	}

	public String getName() {
		return me.name;
	}

	public String getParent() {
		return me.parent;
	}
	
	
	
}
