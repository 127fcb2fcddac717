/*
 * Builds one home-screen disk button from the size of the answer list and the saved level. On
 * click it opens MainActivity for the current level, or first downloads that level's videos. The
 * disk index comes from the fragment arguments, and each disk covers Constant.LevelNumOnDisk
 * levels.
 */
package com.velribex.vids1song.pageindicator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velribex.vids1song.R;
import com.velribex.vids1song.activity.HomeSongActivity;
import com.velribex.vids1song.activity.MainActivity;
import com.velribex.vids1song.ulti.AnswerUlti;
import com.velribex.vids1song.ulti.Constant;
import com.velribex.vids1song.ulti.SharePreferences;

/**
 * A disk of the home screen. It is open when it holds the current level or an earlier one; the disk
 * of the current level plays it.
 */
public class DiskFragment extends Fragment implements View.OnClickListener {
	private static final String KEY_DISK = "key_disk";

	public static DiskFragment newInstance(int disk) {
		DiskFragment fragment = new DiskFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_DISK, disk);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int disk = getArguments().getInt(KEY_DISK);
		int levels = AnswerUlti.getAnswerArray(getActivity()).size();
		// Zero-based index of the disk's first level. With 10 levels a disk, disk 2 starts at 20
		// and is labelled 21 to 30, or only up to the list size when fewer levels remain: 25
		// levels give 21 to 25.
		int first = disk * Constant.LevelNumOnDisk;
		Button btnDisk = (Button) inflater.inflate(R.layout.fragment_disk, container, false);
		btnDisk.setText(getString(R.string.text_disk, disk + 1, first + 1,
				Math.min(first + Constant.LevelNumOnDisk, levels)));
		btnDisk.setEnabled(first <= SharePreferences.getLevel(getActivity()));
		btnDisk.setOnClickListener(this);
		return btnDisk;
	}

	@Override
	public void onClick(View v) {
		HomeSongActivity home = (HomeSongActivity) getActivity();
		int level = SharePreferences.getLevel(home);
		int lastLevel = AnswerUlti.getAnswerArray(home).size() - 1;
		// The saved level is capped at the last index so that, after the final puzzle, the last
		// disk still counts as the current one. With 25 levels and level 25, min gives 24, and 24
		// / 10 gives disk 2.
		if (Math.min(level, lastLevel) / Constant.LevelNumOnDisk != getArguments().getInt(KEY_DISK)
				|| home.checkFinalLevel())
			return;
		// The download helpers count levels from 1, so the zero-based saved level is shifted by
		// one.
		if (AnswerUlti.doesDataExistedForLevel(level + 1))
			startActivity(new Intent(home, MainActivity.class));
		else
			AnswerUlti.startDownloadForcegroundTask(level + 1, home, home);
	}
}
