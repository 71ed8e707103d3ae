/*
 * Implements swipe-to-reveal on a row view. A leftward drag slides the row layout and shows a
 * delete button, a rightward drag hides it again, and a touch without a drag is passed to the
 * callback as a click. The constructor puts the views into the hidden, unshifted state; the owner
 * then forwards each touch event of the row to onTouch with the same button and layout views.
 * Across events the state is the down-point x (space) and whether the current gesture has dragged
 * (isMove). The four animation fields hold resource ids loaded with AnimationUtils.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

public class MoveShowViewAnimation {

	public interface ClickCallback {
		void onClick(View view);
	}

	// animation
	int move_space;
	/**
	 * x coordinate of the last ACTION_DOWN; each ACTION_MOVE is measured from it, not from the
	 * previous move.
	 */
	float space;
	/**
	 * Set once a drag passes the threshold, so the ACTION_UP of the same gesture skips the click
	 * callback.
	 */
	boolean isMove;

	int left_move_id;
	int left_back_id;
	int right_move_id;
	int right_back_id;

	ClickCallback callback;

	public MoveShowViewAnimation(int move_space, int left_move, int left_back,
			int right_move, int right_back, View btn_delete, View layout,
			ClickCallback callback) {
		this.move_space = move_space;
		this.space = 0;
		this.left_move_id = left_move;
		this.left_back_id = left_back;
		this.right_move_id = right_move;
		this.right_back_id = right_back;
		this.callback = callback;

		btn_delete.setVisibility(View.GONE);

		ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		mp.setMargins(0, 0, 0, 0);
		// Zero margins match the state the swipe-back branch restores, so the row starts
		// unshifted.
		layout.setLayoutParams(new RelativeLayout.LayoutParams(mp));

	}

	public boolean onTouch(View view, MotionEvent motionEvent,
			final View btn_delete, final View layout) {

		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			// Reset for each gesture so a drag in an earlier gesture cannot suppress this click.
			space = motionEvent.getX();
			isMove = false;
		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			if (!isMove) {
				this.callback.onClick(view);
			}
		} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			// A leftward drag of more than 25 pixels from the touch-down point reveals the delete
			// button; a rightward drag of more than 25 hides it; anything in between leaves the
			// move as it was.
			if (motionEvent.getX() - space < -25) {
				try {

					// The button's visibility serves as the revealed flag, so repeated move events
					// past the threshold start the animations only once.
					if (btn_delete.getVisibility() != View.VISIBLE) {

						btn_delete.setVisibility(View.VISIBLE);
						Animation animation = AnimationUtils.loadAnimation(view
								.getContext(), right_move_id);
						btn_delete.startAnimation(animation);

						Animation anim = AnimationUtils.loadAnimation(view
								.getContext(), left_move_id);
						anim.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}

							// Margins are applied only after the slide ends and the animation is
							// cleared; for example, move_space 120 gives margins (-120, 0, 120,
							// 0).
							public void onAnimationEnd(Animation animation) {
								ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
										android.view.ViewGroup.LayoutParams.FILL_PARENT,
										android.view.ViewGroup.LayoutParams.FILL_PARENT);
								mp.setMargins(-move_space, 0, move_space, 0);
								layout.clearAnimation();
								layout.setLayoutParams(new RelativeLayout.LayoutParams(mp));
							}

							public void onAnimationRepeat(Animation animation) {
							}

						});

						layout.startAnimation(anim);
					}

				} catch (Exception ex) {
				}

				isMove = true;
			} else if (motionEvent.getX() - space > 25) {
				try {
					// Unlike the reveal path, the button is hidden and the margins reset at once
					// while the back animations run.
					if (btn_delete.getVisibility() == View.VISIBLE) {
						Animation animation = AnimationUtils.loadAnimation(view
								.getContext(), right_back_id);
						btn_delete.startAnimation(animation);
						btn_delete.setVisibility(View.GONE);

						Animation anim = AnimationUtils.loadAnimation(view
								.getContext(), left_back_id);
						layout.startAnimation(anim);

						ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
								android.view.ViewGroup.LayoutParams.FILL_PARENT,
								android.view.ViewGroup.LayoutParams.FILL_PARENT);
						mp.setMargins(0, 0, 0, 0);
						layout.setLayoutParams(new RelativeLayout.LayoutParams(mp));

					}

				} catch (Exception ex) {
				}

				isMove = true;
			}
		}
		return true;

	}
}
