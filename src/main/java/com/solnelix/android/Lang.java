package com.solnelix.android;

// A language choice: name is shown (also as CharSequence in dialogs), value is the language code.
public class Lang implements CharSequence {

	private String name;

	private String value;

	public Lang(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int length() {
		return toString().length();
	}

	@Override
	public char charAt(int index) {
		return toString().charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return toString().subSequence(start, end);
	}

	@Override
	public String toString() {
		return name == null ? "" : name;
	}

}
