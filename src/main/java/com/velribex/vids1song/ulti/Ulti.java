/*
 * Plays sounds, updates coins, counts local days for the daily bonus, opens links, and lays out
 * level videos under the app's external files directory. Videos are named level_index.mp4 with a
 * zero-based level. getVideoLink returns a path only when that file exists, and AnswerUlti uses
 * this to decide what to download. The expansion-file unzip and the stream copies write into the
 * same resource path.
 */
package com.velribex.vids1song.ulti;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Button;

import com.velribex.vids1song.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Ulti {
	private static final Random RANDOM = new Random();

	// 1 take back, 2 choose, 3 click, 4 congratulation, 5 star, 6 win
	private static final int[] SOUNDS = { R.raw.sound_take_back, R.raw.sound_choose, R.raw.sound_click,
			R.raw.sound_congratulation, R.raw.sound_star, R.raw.sound_win };

	/**
	 * Fourteen tile buttons, in the order that their indexes use.
	 */
	private static final int[] QUESTION_BUTTONS = { R.id.btn_q_1, R.id.btn_q_2, R.id.btn_q_3, R.id.btn_q_4,
			R.id.btn_q_5, R.id.btn_q_6, R.id.btn_q_7, R.id.btn_q_8, R.id.btn_q_9, R.id.btn_q_10, R.id.btn_q_11,
			R.id.btn_q_12, R.id.btn_q_13, R.id.btn_q_14 };

	private static final long DAY = 24L * 60 * 60 * 1000;

	// min and max included
	public static int random(int min, int max) {
		// The bound is max - min + 1 so that max can be drawn: random(1, 3) draws 0 to 2 and
		// returns 1 to 3.
		return min + RANDOM.nextInt(max - min + 1);
	}

	/**
	 * One flag for each letter of the alphabet, all false.
	 */
	public static boolean[] arrayCheckChoose() {
		return new boolean[Constant.alphabet.length];
	}

	/**
	 * One flag for each of the 14 question buttons, all false.
	 */
	public static boolean[] arrayCheckSuggestPosition() {
		return new boolean[QUESTION_BUTTONS.length];
	}

	// index in MainActivity's list of visible answer buttons, kept in the button's tag
	public static int getResultButtonIndex(Activity activity, int id) {
		return Integer.parseInt((String) activity.findViewById(id).getTag());
	}

	public static int getQuestionButtonIndex(int id) {
		for (int i = 0; i < QUESTION_BUTTONS.length; i++) {
			if (QUESTION_BUTTONS[i] == id)
				return i;
		}
		// Returns -1 for an id that is not a question button.
		return -1;
	}

	public static void playSound(Context ctx, int sound) {
		if (!SharePreferences.isPlaySound(ctx))
			return;
		// Sound numbers start at 1, so playSound(ctx, 3) plays sound_click.
		MediaPlayer player = MediaPlayer.create(ctx, SOUNDS[sound - 1]);
		// MediaPlayer.create returns null when it cannot prepare the sound; then nothing plays.
		if (player == null)
			return;
		// Each call gets its own player, released when it finishes, so overlapping sounds do not
		// share one.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	public static void addCoind(Context ctx, int coins, Button btnCoins) {
		// A negative amount subtracts. The new total is saved and then shown on the given button.
		int currentCoins = SharePreferences.getCoins(ctx) + coins;
		SharePreferences.setCoins(ctx, currentCoins);
		btnCoins.setText(String.valueOf(currentCoins));
	}

	static int today() {
		long now = System.currentTimeMillis();
		// The zone offset is added before dividing by a day, so the number changes at local
		// midnight. 00:30 local time in UTC+2 is 22:30 UTC the day before, yet counts as the new
		// day.
		return (int) ((now + TimeZone.getDefault().getOffset(now)) / DAY);
	}

	// 0 when today's bonus was given, else the number of days in a row
	public static int getDayIndexBonus(Context ctx) {
		SharedPreferences prefs = SharePreferences.get(ctx);
		int today = today();
		int lastDay = prefs.getInt("bonus_day", -1);
		if (lastDay == today)
			return 0;
		// A bonus claimed yesterday extends the streak, and any longer gap restarts it at 1. Days
		// 10, 11 and 12 give 1, 2 and 3; day 14 then gives 1.
		int dayIndex = lastDay == today - 1 ? prefs.getInt("bonus_day_index", 0) + 1 : 1;
		// Saving today first makes a second call on the same day return 0.
		prefs.edit().putInt("bonus_day", today).putInt("bonus_day_index", dayIndex).commit();
		return dayIndex;
	}

	public static int getDailyBonus(int day) {
		// Gives 20 coins for each day of the streak, capped at 100 from the fifth day: day 3 gives
		// 60 and day 8 gives 100.
		return Math.min(day, 5) * 20;
	}

	public static boolean enableGoogleAnalytic(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.enable_google_analytic);
	}

	public static boolean isTabletDevice(Context ctx) {
		int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Large and xlarge screens count as tablets, since the size constants grow with screen
		// size.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static String getImei(Context ctx) {
		// The value comes from Settings.Secure.ANDROID_ID; WebServicesUlti.enterCode sends it
		// along with a code.
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void openGooglePlay(Context ctx) {
		openLink(ctx, "market://details?id=" + ctx.getPackageName());
	}

	public static void openFacebookPage(Context ctx) {
		openLink(ctx, ctx.getString(R.string.facebook_page_url));
	}

	private static void openLink(Context ctx, String link) {
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	public static String toBase64fromString(String s) {
		// NO_WRAP keeps the encoded text on one line, with no line breaks added.
		return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
	}

	// =============== data ===============

	public static String getResourcePath(Context ctx) {
		// The app's own external directory, where answer.csv, videos/ and the unzipped data are
		// kept.
		return ctx.getExternalFilesDir(null).getAbsolutePath();
	}

	// level from 0, index 1..4
	static String getVideoName(int level, int index) {
		// Level 0, index 2 gives 0_2.mp4.
		return level + "_" + index + ".mp4";
	}

	// null when the video is not on disk
	public static String getVideoLink(Context ctx, int level, int index) {
		File file = new File(getResourcePath(ctx) + "/videos", getVideoName(level, index));
		return file.exists() ? file.getAbsolutePath() : null;
	}

	public static Bitmap getBitmapThumbnail(Context ctx, int level, int index) {
		String path = getVideoLink(ctx, level, index);
		if (path == null)
			return null;
		// Decodes a small frame from the file; when that fails the result is null, and
		// getVideoThumbnail then returns null as well.
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	public static Drawable getVideoThumbnail(Context ctx, int level, int index) {
		Bitmap bitmap = getBitmapThumbnail(ctx, level, index);
		return bitmap == null ? null : new BitmapDrawable(ctx.getResources(), bitmap);
	}

	// the four thumbnails, the empty answer slots and the tiles, for the Facebook post
	@SuppressWarnings("deprecation")
	public static Bitmap getBitmapCombine(Context ctx, Bitmap b1, Bitmap b2, Bitmap b3, Bitmap b4,
			int answerLength, String tilesText) {
		// The image is 640x240: four thumbnails across the top, a row of 36-pixel answer slots
		// from y 110 to 146, and the tile text centred on baseline 210.
		Bitmap combine = Bitmap.createBitmap(640, 240, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(combine);
		canvas.drawColor(ctx.getResources().getColor(R.color.color_background));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap[] thumbnails = { b1, b2, b3, b4 };
		for (int i = 0; i < thumbnails.length; i++) {
			// Each column spans 160 pixels, so a thumbnail is 152x86 with 8-pixel gaps. A missing
			// one is drawn as a black box of the same size.
			Rect rect = new Rect(i * 160 + 4, 4, i * 160 + 156, 90);
			if (thumbnails[i] != null) {
				canvas.drawBitmap(thumbnails[i], null, rect, paint);
			} else {
				paint.setColor(Color.BLACK);
				canvas.drawRect(rect, paint);
			}
		}
		Drawable slot = ctx.getResources().getDrawable(R.drawable.word_green);
		// Slots are 40 pixels apart and centred. Six letters take 240 pixels, so they start at
		// 200. Sixteen fill the full width, and more would start at a negative x and run off both
		// edges.
		int left = (640 - answerLength * 40) / 2;
		for (int i = 0; i < answerLength; i++) {
			slot.setBounds(left + i * 40 + 2, 110, left + i * 40 + 38, 146);
			slot.draw(canvas);
		}
		paint.setColor(Color.WHITE);
		paint.setTextSize(32);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(tilesText, 320, 210, paint);
		return combine;
	}

	// unzips the expansion file main.<versionCode>.<package>.obb into the resource path
	public static boolean unzipDataFile(Context ctx) {
		try {
			int versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
			File obb = new File(ctx.getObbDir(), "main." + versionCode + "." + ctx.getPackageName() + ".obb");
			ZipFile zip = new ZipFile(obb);
			try {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					File file = new File(getResourcePath(ctx), entry.getName());
					// Directory entries only create folders. File entries get their parent folders
					// from copy, so the zip does not need folder entries.
					if (entry.isDirectory())
						file.mkdirs();
					else
						copy(zip.getInputStream(entry), file);
				}
			} finally {
				zip.close();
			}
			return true;
		} catch (Exception e) {
			// Any failure, including a missing obb, ends in false; files extracted before it stay
			// on disk.
			e.printStackTrace();
			return false;
		}
	}

	static void copy(InputStream in, File file) throws IOException {
		// Parent folders are made first so that nested paths such as videos/0_1.mp4 can be
		// written.
		file.getParentFile().mkdirs();
		copy(in, new FileOutputStream(file));
	}

	// closes both streams
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read;
			// Loops until read stops returning bytes, writing only the count actually read.
			while ((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
		} finally {
			// Both streams are closed even when a read or write throws.
			in.close();
			out.close();
		}
	}
}
