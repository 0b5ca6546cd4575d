/*
 * Mutable holder for two strings, Content and State, set by the constructor or setters and read
 * back through getters.
 */
package com.selnevik.dongguk.library;

public class SeatLineType {
	private String Content;
	private String State;

	public SeatLineType(String _Content, String _State) {
		Content = _Content;
		State = _State;
	}

	public String getContent() {
		return Content;
	}

	public String getState() {
		return State;
	}

	public void setContent(String _Content) {
		Content = _Content;
	}

	public void setState(String _State) {
		State = _State;
	}
}
