/*
 * Spinner item that shows a label and submits a key.
 */
package com.lanlalix.jzxx.entity;

/**
 * 下拉框的一项：key 为提交的值，显示 label
 */
public class SpinnerPair {

	private String key;
	private String label;

	public SpinnerPair(String key, String label) {
		this.key = key;
		this.label = label;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		// Adapters that render items with toString() show this label, while getKey() supplies the
		// value to submit.
		return label;
	}
}
