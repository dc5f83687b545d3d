/*
 * Serializable list of AppSummaryObject entries whose backing ArrayList is created on the first
 * add; until then size is 0, isEmpty is true and get returns null.
 */
package com.quariro.mead.os.df;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class AppSummaryObjectList implements Serializable {

	private ArrayList items;
	
	private synchronized void ensureItems() {
		if (null == items) {
			items = new ArrayList();
		}
	}
	
	boolean removeItems(Collection ids) {
		// Removes every element equal to an entry of the collection; if it is called before any
		// add, items is still null and this throws NullPointerException.
		return items.removeAll(ids);
	}
	
	public boolean add(AppSummaryObject item) {
		boolean isAdd = true;
		
		if (null == item) {
			isAdd = false;
		}
		else {
			ensureItems();
			isAdd = items.add(item);
		}
		
		return isAdd;
	}
	
	public AppSummaryObject get(int position) {
		AppSummaryObject item = null;
		
		if (null != items && position >= 0 && position < items.size()) {
			item = (AppSummaryObject)items.get(position);
		}

		return item;
	}
	
	public boolean isEmpty() {
		return (size() <= 0);
	}
	
	public int size() {
		return (null == items) ? 0 : items.size();
	}
	
}
