/*
 * Gives an undecorated JFrame its own move and resize handling driven by mouse events on the
 * frame. mouseMoved classifies the pointer into 5-pixel edge zones and 10-pixel corner zones and
 * shows the matching resize cursor. mousePressed repeats that classification, starting a resize
 * when a cursor applies or a move when the press lands in the strip 5 < y < 20. mouseDragged
 * applies the motion to the bounds, and mouseReleased or mouseExited clear the shared flags and
 * cursor. A double click in the same strip toggles maximized, and presses on a maximized frame
 * start neither a move nor a resize.
 */
package IHM;

import java.awt.Cursor;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.Serializable;

import javax.swing.JFrame;

/**
 * Fenêtre sans décoration permettant de modifier sa taille et de la
 * déplacer.<br>
 */
public class FrameAppliUndecorated extends JFrame implements Serializable {

    /**
     * Set by a press in the title strip; it makes mouseDragged move the frame, and it is checked
     * before any resize.
     */
    private boolean barreMenuSelectionne = false;
    /**
     * Press position in frame coordinates. Left and top resizes keep it fixed because the frame
     * origin follows the pointer, while right and bottom resizes advance it to the latest drag
     * position.
     */
    private int posx, posy;

    /**
     * Alternates on drag events: after one drag is applied, the next only clears the flag, so at
     * most every other drag event changes the bounds. mouseClicked also uses it to skip one click.
     */
    private boolean evtTraite = false;

    /**
     * Edge flags are true within 5 pixels of a side and corner flags within 10; both sets are
     * recomputed on every move and press.
     */
    boolean resizeXGauche = false;
    boolean resizeXDroite = false;
    boolean resizeYHaut = false;
    boolean resizeYBas = false;

    boolean resizeXAngleGauche = false;
    boolean resizeXAngleDroite = false;
    boolean resizeYAngleHaut = false;
    boolean resizeYAngleBas = false;

    /**
     * True from a press that chose a resize cursor until mouseReleased resets the cursor state.
     */
    boolean resizeEnCours = false;
    private JFrame fd;

    int nbPixelAngle = 33;

    /**
     * Cursor type last set, or -1 for the default; it avoids creating a new Cursor on every move.
     */
    private int memoTypeCursor = -1;

    public FrameAppliUndecorated() throws HeadlessException {
        setUndecorated(true);
        initEvents();
    }

    /**
     * Lets the anonymous listeners pass the outer frame to IhmFct.
     */
    JFrame getJFrame() {
        return this;
    }

    final protected void initEvents() {
        addMouseMotionListener(new MouseMotionAdapter() {

            public void mouseDragged(MouseEvent evt) {
                Point p;
                if (!evtTraite) {
                    if (barreMenuSelectionne) {
                        p = getLocation();
                        // A drag event reported at (0,0) relative to the frame is ignored.
                        if (evt.getX() != 0 || evt.getY() != 0) {
                            evtTraite = true;
                            setLocation(p.x + evt.getX() - posx, p.y + evt.getY() - posy);
                        }
                    } else if (resizeEnCours && (evt.getX() != 0 || evt.getY() != 0)) {
                        evtTraite = true;
                        int x = FrameAppliUndecorated.this.getX();
                        int y = FrameAppliUndecorated.this.getY();
                        int h = FrameAppliUndecorated.this.getHeight();
                        int w = FrameAppliUndecorated.this.getWidth();

                        // Left and top edges move the origin and shrink the size by the same
                        // amount, keeping the opposite edge still. For example, pressed at x=2 and
                        // dragged to x=-8, the frame moves 10 pixels left and grows 10 pixels
                        // wider.
                        if (resizeXGauche || resizeXAngleGauche) {
                            x += evt.getX() - posx;
                            w -= evt.getX() - posx;
                        }

                        if (resizeYHaut || resizeYAngleHaut) {
                            y += evt.getY() - posy;
                            h -= evt.getY() - posy;
                        }

                        // Right and bottom edges only change the size; with a width of 400,
                        // pressed at x=398 and dragged to x=410, the width becomes 412 and posx
                        // becomes 410.
                        if (resizeXDroite || resizeXAngleDroite) {
                            w += evt.getX() - posx;
                            posx = evt.getX();
                        }

                        if (resizeYBas || resizeYAngleBas) {
                            h += evt.getY() - posy;
                            posy = evt.getY();
                        }
                        setBounds(x, y, w, h);
                    }
                } else {
                    evtTraite = false;
                }
            }

            @Override
            public void mouseMoved(final MouseEvent e) {
                int x = e.getX();
                int y = e.getY();
                int tailleFenetreX = FrameAppliUndecorated.this.getWidth();
                int tailleFenetreY = FrameAppliUndecorated.this.getHeight();

                resizeXGauche = x < 5;
                // Because the right side needs y > 10, a point at width-2, y=2 only sets
                // resizeYHaut, and the cursor becomes N_RESIZE_CURSOR.
                resizeXDroite = x > tailleFenetreX - 5 && y > 10;
                resizeYHaut = y < 5;
                resizeYBas = y > tailleFenetreY - 5;

                resizeXAngleGauche = x < 10;
                resizeXAngleDroite = x > tailleFenetreX - 10 && y > 10;
                resizeYAngleHaut = y < 10;
                resizeYAngleBas = y > tailleFenetreY - 10;

                // On modifie le curseur en fonction des évenements et on mémorise le curseur s'il change
                int newTypeCursor = -1;

                // Affecter le curseur. 
                if (!resizeYHaut && !resizeYBas) {
                    if (resizeXDroite) {
                        newTypeCursor = Cursor.E_RESIZE_CURSOR;
                    } else if (resizeXGauche) {
                        newTypeCursor = Cursor.W_RESIZE_CURSOR;
                    }
                }
                if (!resizeXGauche && !resizeXDroite) {
                    if (resizeYHaut) {
                        newTypeCursor = Cursor.N_RESIZE_CURSOR;
                    } else if (resizeYBas) {
                        newTypeCursor = Cursor.S_RESIZE_CURSOR;
                    }
                }

                // Corner cursors apply only when no edge cursor was chosen. At x=2, y=2 both
                // resizeXGauche and resizeYHaut hold, so the two blocks above pick nothing and
                // this one yields NW_RESIZE_CURSOR.
                if (resizeXAngleGauche) {
                    if (newTypeCursor == -1) {
                        if (resizeYAngleBas) {
                            newTypeCursor = Cursor.SW_RESIZE_CURSOR;
                        } else if (resizeYAngleHaut) {
                            newTypeCursor = Cursor.NW_RESIZE_CURSOR;
                        }
                    }
                }
                if (resizeXAngleDroite) {
                    if (newTypeCursor == -1) {
                        if (resizeYAngleBas) {
                            newTypeCursor = Cursor.SE_RESIZE_CURSOR;
                        } else if (resizeYAngleHaut) {
                            newTypeCursor = Cursor.NE_RESIZE_CURSOR;
                        }
                    }
                }

                // A maximized frame keeps its cursor; otherwise the default cursor returns only
                // once no resize is in progress.
                if ((getExtendedState() & JFrame.MAXIMIZED_BOTH) == 0) {
                    if (newTypeCursor != -1) {
                        if (memoTypeCursor != newTypeCursor) {
                            setCursor(new Cursor(newTypeCursor));
                            memoTypeCursor = newTypeCursor;
                        }
                    } else if (memoTypeCursor != -1 && !resizeEnCours) {
                        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        memoTypeCursor = -1;
                    }
                }
            }
        });
        addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                // A double click in the strip 5 < y < 20 toggles maximized; if evtTraite is
                // already set, the click only clears it.
                if (!evtTraite) {
                    int y = e.getY();
                    if (y < 20 && y > 5) {
                        if (e.getClickCount() == 2) {
                            IhmFct.toggleMaximized(getJFrame());
                            evtTraite = true;
                        }
                    }
                } else {
                    evtTraite = false;
                }
            }

            public void mousePressed(MouseEvent e) {
                if ((getExtendedState() & JFrame.MAXIMIZED_BOTH) == 0) {
                    int x = e.getX();
                    int y = e.getY();
                    int tailleFenetreX = FrameAppliUndecorated.this.getWidth();
                    int tailleFenetreY = FrameAppliUndecorated.this.getHeight();

                    // This strip overlaps the top corner zone (y < 10), so a press near a side can
                    // set both a move and a resize, and mouseDragged then moves.
                    if (y < 20 && y > 5) {
                        barreMenuSelectionne = true;
                    }

                    resizeXGauche = x < 5;
                    // As in mouseMoved, the right side here is limited to y > 10.
                    resizeXDroite = x > tailleFenetreX - 5 && y > 10;
                    resizeYHaut = y < 5;
                    resizeYBas = y > tailleFenetreY - 5;

                    resizeXAngleGauche = x < 10;
                    resizeXAngleDroite = x > tailleFenetreX - 10 && y > 10;
                    resizeYAngleHaut = y < 10;
                    resizeYAngleBas = y > tailleFenetreY - 10;
                    int newTypeCursor = -1;

                    // Affecter le curseur. 
                    if (!resizeYHaut && !resizeYBas) {
                        if (resizeXDroite) {
                            newTypeCursor = Cursor.E_RESIZE_CURSOR;
                        } else if (resizeXGauche) {
                            newTypeCursor = Cursor.W_RESIZE_CURSOR;
                        }
                    }
                    if (!resizeXGauche && !resizeXDroite) {
                        if (resizeYHaut) {
                            newTypeCursor = Cursor.N_RESIZE_CURSOR;
                        } else if (resizeYBas) {
                            newTypeCursor = Cursor.S_RESIZE_CURSOR;
                        }
                    }

                    if (resizeXAngleGauche) {
                        if (newTypeCursor == -1) {
                            if (resizeYAngleBas) {
                                newTypeCursor = Cursor.SW_RESIZE_CURSOR;
                            } else if (resizeYAngleHaut) {
                                newTypeCursor = Cursor.NW_RESIZE_CURSOR;
                            }
                        }
                    }
                    if (resizeXAngleDroite) {
                        if (newTypeCursor == -1) {
                            if (resizeYAngleBas) {
                                newTypeCursor = Cursor.SE_RESIZE_CURSOR;
                            } else if (resizeYAngleHaut) {
                                newTypeCursor = Cursor.NE_RESIZE_CURSOR;
                            }
                        }
                    }
                    // A resize starts only when a cursor was chosen. A press outside every zone
                    // while a resize cursor is still remembered resets the state through
                    // mouseReleased, whose body does not read its event argument.
                    if (newTypeCursor != -1) {
                        resizeEnCours = true;
                        if (memoTypeCursor != newTypeCursor) {
                            memoTypeCursor = newTypeCursor;
                            setCursor(new Cursor(newTypeCursor));
                        }
                    } else if (memoTypeCursor != -1) {
                        mouseReleased(null);
                    }
                    // Anchor for mouseDragged; evtTraite is cleared so that the first drag event
                    // is applied.
                    if (resizeEnCours || barreMenuSelectionne) {
                        posx = e.getX();
                        posy = e.getY();
                        evtTraite = false;
                    }
                }
            }

            public void mouseExited(MouseEvent e) {
                // Leaving the frame while idle restores the default cursor; during a move or
                // resize the state is kept, so drag events arriving outside still apply.
                if (!resizeEnCours && !barreMenuSelectionne) {
                    mouseReleased(e);
                }
                super.mouseExited(e);
            }

            public void mouseReleased(MouseEvent e) {
                // The move flag is always cleared; the edge flags, cursor and resizeEnCours are
                // cleared only when a resize cursor is remembered.
                barreMenuSelectionne = false;
                if (memoTypeCursor != -1) {
                    resizeXGauche = false;
                    resizeXDroite = false;
                    resizeYHaut = false;
                    resizeYBas = false;

                    resizeXAngleGauche = false;
                    resizeXAngleDroite = false;
                    resizeYAngleHaut = false;
                    resizeYAngleBas = false;

                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    memoTypeCursor = -1;
                    resizeEnCours = false;
                }
            }

        });
    }
}
