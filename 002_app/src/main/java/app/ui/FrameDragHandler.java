/*
 * Applies mouse drags to a ResizableFrame, moving it when the press began in the title strip and
 * resizing it when the press began on a border, and updates the border flags and resize cursor
 * while the mouse moves. It reads and writes frame fields shared with FrameMouseHandler, whose
 * mousePressed must run first to set dragging or resizing and the drag start point.
 */
package app.ui;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Gestionnaire permettant selon un MouseEvent de deplacer ou redimensionner une fenetre
 * @see ResizableFrame
 */
class FrameDragHandler extends MouseMotionAdapter
{
  final ResizableFrame frame;

  FrameDragHandler(ResizableFrame frame)
  {
    super();
    this.frame = frame;
  }

  @Override
  public void mouseDragged(MouseEvent e)
  {
    // When suppressClick is already set, this event only clears it, so after each applied drag
    // step the next drag event is skipped.
    if (!(frame.suppressClick))
    {
      if (frame.dragging)
      {
        Point p = frame.getLocation();
        // Event coordinates are relative to the frame, so after a move the pointer is back at the
        // press point and dragStartX/Y stay valid; e.g. press at x=100, drag to 130, the frame
        // moves 30 right. An event at exactly (0,0) is ignored.
        if (e.getX() != 0 || e.getY() != 0)
        {
          frame.suppressClick = true;
          frame.setLocation(p.x + e.getX() - frame.dragStartX,
                            p.y + e.getY() - frame.dragStartY);
        }
      }
      else if (frame.resizing)
      {
        if (e.getX() != 0 || e.getY() != 0)
        {
          frame.suppressClick = true;
          int x = frame.getX();
          int y = frame.getY();
          int h = frame.getHeight();
          int w = frame.getWidth();
          // Left and top edges move the origin and shrink the size by the same delta, so the
          // opposite edge stays put.
          if (frame.edgeLeft || frame.zoneLeft)
          {
            x += e.getX() - frame.dragStartX;
            w -= e.getX() - frame.dragStartX;
          }
          if (frame.edgeTop || frame.zoneTop)
          {
            y += e.getY() - frame.dragStartY;
            h -= e.getY() - frame.dragStartY;
          }
          // Right and bottom edges only grow the size; the origin does not move, so the start
          // point is advanced to the pointer. E.g. width 400, start x=395, pointer at 410: width
          // 415, start 410.
          if (frame.edgeRight || frame.zoneRight)
          {
            w += e.getX() - frame.dragStartX;
            frame.dragStartX = e.getX();
          }
          if (frame.edgeBottom || frame.zoneBottom)
          {
            h += e.getY() - frame.dragStartY;
            frame.dragStartY = e.getY();
          }

          frame.setBounds(x, y, w, h);
        }
      }
    }
    else
    {
      frame.suppressClick = false;
    }
  } 
  
  @Override
  public void mouseMoved(MouseEvent e)
  {
    int x = e.getX();
    int y = e.getY();
    int w = frame.getWidth();
    int h = frame.getHeight();
    // Edge flags mark the outer 5 pixels and zone flags the outer 10; the right side ignores the
    // top 10 pixels.
    frame.edgeLeft = (x < 5);
    frame.edgeRight = (x > w - 5 && y > 10);
    frame.edgeTop = (y < 5);
    frame.edgeBottom = (y > h - 5);
    frame.zoneLeft = (x < 10);
    frame.zoneRight = (x > w - 10 && y > 10);
    frame.zoneTop = (y < 10);
    frame.zoneBottom = (y > h - 10);

    int ct = -1;
    // Side cursors apply only on one edge away from a perpendicular edge; corner cursors come from
    // the wider zones when no side cursor was chosen, e.g. x=7, y=593 in a 600-high frame gives
    // SW_RESIZE.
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

    // The cursor is left alone while maximized, and a resize cursor is kept during an active
    // resize even if the pointer drifts off the border.
    if ((frame.getExtendedState() & Frame.MAXIMIZED_BOTH) == 0)
    {
      if (ct != -1)
      {
        if (frame.cursorType != ct)
        {
          frame.setCursor(new Cursor(ct));
          frame.cursorType = ct;
        }
      }
      else
      {
        if (frame.cursorType != -1 && !frame.resizing)
        {
          frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          frame.cursorType = -1;
        }
      }
    }
  }
}
