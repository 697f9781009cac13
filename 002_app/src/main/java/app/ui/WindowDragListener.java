/*
 * Moves the wrapped dialog while the mouse is dragged, only when dragOffset.y is 17 or less and
 * the meta modifier is not down.
 */
package app.ui;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class WindowDragListener extends MouseMotionAdapter
{
	final BaseDialog dialog;

	WindowDragListener(BaseDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void mouseDragged(MouseEvent evt)
	{
		// isMetaDown is also true for a right-button drag, so those drags do not move the dialog.
		if (!evt.isMetaDown() && dialog.dragOffset.y <= 17)
		{
			Point pt = dialog.getLocation();
			// The point at dragOffset stays under the cursor; for example, location (100,50),
			// cursor (30,10) and offset (20,8) move the dialog to (110,52).
			dialog.setLocation(pt.x
					+ evt.getX()
					- dialog.dragOffset.x, pt.y
							+ evt.getY()
							- dialog.dragOffset.y);
		}
	}
}
