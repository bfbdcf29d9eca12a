/*
 * Holds occupation data as a list of top-level entries and a map from string keys to lists of
 * entries. Occupationbean exposes its code and name both through occupation getters and through
 * SelectableItem, so the same objects can feed a selector.
 */
package com.melvitix.domain;

import com.melvitix.util.jdaddressselector.SelectableItem;

import java.util.List;
import java.util.Map;

public class OccupationResBean {
	/**
	 * No key format or nesting rule is enforced here.
	 */
	Map<String,List<Occupationbean>> occupationMap;
	List<Occupationbean> occupationOneList;

	/**
	 * The getters return the stored collections themselves, and the setters keep the caller's
	 * references, so changes made on either side are shared.
	 */
	public Map<String, List<Occupationbean>> getOccupationMap() {
		return occupationMap;
	}
	public List<Occupationbean> getOccupationOneList() {
		return occupationOneList;
	}
	public void setOccupationMap(Map<String, List<Occupationbean>> occupationMap) {
		this.occupationMap = occupationMap;
	}
	public void setOccupationOneList(List<Occupationbean> occupationOneList) {
		this.occupationOneList = occupationOneList;
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing OccupationResBean. For
	 * SelectableItem, code serves as the id and name as the name.
	 */
	public class Occupationbean implements SelectableItem{
		String code;
		String name;


		/**
		 * The getter and setter pairs carry an Occupation prefix, while getId and getName read the
		 * same two fields.
		 */
		public String getOccupationCode(){
			return code;
		}
		public String getOccupationName(){
			return name;
		}
		public void setOccupationCode(String code){
			this.code=code;
		}
		public void setOccupationName(String name){
			this.name=name;
		}

		@Override
		public String getId() {
			return code;
		}

		@Override
		public String getName() {
			return name;
		}

	}
}
