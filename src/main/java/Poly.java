import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Polygon shape. Poly reuses Rect's selection, highlight, index, URL and name, and keeps x, y, w, h
 * as the bounding box of its points, so dragging and the information methods work as for Rect.
 */
public class Poly extends Rect {
  Vector<Point> points = new Vector<Point>();
  public boolean nextShown; //Show the preview line from the last point to (nextX, nextY)
  private boolean drawing = true;
  private int nextX, nextY;
  private int nodeResize = -1;

  /**
   * A Poly starts with its first point and deletePoint never goes below three, so firstElement and
   * lastElement always have a point to return.
   */
  public Poly(int x, int y) {
    super(x, y);
    newPoint(x, y);
  }

  private Polygon getPolygon() {
    Polygon pg = new Polygon();
    for (Point p : points) {
      pg.addPoint(p.x, p.y);
    }
    return pg;
  }

  // the bounding box follows the points after every change
  private void updateBounds() {
    Rectangle b = getPolygon().getBounds();
    x = b.x;
    y = b.y;
    w = b.width;
    h = b.height;
  }

/**
This method draws the polygon, the preview line while drawing,
and the grab points of every point, if selected.
**/
  public void draw(Graphics g) {
    Polygon pg = getPolygon();

    if (isHighlighted() || isSelected()) {
      // Slanted red lines 5 px apart over the bounding box, clipped to the polygon.
      Graphics2D hatch = (Graphics2D) g.create();
      hatch.clip(pg);
      hatch.setColor(Color.red);
      // i runs to w+h so the last lines reach the lower-right corner: the line from (x+i, y) ends
      // at (x+i-h, y+h), which is x+w only when i = w+h. A 60 by 60 box gets 24 lines.
      for (int i=0; i<w+h; i+=5) {
        hatch.drawLine(x + i, y, x + i - h, y + h);
      }
      hatch.dispose();
    }

    if (isSelected()) {
      g.setColor(Color.red);
      for (Point p : points) {
        g.fillRect(p.x-3, p.y-3, 7, 7);
      }
    }

    g.setColor(Color.blue);
    // While drawing, the outline stays open; after setDrawing(false) the last point joins the
    // first.
    if (drawing) {
      g.drawPolyline(pg.xpoints, pg.ypoints, pg.npoints);
      if (nextShown) {
        Point last = points.lastElement();
        g.drawLine(last.x, last.y, nextX, nextY);
      }
    }
    else {
      g.drawPolygon(pg);
    }
  }

  public void newPoint(int px, int py) { //Add a point at the end
    points.add(new Point(px, py));
    updateBounds();
  }

  public void changePoint(int px, int py) { //Move the latest point
    points.lastElement().setLocation(px, py);
    updateBounds();
  }

  public void showNext(int px, int py) {
    nextX = px;
    nextY = py;
  }

  // true when (px, py) is on the handle of the first point, which closes the polygon
  public boolean checkNewPoint(int px, int py) {
    return onPoint(px, py, points.firstElement());
  }

  private boolean onPoint(int px, int py, Point p) {
    // The hit area is the same 7 px square, p-3 to p+3, that draw fills as the handle.
    return checkWithin(px, py, p.x-3, p.y-3, p.x+3, p.y+3);
  }

  public void setDrawing(boolean val) {
    drawing = val;
  }

  public int getPoints() {
    return points.size();
  }

  public boolean contains(int px, int py) {
    return getPolygon().contains(px, py);
  }

/**
This method returns the index of the point whose handle
holds (px, py), or -1, and remembers it for resize().
**/
  public int getResize(int px, int py) {
    nodeResize = -1;
    // When handles overlap, the lowest index wins.
    for (int i=0; i<points.size(); i++) {
      if (onPoint(px, py, points.elementAt(i))) {
        nodeResize = i;
        break;
      }
    }
    return nodeResize;
  }

  public boolean resize(int px, int py) {
    if (nodeResize == -1) { return false; }
    points.elementAt(nodeResize).setLocation(px, py);
    updateBounds();
    return true;
  }

  public void moveTo(int nx, int ny) {
    // (nx, ny) is the new top-left of the bounding box; a box at 10,10 moved to 20,15 shifts every
    // point by 10,5.
    int dx = nx - x, dy = ny - y;
    for (Point p : points) {
      p.translate(dx, dy);
    }
    updateBounds();
  }

  public void deletePoint(int n) {
    // A polygon keeps at least three points.
    if (points.size() > 3) {
      points.removeElementAt(n);
      updateBounds();
    }
  }

  public void insertPoint(int n) { //New point halfway between point n and the next one
    Point a = points.elementAt(n);
    Point b = points.elementAt((n+1) % points.size());
    // (n+1) % size wraps the last point to the first, and inserting at n+1 = size appends. Halves
    // truncate: between (80,5) and (70,55) the new point is (75,30). A midpoint lies inside the
    // old bounding box, so the bounds need no update.
    points.insertElementAt(new Point((a.x + b.x)/2, (a.y + b.y)/2), n+1);
  }

  public String getType() {
    return "poly";
  }

  public String getCoords(String type) {
    // Client form is "x1,y1,x2,y2,..."; server form is "x1,y1 x2,y2 ...".
    String sep;
    if ("client".equals(type))
      sep = ",";
    else if ("server".equals(type))
      sep = " ";
    else
      return null;
    // e.g. (200,20),(260,20),(260,80) gives "200,20,260,20,260,80" for client and "200,20 260,20
    // 260,80" for server.
    String c = "";
    for (Point p : points) {
      if (c.length() > 0) { c += sep; }
      c += p.x + "," + p.y;
    }
    return c;
  }
}
