/*
 * Handles button events on a ResizableFrame: a double click in the strip between y=6 and y=19
 * toggles maximized, and a press decides whether the following drags move or resize the frame. A
 * press computes the same edge and zone flags and cursor as FrameDragHandler.mouseMoved, sets
 * resizing when a border cursor applies, and records the start point FrameDragHandler measures
 * from. Releasing ends a drag and, when a resize cursor is shown, clears the border flags and
 * cursor; leaving the frame does the same unless a move or resize is under way.
 */
package app.ui;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Gestionnaire permettant selon un MouseEvent de redimensionner une fenetre
 * @see ResizableFrame
 */
class FrameMouseHandler extends MouseAdapter
{
  final ResizableFrame frame;

  FrameMouseHandler(ResizableFrame frame)
  {
    super();
    this.frame = frame;

  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    if (!(frame.suppressClick))
    {
      int y = e.getY();
      if (y < 20 && y > 5)
      {
        if (e.getClickCount() == 2)
        {
          SwingUtils.toggleMaximized(frame.getFrame());
          // The next click or drag event after the toggle only clears this flag.
          frame.suppressClick = true;
        }
      }
    }
    else
    {
      frame.suppressClick = false;
    }
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
    // A maximized frame is neither moved nor resized.
    if ((frame.getExtendedState() & Frame.MAXIMIZED_BOTH) == 0)
    {

      int x = e.getX();
      int y = e.getY();
      int w = frame.getWidth();
      int h = frame.getHeight();

      if (y < 20 && y > 5)
      {
        // A press near the top-left corner (x<10, y 6 to 9) sets both dragging and resizing;
        // FrameDragHandler checks dragging first, so the frame moves.
        frame.dragging = true;
      }
      frame.edgeLeft = (x < 5);
      // As in mouseMoved, the right edge only counts below y = 10.
      frame.edgeRight = (x > w - 5 && y > 10);
      frame.edgeTop = (y < 5);
      frame.edgeBottom = (y > h - 5);
      frame.zoneLeft = (x < 10);
      frame.zoneRight = (x > w - 10 && y > 10);
      frame.zoneTop = (y < 10);
      frame.zoneBottom = (y > h - 10);

      int ct = -1;
      if (!frame.edgeTop && !frame.edgeBottom)
      {
        if (frame.edgeRight)
        {
          ct = Cursor.E_RESIZE_CURSOR;
        }
        else if (frame.edgeLeft)
        {
          ct = Cursor.W_RESIZE_CURSOR;
        }
      }

      if (!frame.edgeLeft && !frame.edgeRight)
      {
        if (frame.edgeTop)
        {
          ct = Cursor.N_RESIZE_CURSOR;
        }
        else if (frame.edgeBottom)
        {
          ct = Cursor.S_RESIZE_CURSOR;
        }
      }

      if (frame.zoneLeft && ct == -1)
      {
        if (frame.zoneBottom)
          ct = Cursor.SW_RESIZE_CURSOR;
        else if (frame.zoneTop)
          ct = Cursor.NW_RESIZE_CURSOR;
      }
      if (frame.zoneRight && ct == -1)
      {
        if (frame.zoneBottom)
          ct = Cursor.SE_RESIZE_CURSOR;
        else if (frame.zoneTop)
          ct = Cursor.NE_RESIZE_CURSOR;
      }

      if (ct != -1)
      {
        // Only a press on a border or corner starts a resize.
        frame.resizing = true;
        if (frame.cursorType != ct)
        {
          frame.cursorType = ct;
          frame.setCursor(new Cursor(ct));
        }
      }
      else
      {
        if (frame.cursorType != -1)
        {
          // A press away from the borders while a resize cursor is still shown resets state
          // through mouseReleased, which does not read its event, so null is passed.
          mouseReleased(null);
        }
      }

      if (frame.resizing || frame.dragging)
      {
        // The press point is the origin for the deltas in FrameDragHandler; suppressClick is
        // cleared so the first drag step is applied.
        frame.dragStartX = e.getX();
        frame.dragStartY = e.getY();
        frame.suppressClick = false;
      }
    }
  }

  @Override
  public void mouseExited(MouseEvent argEvent)
  {
    // Leaving the frame during a move or resize keeps the state, so the drag can continue outside
    // it.
    if (!frame.resizing && !frame.dragging)
    {
      mouseReleased(argEvent);
    }
    super.mouseExited(argEvent);
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    frame.dragging = false;

    // Border flags, cursor and resizing are reset only when a resize cursor was set; dragging is
    // cleared in every case.
    if (frame.cursorType != -1)
    {
      frame.edgeLeft = false;
      frame.edgeRight = false;
      frame.edgeTop = false;
      frame.edgeBottom = false;
      frame.zoneLeft = false;
      frame.zoneRight = false;
      frame.zoneTop = false;
      frame.zoneBottom = false;
      frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      frame.cursorType = -1;
      frame.resizing = false;
    }
  }
}
