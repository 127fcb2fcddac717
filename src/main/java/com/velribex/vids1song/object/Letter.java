/*
 * Holds one tile's state: its character, four flags and three positions.
 * SharePreferences.saveStatus and getStatus write and rebuild these fields one by one. A tile that
 * is not chosen carries no answer slot.
 */
package com.velribex.vids1song.object;

/**
 * One of the 14 tiles. While it is chosen, currentPosition is its answer slot; otherwise -1.
 */
public class Letter {
	private char leter;
	private boolean answer;
	private boolean hide;
	private boolean suggest;
	private boolean choose;
	private int startPosition;
	private int lastPosition;
	private int currentPosition = -1;

	public char getLeter() {
		return leter;
	}

	public void setLeter(char leter) {
		this.leter = leter;
	}

	public boolean isAnswer() {
		return answer;
	}

	public void setAnswer(boolean answer) {
		this.answer = answer;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public boolean isSuggest() {
		return suggest;
	}

	public void setSuggest(boolean suggest) {
		this.suggest = suggest;
	}

	public boolean isChoose() {
		return choose;
	}

	/**
	 * Unchoosing a tile also resets its answer slot to -1, so only a chosen tile can keep a slot;
	 * anyone restoring a tile must set the slot after this call.
	 */
	public void setChoose(boolean choose) {
		this.choose = choose;
		if (!choose)
			currentPosition = -1;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public int getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}
}
