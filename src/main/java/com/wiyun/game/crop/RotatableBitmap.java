/*
 * Pairs a bitmap with a rotation in degrees, and derives from them the rotated width and height
 * and a matrix that draws the bitmap rotated into a box of that size.
 */
package com.wiyun.game.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatableBitmap {
	public RotatableBitmap(Bitmap image) {
		this.bitmap = image;
		this.rotation = 0;
	}
	
	public int getRotation() {
		return rotation;
	}
	
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	
	public void setBitmap(Bitmap image) {
		this.bitmap = image;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * Moves the bitmap center to the origin, rotates, then shifts by half the rotated size. For
	 * example, a 200x100 bitmap at 90 degrees lands in a 100x200 box. A rotation of 0 gives the
	 * identity matrix.
	 */
	public Matrix getMatrix() {
		Matrix m = new Matrix();
		if (rotation != 0) {
			int cx = bitmap.getWidth()/2;
			int cy = bitmap.getHeight()/2;
			m.preTranslate(-cx, -cy);
			m.postRotate(rotation);
			m.postTranslate(getRotatedWidth()/2, getRotatedHeight()/2);
		}
		return m;
	}
	
	/**
	 * True for odd multiples of 90: 270/90 is 3, so it is sideways, while 180/90 is 2, so it is
	 * not.
	 */
	public boolean isSideways() {
		return ((rotation/90)%2 != 0);
	}
	
	public int getRotatedHeight() {
		return (isSideways() ? bitmap.getWidth() : bitmap.getHeight());
	}
	
	public int getRotatedWidth() {
		return (isSideways() ? bitmap.getHeight() : bitmap.getWidth());
	}
	
	private Bitmap bitmap;
	private int rotation;
}
