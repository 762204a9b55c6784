/*
 * Moves the floating clock window by the finger's travel. Every touch is also fed to the service's
 * gesture detector, so other gestures are still recognised.
 */
package app.gartavo;

import android.view.MotionEvent;
import android.view.View;

import style_7.skinanalogclock_7.ServiceTopmost;

/** トップモスト表示の時計をドラッグで移動する */
public final class DragTouchListener implements View.OnTouchListener
{
	public final ServiceTopmost service;


	public DragTouchListener(ServiceTopmost service)
	{
		this.service = service;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		service.gestureDetector.onTouchEvent(event);
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because the window itself moves under the finger.
			service.x = (int)event.getRawX();
			service.y = (int)event.getRawY();
			break;

		case MotionEvent.ACTION_MOVE:
			final int x = (int)event.getRawX();
			final int y = (int)event.getRawY();
			final int dx = x - service.x,
				dy = y - service.y;
			// Only the change since the last event is added; the stored point is then moved to the
			// current one below.
			service.layoutParams.x += dx;
			service.layoutParams.y += dy;

			service.ensureOnScreen();
			service.win.updateViewLayout(service.view, service.layoutParams);
			service.x = x;
			service.y = y;
			break;
		}

		// Consuming the down event is what keeps later move events coming to this listener.
		return true;
	}
}
