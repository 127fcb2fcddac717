package com.velribex.vids1song.pageindicator;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velribex.vids1song.ulti.AnswerUlti;
import com.velribex.vids1song.ulti.Constant;

/**
 * One page a disk of Constant.LevelNumOnDisk levels.
 */
public class DiskFragmentAdapter extends FragmentStatePagerAdapter {
	int mCount;

	// HomeSongActivity makes a new adapter on each resume, so the count is read once here
	public DiskFragmentAdapter(FragmentManager fm, Activity activity) {
		super(fm);
		int levels = AnswerUlti.getAnswerArray(activity).size();
		// This is ceiling division: 25 levels at 10 a disk give 3 pages, and an empty answer list
		// gives 0.
		mCount = (levels + Constant.LevelNumOnDisk - 1) / Constant.LevelNumOnDisk;
	}

	@Override
	public Fragment getItem(int position) {
		// The page position is the disk index.
		return DiskFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return mCount;
	}
}
