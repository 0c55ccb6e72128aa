package com.welrelia.android.template;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class PhotoView extends Activity implements GestureDetector.OnGestureListener {

	private GestureDetector gestureDetector;
	private ImageView photoView;
	private TextView counterView;
	private int currentIndex = 0;
	private ArrayList photoPaths;

	/**
	 * Shows the photo at currentIndex from the data store and its 1-based position, e.g.
	 * currentIndex 0 of 5 photos gives "1/5".
	 */
	private void showPhoto() {
		photoView.setImageBitmap(LicenseManager.getExpansions().loadBitmap((String) photoPaths.get(currentIndex)));
		// tell the user that there are other photos
		counterView.setText("" + (currentIndex + 1) + "/" + photoPaths.size());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the "photos" extra; without it the list is null and showPhoto throws.
		photoPaths = getIntent().getStringArrayListExtra("photos");
		FrameLayout frame = new FrameLayout(this);
		photoView = new ImageView(this);
		frame.addView(photoView);
		counterView = new TextView(this);
		counterView.setGravity(Gravity.TOP | Gravity.LEFT);
		// Translucent black behind the counter; the 50x40 size below is in pixels.
		counterView.setBackgroundColor(0x33000000);
		counterView.setTextSize(20);
		counterView.setLayoutParams(new FrameLayout.LayoutParams(50, 40));
		frame.addView(counterView);
		gestureDetector = new GestureDetector(this);
		setContentView(frame);
		showPhoto();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Any fling moves to the next photo and wraps after the last: with 3 photos, index 2 goes to
	 * 0. An empty list stays at 0.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// if there are more photos
		if (currentIndex < photoPaths.size() - 1) {
			// go to the next photo
			currentIndex++;
		} else {
			// wrap around
			currentIndex = 0;
		}
		showPhoto();
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes through the detector so that flings reach onFling.
		return gestureDetector.onTouchEvent(event);
	}
}
