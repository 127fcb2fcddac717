package com.velribex.vids1song.ulti;

public class Constant {
	/**
	 * These are the tile letters; arrayCheckChoose makes one flag per letter.
	 */
	public static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	// answer slots in one row; the layout holds two rows
	public static final int MaxLetterInLine = 10;

	// levels on one disk of the home screen
	public static final int LevelNumOnDisk = 10;
}
