/*
 * Stand-in for Play's expansion-file downloader screen. Nothing in the app opens it; the data
 * file is looked for in the OBB folder (Ulti.unzipDataFile).
 */
package com.velribex.vids1song.downloader;

import android.app.Activity;

public class SampleDownloaderActivity extends Activity {
}
