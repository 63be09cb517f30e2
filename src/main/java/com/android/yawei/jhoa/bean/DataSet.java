package com.android.yawei.jhoa.bean;

import java.util.ArrayList;

/**
 * The records a parser read, in document order. getList() hands out the list itself, an
 * ArrayList, so it can go into a Bundle as it is.
 */
public class DataSet<T> {
	private ArrayList<T> list = new ArrayList<T>();

	public void add(T item) {
		list.add(item);
	}

	public T get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}

	public ArrayList<T> getList() {
		return list;
	}
}
