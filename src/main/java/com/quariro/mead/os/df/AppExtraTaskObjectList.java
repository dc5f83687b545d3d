/*
 * Serializable list of AppExtraTaskObject entries. The backing list stays null until the first
 * add, and every read treats that as empty.
 */
package com.quariro.mead.os.df;

import java.io.Serializable;
import java.util.ArrayList;

public class AppExtraTaskObjectList implements Serializable
{
	private ArrayList items;
	
	
	ArrayList getItems() {
		return items;
	}


	public boolean add(AppExtraTaskObject item) {
		boolean isAdd = true;
		
		// A null item is refused and reported as false instead of being stored.
		if (null == item) {
			isAdd = false;
		}
		else {
			if (null == items) {
				items = new ArrayList();
			}
			
			isAdd = items.add(item);
		}
		
		return isAdd;
	}
	
	public AppExtraTaskObject get(int position) {
		AppExtraTaskObject item = null;
		
		// Negative or out-of-range positions return null instead of throwing.
		if (null != items && position >= 0 && position < items.size()) {
			item = (AppExtraTaskObject)items.get(position);
		}

		return item;
	}
	
	public boolean isEmpty() {
		return (null == items || items.isEmpty());
	}
	
	public int size() {
		return (null == items) ? 0 : items.size();
	}
	
	@Override
	public String toString() {
		String str = "null";
		
		// An empty or never-filled list prints as the word null; otherwise the entries are
		// numbered from 0.
		if (null != items && !items.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < items.size(); i++) {
				Object obj = items.get(i);
				String item = String.format("\n ### %d :\n%s", i, ((AppExtraTaskObject)obj).toString());
				sb.append(item);
			}
			
			str = sb.toString();
		}
		
		return str;
	}
}
