import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;

/**
 * Circle reuses Rect's bounding box but keeps w equal to h, so the box is always a square.
 */
public class Circle extends Rect {
  private int nodeResize;
  private int origCX, origCY;

  public Circle(int x, int y) {
    super(x, y);

  }

/**
This method draws the circle, and also draws
the grab points for resizing, if selected.
**/
  public void draw(Graphics g) {
    g.setColor(Color.blue);

    if (isHighlighted() || isSelected()) {
      g.setColor(Color.red);
      // The centre is recomputed from the current box, so the hatching follows the circle after a
      // move.
      storeDimensions();
      int r = w/2;
      // m is half the side of the square inscribed in the circle, e.g. r=50 gives m=35; hatch
      // lines step 3 pixels along its diagonal.
      int m = (int)(r/Math.sqrt(2));
      for (int i=0; i<2*m; i+=3) {
        int nx = origCX - m + i;
        int ny = origCY - m + i;
        int mm = (int) (r - Math.sqrt(2*Math.pow(i,2)));
        int n = (int)  (Math.sqrt( Math.pow(r, 2) - Math.pow(mm, 2))/Math.sqrt(2));
        g.drawLine(nx + n, ny - n, nx - n, ny + n);
      }
    }

    if (isSelected()) {
      g.fillRect(x+w/2-3, y, 7, 7);
      g.fillRect(x+w/2-3, y+h-6, 7, 7);
      g.fillRect(x, y+h/2-3, 7, 7);
      g.fillRect(x+w-6, y+h/2-3, 7, 7);
    }
    g.drawOval(x, y, w, h);
  }

/**
This method sets the second corner of the circle's bounding square.
required par;
@param tx,ty The new corner point
**/
  public void newPoint(int tx, int ty) { //Set the bounding square of the circle
    x2 = tx;
    y2 = ty;

    // The larger drag distance sets both sides, e.g. dragging from (10,10) to (40,20) gives
    // w=h=30.
    w = Math.max(Math.abs(x1-x2), Math.abs(y1-y2));
    h = w;

    if (x2>x1) {
      x = x1;
    }
    else {
      // When dragging left or up, the box is placed so its far corner stays on the start point.
      x = x1 - w;
    }

    if (y2>y1) {
      y = y1;
    }
    else {
      y = y1 - h;
    }
  }

  public boolean contains(int px, int py) {
    if (px < x || px > x+w || py < y || py > y+h) { return false; }
    double r = w/2, m = h/2;
    double px2 = Math.abs(x+r-px);
    double py2 = Math.abs(y+m-py);
    double tx = Math.sqrt( Math.pow(r, 2) * (1 - Math.pow(py2 / m, 2)) ) ;
    double ty = Math.sqrt( Math.pow(m, 2) * (1 - Math.pow(px2 / r, 2)) ) ;
    // With r or m zero the division gives NaN; a point on the centre axis takes the full half-size
    // instead.
    if (px2 == 0) { ty = m; }
    if (py2 == 0) { tx = r; }
    return (px2 <= tx && py2 <= ty);
  }

  public void storeDimensions() {
    origCX = x + w/2;
    origCY = y + h/2;
  }


/**
This method returns an approximate cursor type if app user hovers over
a resize handle.
required par;
@param px,py The mouse coords
**/
  public int getResize(int px, int py) {

		if (checkWithin(px, py, (x+w/2-3), y, (x+w/2+3), (y+7))) {
			nodeResize = Cursor.N_RESIZE_CURSOR;
		}
		else if (checkWithin(px, py, (x+w/2-3), (y+h-7), (x+w/2+3), (y+h))) {
			nodeResize = Cursor.S_RESIZE_CURSOR;
		}
    else if (checkWithin(px, py, x, (y+h/2-3), (x+7), (y+h/2+3))) {
			nodeResize = Cursor.W_RESIZE_CURSOR;
		}
		else if (checkWithin(px, py, (x+w-7), (y+h/2-3), (x+w), (y+h/2+3))) {
			nodeResize = Cursor.E_RESIZE_CURSOR;
		}
    else { nodeResize = Cursor.DEFAULT_CURSOR; }

    // The centre is stored when a handle is hit, so later resize calls grow the circle around that
    // fixed centre.
    storeDimensions();
    return nodeResize;
  }

/**
This method resizes the circle
required par;
@param px, py mouse coords
@return boolean isResizing
**/
  public boolean resize(int px, int py) {
    boolean isResizing = true;
    if (nodeResize == Cursor.N_RESIZE_CURSOR || nodeResize == Cursor.S_RESIZE_CURSOR) { resizeNS(py); }
    else if (nodeResize == Cursor.W_RESIZE_CURSOR || nodeResize == Cursor.E_RESIZE_CURSOR) { resizeWE(px); }
    else { isResizing = false; }
    return isResizing;
  }

  public void resizeNS(int py) {
    // The distance from the stored centre to the pointer becomes the new radius.
    setRadius(Math.abs(origCY - py));
  }

  public void resizeWE(int px) {
    setRadius(Math.abs(origCX - px));
  }

  public void setRadius(int r) {
    x = origCX - r;
    y = origCY - r;
    w = r*2;
    h = w;
  }

  public String getType() {
    return "circle";
  }

  public String getCoords(String type) {
    // Client form is "cx,cy,r"; server form is the centre, then the bottom point. For example,
    // x=10, y=20, w=40 gives "30,40,20" and "30,40 30,60".
    int r = w/2;
    if (type == "client")
      return (x + r) + "," + (y + r) + "," + r;
    else if (type == "server")
      return (x + r) + "," + (y + r) + " " + (x + r) + "," + (y + 2*r);
    else
      return null;
  }


}
