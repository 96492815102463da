/*
 * Keeps a rectangle that is drawn by dragging: the constructor fixes the anchor corner and
 * newPoint normalises it against the moving corner into x, y, w, h. Resizing takes two steps:
 * getResize hit-tests the eight handles, records the chosen one in nodeResize and snapshots the
 * geometry, then resize sends each drag position to edge methods that work from that snapshot, so
 * getResize must come before resize. draw paints the outline, red hatching when highlighted or
 * selected, and handles when selected, and getCoords formats the corners as image-map coordinates.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;

public class Rect implements ShapeInterface {

    /**
     * Snapshot taken by storeDimensions; the resize methods work from it rather than from the
     * current values, so repeated drag events do not pile up.
     */
    int origX, origY, origW, origH;
    /**
     * x, y, w, h is the normalised box with w and h never negative; x1, y1 is the anchor and x2,
     * y2 the latest drag point, and moveTo leaves both pairs unchanged.
     */
    int x, y, w, h, x1, x2, y1, y2;

    private boolean selected;
    private boolean highlighted;
    public String url = "";
    public String name;
    /**
     * nodeResize holds the cursor constant chosen by getResize, which resize later reads to pick
     * the edge methods.
     */
    private int nodeResize, index;

    /**
     * Starts at zero size on the anchor point; x, y, w, h stay 0 until newPoint runs.
     */
    public Rect(int posX, int posY) {
	x2 = x1 = posX;
	y2 = y1 = posY;
    }

    public void draw(Graphics g) {
	g.setColor(Color.blue);
	if (isHighlighted() || isSelected()) {
	    // Hatch the rect with slanted red lines
	    g.setColor(Color.red);
	    // Hatching runs at 45 degrees in 5-pixel steps, in three loops: a top-left triangle, a
	    // middle band and a bottom-right triangle. Example w=20, h=10: the first loop ends at 10,
	    // the second ends at 20, and the third starts at 20-10=10.
	    if (w > h) {
		int countH;
		for (countH = 0; countH < h; countH += 5) {
		    // OBEN-LINKS
		    g.drawLine(x, y + countH, x + countH, y);
		};
		int countM;
		for (countM = countH; countM < w; countM += 5) {
		    // OBEN: von links bis rechts
		    g.drawLine(x + countM, y, x + countM - h, y + h);
		};
		for (countH = countM - h; countH < w; countH += 5) {
		    // UNTEN:
		    g.drawLine(x + countH, y + h, x + w, y + h - w
			    + countH);
		};
	    } else {
		// The taller case mirrors the wide one, with the roles of w and h swapped.
		int countB;
		for (countB = 0; countB < w; countB += 5) {
		    g.drawLine(x + countB, y, x, y + countB);
		};
		int countM;
		for (countM = countB; countM < h; countM += 5) {
		    g.drawLine(x, y + countM, x + w, y + countM - w);
		};
		for (countB = countM - w; countB < h; countB += 5) {
		    g.drawLine(x + w, y + countB, x + w - h + countB, y + h);
		};
	    };
	};
	// Eight 7x7 handles at the corners and edge midpoints, placed to match the hit boxes in
	// getResize.
	if (isSelected()) {
	    g.fillRect(x, y, 7, 7);
	    g.fillRect(x + w - 6, y, 7, 7);
	    g.fillRect(x, y + h - 6, 7, 7);
	    g.fillRect(x + w - 6, y + h - 6, 7, 7);
	    g.fillRect(x + w / 2 - 3, y, 7, 7);
	    g.fillRect(x + w / 2 - 3, y + h - 6, 7, 7);
	    g.fillRect(x, y + h / 2 - 3, 7, 7);
	    g.fillRect(x + w - 6, y + h / 2 - 3, 7, 7);

	};

	g.drawRect(x, y, w, h);
    }

    public void newPoint(int posX, int posY) {
	x2 = posX;
	y2 = posY;
	// min and abs keep the size positive when dragging up or left: anchor (50,50) dragged to
	// (30,70) gives x=30, y=50, w=20, h=20.
	x = Math.min(x1, x2);
	y = Math.min(y1, y2);
	w = Math.abs(x1 - x2);
	h = Math.abs(y1 - y2);

    }

    public void moveTo(int nx, int ny) {
	x = nx;
	y = ny;
    }

    // store the current dimensions as a basis for recalculation
    public void storeDimensions() {
	origX = x;
	origY = y;
	origW = w;
	origH = h;
    }

    // checks which node was clicked upon and returns its resize cursor type as the node-id
    public int getResize(int lx, int ly) {
	// Corners are tested before edge midpoints, so on a small rect where boxes overlap the corner
	// wins; the final default makes resize return false.
	if (checkWithin(lx, ly, x, y, x + 7, y + 7)) {
	    nodeResize = Cursor.NW_RESIZE_CURSOR;
	} else if (checkWithin(lx, ly, x + w - 7, y, x + w, y + 7)) {
	    nodeResize = Cursor.NE_RESIZE_CURSOR;
	} else if (checkWithin(lx, ly, x, y + h - 7, x + 7, y + h)) {
	    nodeResize = Cursor.SW_RESIZE_CURSOR;
	} else if (checkWithin(lx, ly, x + w - 7, y + h - 7, x + w, y + h)) {
	    nodeResize = Cursor.SE_RESIZE_CURSOR;
	} else if (checkWithin(lx, ly, x + w / 2 - 3, y, x + w / 2 + 3, y + 7)) {
	    nodeResize = Cursor.N_RESIZE_CURSOR;
	} else if (checkWithin(lx, ly, x + w / 2 - 3, y + h - 7, x + w / 2 + 3,
		y + h)) {
	    nodeResize = Cursor.S_RESIZE_CURSOR;
	} else if (checkWithin(lx, ly, x, y + h / 2 - 3, x + 7, y + h / 2 + 3)) {
	    nodeResize = Cursor.W_RESIZE_CURSOR;
	} else if (checkWithin(lx, ly, x + w - 7, y + h / 2 - 3, x + w, y + h
		/ 2 + 3)) {
	    nodeResize = Cursor.E_RESIZE_CURSOR;
	} else {
	    nodeResize = Cursor.DEFAULT_CURSOR; // nothing
	};
	// The snapshot is taken even on a miss, so a later resize always has a base.
	storeDimensions();
	return nodeResize;
    }

    // calls the correct resizing function
    public boolean resize(int posX, int posY) {
	boolean done = true;
	if (nodeResize == Cursor.SE_RESIZE_CURSOR) {
	    resizeSE(posX, posY);
	} else if (nodeResize == Cursor.SW_RESIZE_CURSOR) {
	    resizeSW(posX, posY);
	} else if (nodeResize == Cursor.NW_RESIZE_CURSOR) {
	    resizeNW(posX, posY);
	} else if (nodeResize == Cursor.NE_RESIZE_CURSOR) {
	    resizeNE(posX, posY);
	} else if (nodeResize == Cursor.N_RESIZE_CURSOR) {
	    resizeN(posY);
	} else if (nodeResize == Cursor.S_RESIZE_CURSOR) {
	    resizeS(posY);
	} else if (nodeResize == Cursor.W_RESIZE_CURSOR) {
	    resizeW(posX);
	} else if (nodeResize == Cursor.E_RESIZE_CURSOR) {
	    resizeE(posX);
	} else {
	    done = false;
	};
	return done;
    }

    // the following methods recalculate the rectangles dimensions
    public void resizeSE(int posX, int posY) {
	// Each corner resize combines one vertical and one horizontal edge method.
	resizeS(posY);
	resizeE(posX);
    }

    public void resizeSW(int posX, int posY) {
	resizeS(posY);
	resizeW(posX);
    }

    public void resizeNW(int posX, int posY) {
	resizeN(posY);
	resizeW(posX);
    }

    public void resizeNE(int posX, int posY) {
	resizeN(posY);
	resizeE(posX);
    }

    public void resizeN(int posY) {
	// The bottom edge stays fixed. Dragging past it collapses to height 2 at that edge instead of
	// flipping: origY=10, origH=30, posY=50 gives y=40, h=2.
	y = Math.min(origY + origH, posY);
	h = Math.max(origY + origH - posY, 2);
    }

    public void resizeS(int posY) {
	// The top edge stays fixed and height never drops below 2: origY=10, posY=5 gives h=2.
	h = Math.max(posY - origY, 2);
    }

    public void resizeW(int posX) {
	// The right edge stays fixed, the same way resizeN keeps the bottom edge.
	x = Math.min(origX + origW, posX);
	w = Math.max(origX + origW - posX, 2);
    }

    public void resizeE(int posX) {
	w = Math.max(posX - origX, 2);
    }

    public void setSelected(boolean val) {
	// Selecting or deselecting always clears the highlight.
	setHighlighted(false);
	selected = val;
    }

    public boolean isSelected() {
	return selected;
    }

    public void setHighlighted(boolean val) {
	highlighted = val;
    }

    public boolean isHighlighted() {
	return highlighted;
    }

    public boolean contains(int lx, int ly) {
	// The right and bottom edges get one extra pixel of tolerance.
	if ((lx >= x) && (lx <= x + w + 1) && (ly >= y) && (ly <= y + h + 1))
	    return true;
	else
	    return false;
    }

    public boolean checkWithin(int posX, int posY, int tlx, int tly, int blx,
	    int bly) {
	// The box is inclusive, with the same one-pixel slack on the right and bottom as contains.
	if ((posX >= tlx) && (posX <= blx + 1) && (posY >= tly)
		&& (posY <= bly + 1))
	    return true;
	else
	    return false;
    }

    public int getX() {
	return x;
    }

    public int getY() {
	return y;
    }

    public int getW() {
	return w;
    }

    public int getH() {
	return h;
    }

    public String getType() {
	return "rect";
    }

    public void setIndex(int val) {
	index = val;

    }

    public int getIndex() {
	return index;

    }

    public void setURL(String nUrl) {
	url = nUrl;

    }

    public String getURL() {
	return url;
    }

    public void setName(String newName) {
	// A name equal to the default, such as "rect3" at index 3, is stored as null.
	if (!newName.equals(getType() + String.valueOf(index)))
	    name = newName;
	else // The default name is not stored, so it follows later index changes
	    name = null;
    }

    public String getName() {
	if (name != null)
	    return name;
	else
	    return getType() + String.valueOf(index);
    }

    public String getCoords(String system) {
	// x=10, y=20, w=30, h=40 gives "10,20,40,60" for client and "10,20 40,60" for server; any
	// other system string gives null.
	if ("client".equals(system)) {// <area shape="rect" coords="0,0,82,126"
	    return String.valueOf(x) + "," + String.valueOf(y)
		    + "," + String.valueOf(x + w) + ","
		    + String.valueOf(y + h);
	} else if ("server".equals(system)) {
	    return String.valueOf(x) + "," + String.valueOf(y)
		    + " " + String.valueOf(x + w) + ","
		    + String.valueOf(y + h);
	}
	return null;

    }
}
