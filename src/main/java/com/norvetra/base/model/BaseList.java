package com.norvetra.base.model;

import java.util.ArrayList;

/**
 * A reply whose Result is a list.
 */
public class BaseList<T> extends BaseModel {

	private ArrayList<T> list;

	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}
}
