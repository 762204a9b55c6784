package app.gartavo;

import android.view.MotionEvent;
import android.view.View;

import style_7.skinanalogclock_7.ServiceTopmost;

/** トップモスト表示の時計をドラッグで移動する */
public final class DragTouchListener implements View.OnTouchListener
{
	public final ServiceTopmost s;


	public DragTouchListener(ServiceTopmost svc)
	{
		s = svc;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// The gesture detector sees every event before the drag handling.
		s.gestureDetector.onTouchEvent(event);
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			s.x = (int)event.getRawX();
			s.y = (int)event.getRawY();
			break;

		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates stay stable while the window itself moves.
			final int x = (int)event.getRawX();
			final int y = (int)event.getRawY();
			final int dx = x - s.x,
				dy = y - s.y;
			s.layoutParams.x += dx;
			s.layoutParams.y += dy;

			// Clamped before the layout is pushed to the window manager.
			s.ensureOnScreen();
			s.win.updateViewLayout(s.view, s.layoutParams);
			// Only the increment since the last event is applied on the next move.
			s.x = x;
			s.y = y;
			break;
		}

		// Consuming ACTION_DOWN is what keeps move events arriving.
		return true;
	}
}
