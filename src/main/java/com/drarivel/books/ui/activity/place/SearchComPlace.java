/*
 * An id and name pair for one region row; child rows point to it through their parent_id.
 */
package com.drarivel.books.ui.activity.place;

/**
 * place_v5.db 中的一条地区记录
 */
public class SearchComPlace {

	private int id;
	private String name;

	public SearchComPlace(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
