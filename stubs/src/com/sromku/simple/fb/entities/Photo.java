/* Stand-in for Simple Facebook's photo post. */
package com.sromku.simple.fb.entities;

import android.graphics.Bitmap;

public class Photo {
	Bitmap bitmap;
	String description;

	public Photo(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void addDescription(String description) {
		this.description = description;
	}
}
