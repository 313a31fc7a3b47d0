/*
 * Routes the lock image's down, move and up actions to the matching GraphicLockView handlers and
 * ignores every other action.
 */
package com.veltanor.channellock;

import android.view.MotionEvent;
import android.view.View;

class GraphicLockTouchListener implements View.OnTouchListener 
{
	final GraphicLockView lockView;
	
	GraphicLockTouchListener(GraphicLockView lockView) {
		this.lockView = lockView;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			lockView.handleDown(event);
			break;
			
		case MotionEvent.ACTION_MOVE:
			lockView.handleMove(event);
			break;
			
		case MotionEvent.ACTION_UP:
			lockView.handleUp(event);
			break;

		default:
			break;
		}
		
		// Returning true for every action keeps the gesture's later move and up events coming to
		// this listener.
		return true;
	}
}
