/*
 * Turns one-finger touch events into down, move and up calls on a listener. The listener's onDown
 * result decides whether the move and up events that follow are forwarded. A second pointer
 * cancels this. Each forwarded move first stores its offset from the previous touch point.
 */
package com.obvavo.app.gestures;

import android.view.MotionEvent;

public class MoverGestureDetector {

	private boolean resOnDown = false;
	private float ultToqueX;
	private float ultToqueY;
	
	private OnMoveListener listener;

	private float deltaX;
	private float deltaY;
	
	
	
	public MoverGestureDetector(OnMoveListener listener) {
		this.listener = listener;
		deltaX = 0;
		deltaY = 0;
	}

	public boolean onTouchEvent(MotionEvent event) {
		
		// Any event with more than one pointer drops the gesture and returns false, so moves and
		// the up that follow are ignored until a fresh ACTION_DOWN.
		if(event.getPointerCount() > 1){
			resOnDown = false;
		}else{
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				ultToqueX = event.getX();
				ultToqueY = event.getY();
				resOnDown = listener.onDown(event);
				return resOnDown;
	
			case MotionEvent.ACTION_MOVE:
				// The offset is measured from the previous move, not from the down point: touches
				// at x 10, 15 and 22 give deltaX 5 and then 7.
				if(resOnDown){					
					deltaX = event.getX() - ultToqueX;
					deltaY = event.getY() - ultToqueY;
					ultToqueX = event.getX();
					ultToqueY = event.getY();
					return listener.onMove(event);
				}
				break;
			
			case MotionEvent.ACTION_UP:
				if(resOnDown){
					resOnDown = false;
					return listener.onUp(event);
				}
				break;
			}
		}
		return false;
	}

	public interface OnMoveListener {
		
		boolean onDown(MotionEvent e);

		boolean onMove(MotionEvent e);
		
		
		boolean onUp(MotionEvent e);
		
	}

	
}
