package app.ui;

import java.io.Serializable;

import javax.swing.JFrame;

/**
 * Fenetre sans decoration pouvant etre deplacee et redimensionnee a la souris
 * @see FrameDragHandler
 * @see FrameMouseHandler
 */
public  class ResizableFrame extends JFrame implements Serializable
{
  /**
   * Shared state read and written by FrameDragHandler and FrameMouseHandler. The edge flags cover
   * a 5 px band and the zone flags a 10 px band.
   */
  boolean dragging = false;
  int dragStartX;
  int dragStartY;
  boolean suppressClick = false;
  boolean edgeLeft = false;
  boolean edgeRight = false;
  boolean edgeTop = false;
  boolean edgeBottom = false;
  boolean zoneLeft = false;
  boolean zoneRight = false;
  boolean zoneTop = false;
  boolean zoneBottom = false;
  boolean resizing = false;


  int resizeMargin = 33;
  /**
   * Cursor type currently set by the handlers, or -1 for the default cursor; used to skip
   * redundant setCursor calls.
   */
  int cursorType = -1;

  public ResizableFrame()
  {
    super();

    // Must run before the frame is first shown, because Swing refuses to change decoration on a
    // displayable frame.
    this.setUndecorated(true);
    installListeners();
  }


  /**
   * Renvoie la JFrame associée a la classe
   * @return JFrame : cette fenetre
   */
  JFrame getFrame()
  {
    return this;
  }

  /**
   * Final because it is called from the constructor, so a subclass cannot override it before its
   * own fields are set.
   */
  protected final void installListeners()
  {
    this.addMouseMotionListener(new FrameDragHandler(this));
    this.addMouseListener(new FrameMouseHandler(this));
  }
}
