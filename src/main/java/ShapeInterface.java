import java.awt.Graphics;

/**
 * Shapes are drawn, hit-tested and resized through these calls.
 */
public interface ShapeInterface {
    // the following methods are used for drawing and selecting a shape
    public void draw(Graphics g);
    public void newPoint(int x, int y);
    public void moveTo(int x, int y);
    /**
     * In Rect this must precede resize(): it picks the handle and stores the dimensions resize()
     * starts from.
     */
    public int getResize(int x, int y);
    public boolean resize(int x, int y);
    public void setSelected(boolean val);
    public boolean isSelected();
    public void setHighlighted(boolean val);
    public boolean isHighlighted();
    public boolean contains(int x, int y);
    
    // methods for information about the shape
    public int getX();
    public int getY();
    public int getW();
    public int getH();
    public String getType();
    public void setIndex(int val);
    public int getIndex();
    public void setURL(String url);
    public String getURL();
    public void setName(String name);
    public String getName();
    public String getCoords(String system);  
}
