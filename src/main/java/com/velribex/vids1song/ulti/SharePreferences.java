/*
 * Stores the player's progress and settings in the private "vids1song" preferences: coins, level,
 * sound, one-time reward flags, the last launch day and the board of an unfinished puzzle. Every
 * write commits at once. saveStatus and getStatus turn a list of tiles into one string and back,
 * with eight comma-separated fields for each tile and a semicolon after each tile.
 */
package com.velribex.vids1song.ulti;

import android.content.Context;
import android.content.SharedPreferences;

import com.velribex.vids1song.object.Letter;

import java.util.ArrayList;

public class SharePreferences {
	private static final String NAME = "vids1song";
	/**
	 * What a new player has; returned until setCoins first writes.
	 */
	private static final int START_COINS = 100;

	/**
	 * Package-visible so that Ulti keeps its daily bonus keys in the same preferences.
	 */
	static SharedPreferences get(Context ctx) {
		return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static void put(Context ctx, String key, int value) {
		get(ctx).edit().putInt(key, value).commit();
	}

	private static void put(Context ctx, String key, boolean value) {
		get(ctx).edit().putBoolean(key, value).commit();
	}

	public static int getCoins(Context ctx) {
		return get(ctx).getInt("coins", START_COINS);
	}

	public static void setCoins(Context ctx, int coins) {
		put(ctx, "coins", coins);
	}

	// number of solved puzzles, the index of the current one
	public static int getLevel(Context ctx) {
		return get(ctx).getInt("level", 0);
	}

	public static void setLevel(Context ctx, int level) {
		put(ctx, "level", level);
	}

	public static boolean isPlaySound(Context ctx) {
		return get(ctx).getBoolean("play_sound", true);
	}

	public static void setPlaySound(Context ctx, boolean playSound) {
		put(ctx, "play_sound", playSound);
	}

	public static String getDateAnserKey(Context ctx) {
		return get(ctx).getString("date_answer_key", "");
	}

	public static void setDateAnserKey(Context ctx, String date) {
		get(ctx).edit().putString("date_answer_key", date).commit();
	}

	// false on the first call of a day
	public static boolean isSameDate(Context ctx) {
		int today = Ulti.today();
		// Ulti.today counts days since 1970 and is never -1 for current dates, so the very first
		// call also reports false.
		boolean same = get(ctx).getInt("last_date", -1) == today;
		// Reading also records today, so only the first call of a day can see false.
		put(ctx, "last_date", today);
		return same;
	}

	public static boolean isOpenedPlayStore(Context ctx) {
		return get(ctx).getBoolean("opened_play_store", false);
	}

	public static void setOpenPlayStore(Context ctx) {
		put(ctx, "opened_play_store", true);
	}

	public static boolean isOpenedFacebookPage(Context ctx) {
		return get(ctx).getBoolean("opened_facebook_page", false);
	}

	public static void setOpenFacebookPage(Context ctx) {
		put(ctx, "opened_facebook_page", true);
	}

	public static boolean isFollowTwitterPage(Context ctx) {
		return get(ctx).getBoolean("follow_twitter_page", false);
	}

	public static void setFollowTwitterPage(Context ctx) {
		put(ctx, "follow_twitter_page", true);
	}

	public static boolean isInviteFriend(Context ctx) {
		return get(ctx).getBoolean("invite_friend", false);
	}

	public static void setInviteFriend(Context ctx) {
		put(ctx, "invite_friend", true);
	}

	// the board of the unfinished puzzle
	public static boolean isSaveStatus(Context ctx) {
		return get(ctx).getBoolean("save_status", false);
	}

	public static void setSaveStatus(Context ctx, boolean saveStatus) {
		put(ctx, "save_status", saveStatus);
	}

	/**
	 * Also sets save_status, so isSaveStatus turns true without a separate call. A tile 'K', part
	 * of the answer, shown, not hinted and chosen into slot 3, starting and last at 7, is stored
	 * as "K,true,false,false,true,7,7,3;".
	 */
	public static void saveStatus(Context ctx, ArrayList<Letter> letters) {
		StringBuilder status = new StringBuilder();
		for (Letter letter : letters) {
			status.append(letter.getLeter()).append(',').append(letter.isAnswer()).append(',')
					.append(letter.isHide()).append(',').append(letter.isSuggest()).append(',')
					.append(letter.isChoose()).append(',').append(letter.getStartPosition()).append(',')
					.append(letter.getLastPosition()).append(',').append(letter.getCurrentPosition()).append(';');
		}
		get(ctx).edit().putString("status", status.toString()).putBoolean("save_status", true).commit();
	}

	public static ArrayList<Letter> getStatus(Context ctx) {
		ArrayList<Letter> letters = new ArrayList<Letter>();
		// Items with fewer than eight fields, such as the one from an absent status, are skipped,
		// so nothing saved gives an empty list.
		for (String item : get(ctx).getString("status", "").split(";")) {
			String[] fields = item.split(",");
			if (fields.length < 8)
				continue;
			Letter letter = new Letter();
			letter.setLeter(fields[0].charAt(0));
			letter.setAnswer(Boolean.parseBoolean(fields[1]));
			letter.setHide(Boolean.parseBoolean(fields[2]));
			letter.setSuggest(Boolean.parseBoolean(fields[3]));
			// setChoose must come before setCurrentPosition, because setChoose(false) would reset
			// a slot set earlier to -1.
			letter.setChoose(Boolean.parseBoolean(fields[4]));
			letter.setStartPosition(Integer.parseInt(fields[5]));
			letter.setLastPosition(Integer.parseInt(fields[6]));
			letter.setCurrentPosition(Integer.parseInt(fields[7]));
			letters.add(letter);
		}
		return letters;
	}
}
