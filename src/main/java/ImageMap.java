import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel that shows the image with the hotspots drawn over it; all mouse handling is done by Tool.
 */
public class ImageMap extends JPanel {

  /*------Fields------*/
  JavaMapper frame; //Reference to Frame container
  Image image, offScreenImage;
  Graphics offScreenGraphics;
  Tool tool;
  int imageW, imageH;
  boolean imageLoaded;
  String mapName, defaultURL, imagePath, imageFileName, saveFilePath, saveFileType = "client";
  boolean saveNames;
  String toolMode = "rect";
  Timer polyTimer;


  public ImageMap(Image i, String n, JavaMapper f) { //Image constructor
    image = i; imagePath = n; frame = f;
    // The file name is the text after the last "/", and the map name is the text before its first
    // "."; a name without a dot makes substring throw.
    imageFileName = imagePath.substring(imagePath.lastIndexOf("/")+1);
    mapName = imageFileName.substring(0, imageFileName.indexOf("."));
    defaultURL = "";

    // getWidth returns -1 while the image is still loading, so the image must be fully loaded
    // before this constructor runs.
    imageW = image.getWidth(this);
    imageH = image.getHeight(this);
    JavaMapper.println("Recieved "+n+" ("+imageW+"x"+imageH+")");
    setPreferredSize(new Dimension(imageW, imageH));
    tool = new Tool(this, this);
    addMouseListener(tool);
    addMouseMotionListener(tool);

    // One timer thread is started per map; between uses it stays waiting.
    polyTimer = new Timer(this, this);
    polyTimer.start();
    imageLoaded = true;
    repaint();
  }

  /**
     Overriding update eliminates default erasing
     of the background.
     required par;
     @param g The objects holding info about the canvas
  **/
  public void paint(Graphics g) { //paint = update
    // All painting goes through update, so the off-screen buffer is always used.
    update(g);
  }

  public void update(Graphics g) {
    super.paintComponent(g);

    Dimension d = getSize();
    // The buffer is rebuilt at the current size on every paint, so resizing the panel needs no
    // extra handling.
    offScreenImage = createImage(d.width, d.height);
    offScreenGraphics = offScreenImage.getGraphics();
    offScreenGraphics.setColor(Color.lightGray);
    offScreenGraphics.fillRect(0, 0, d.width, d.height);

    if (imageLoaded) {
      offScreenGraphics.drawImage(image, 0, 0, this);
      tool.draw(offScreenGraphics);
    }
    offScreenGraphics.dispose();
    // The finished frame is copied in one call so partial drawing is never visible.
    g.drawImage(offScreenImage, 0, 0, this);
  }

  public void setTool(String mode) {
    toolMode = mode;
    if (toolMode == "select") { setNewCursor(Cursor.DEFAULT_CURSOR); }
    else { setNewCursor(Cursor.CROSSHAIR_CURSOR); }
    // Switching tools abandons any shape that is still being drawn and clears selection.
    tool.endEverything();
  }

  public void setNewCursor(int type) {
    // The cursor is only replaced when its type actually changes.
    if (type != getCursor().getType()) {
      setCursor(new Cursor(type));
    }
  }


  /**
  This method returns the code necessary for HTML coding.
  Has to remakeShapes first because the Tool can't guarantee
  that each shape array is up-to-date.
  required par;
  @param type Specifies the type of anchor to generate
  (either server-side or client-side)
  **/
  public String getCode(String type) {
    // The flat shape list is rebuilt so it matches the current arrays after deletions.
    tool.remakeShapes();
    String g = "";
    String n = "";

    if (type == "client") {
      n = "<map name=\"" + mapName + "\">\n";

      if (defaultURL.length() > 0) {
        n += "<area default=\"" + defaultURL + "\">\n";
      }

      for (int i=0; i<tool.nShapes; i++) {
        n += "<area ";
        if (saveNames) {
          n += "name=\"" + tool.shapes[i].getName() + "\" ";
        }
        n += "shape=\"" + tool.shapes[i].getType() + "\" coords=\"" + tool.shapes[i].getCoords(type) + "\" href=\"" + tool.shapes[i].getURL() + "\">\n";
      }
      n += "</map>\n";
      n += "<img src=\"" + imageFileName + "\" usemap=\"#" + mapName + "\" width=" + imageW + " height=" + imageH + ">\n";
      return n;
    }
    else if (type == "server") {
      if (defaultURL.length() > 0) {
        g += "default " + defaultURL + "\n";
      }
      for (int i=0; i<tool.nShapes; i++) {
        g += tool.shapes[i].getType() + " " + tool.shapes[i].getURL() + " " + tool.shapes[i].getCoords(type) + "\n";
      }
      return g;
    }
    else { return g; }
  }

/**
The Tool is responsible for handling all the hotspot
functions, including highlighting, selecting, deleting,
dragging, drawing hotspots, etc. etc.
**/
static class Tool extends MouseAdapter implements MouseMotionListener {

  /*------Fields------*/
  int offsetX, offsetY, mouseX, mouseY;
  boolean drawActive, highlightActive, selectActive, dragActive;
  Rect[] rect;
  int nRect; //Current number of rectangles in the map
  Circle[] circle;
  int nCircle;
  Poly p;
  Poly[] poly;
  int nPoly;

  ShapeInterface currentShape;
  ShapeInterface testShape; //Shape that is currently being tested
  ShapeInterface[] shapes; //List of all shapes
  int nShapes; //Current number of shapes in the list

  ImageMap map;
  JavaMapper frame;
  Color color;


  public Tool(ImageMap i, ImageMap m) { //Tool constructor
    // Each shape kind holds at most 200 shapes; shapes holds all three kinds, so it has 600 slots.
    rect = new Rect[200];
    circle = new Circle[200];
    poly = new Poly[200];
    shapes = new ShapeInterface[3*200];
    color = Color.blue;
    map = m;
    frame = m.frame;
  }

  /*------Methods------*/
  public void createNewRect(int x1, int y1, int x, int y) {
    rect[nRect] = new Rect(x1, y1);
    rect[nRect].setIndex(nRect);
    rect[nRect].newPoint(x, y);
    // The post-increment stores the new shape before the count includes it.
    currentShape = rect[nRect++];
    map.repaint();
  }

  public void createNewCircle(int x1, int y1, int x, int y) {
    circle[nCircle] = new Circle(x1, y1);
    circle[nCircle].setIndex(nCircle);
    circle[nCircle].newPoint(x, y);
    currentShape = circle[nCircle++];
    map.repaint();
  }

  /**
   * xP and yP must be non-empty, of equal length and hold Integers; the caller must also ensure
   * nPoly is below 200.
   */
  public void createNewPoly(Vector xP, Vector yP) {
    Integer tmp;
    int tx, ty;
    int po = nPoly;
    tmp = (Integer) xP.elementAt(0);
    tx = tmp.intValue();
    tmp = (Integer) yP.elementAt(0);
    ty = tmp.intValue();
    poly[po] = new Poly(tx, ty);
    poly[po].setIndex(po);
    for (int i=1; i<xP.size(); i++) {
      tmp = (Integer) xP.elementAt(i);
      tx = tmp.intValue();
      tmp = (Integer) yP.elementAt(i);
      ty = tmp.intValue();
      poly[po].newPoint(tx, ty);
    }
    poly[po].setDrawing(false);

    currentShape = poly[nPoly++];
    map.repaint();
  }

  public void startDraw(int x, int y) {
    if (!drawActive) {
      if (map.toolMode == "rect" && nRect < 200) {
        rect[nRect] = new Rect(x, y);
        rect[nRect].setIndex(nRect);
        currentShape = rect[nRect++];
      }
      else if (map.toolMode == "circle" && nCircle < 200) {
        circle[nCircle] = new Circle(x, y);
        circle[nCircle].setIndex(nCircle);
        currentShape = circle[nCircle++];
      }
      else if (map.toolMode == "poly" && nPoly < 200) {
        poly[nPoly] = new Poly(x, y);
        poly[nPoly].setIndex(nPoly);
        currentShape = poly[nPoly++];
        // The preview line stays hidden until the first mouse release.
        poly[currentShape.getIndex()].nextShown = false;
      }
      if (map.toolMode != "select") {
        drawActive = true;
        frame.mDeleteAllShapes.setEnabled(true);
      }
    }
    else { //if (drawActive == true)
      // Only polygons take further presses while drawing; rectangles and circles finish on
      // release.
      if (currentShape.getType() == "poly") { //if doing polygon
        if (!poly[currentShape.getIndex()].checkNewPoint(x, y)) {
          continueDraw(x, y);
          poly[currentShape.getIndex()].nextShown = false;
        }
        else { //if polygon refers back to itself (i.e. it's closed)
          poly[currentShape.getIndex()].setDrawing(false);
          // Two points or fewer cannot enclose an area, so the polygon is removed.
          if (poly[currentShape.getIndex()].getPoints() <= 2) { //Only delete if it's not possible to make closed poly
            deleteShape();
          }
          else {
            JavaMapper.println("Created "+currentShape.getType()+" "+currentShape.getIndex());
          }
          currentShape = null;
          drawActive = false;
        }
      }
    }
  }

  public void continueDraw(int x, int y) { //Add a new point to the current shape
    currentShape.newPoint(x, y);
    map.repaint();
  }

  public void finishDraw() { //Finish the shape on a release
    // A click without a drag leaves a zero-size shape, which is removed.
    if (currentShape.getW() == 0 && currentShape.getH() == 0) {
      deleteShape(); //If the shape is silly, delete it
    }
    else {
      JavaMapper.println("Created "+currentShape.getType()+" "+currentShape.getIndex());
    }
    currentShape = null;
    drawActive = false;
  }

  /**
   * Each kind is searched newest first, and polygons override circles, which override rectangles.
   * This matches the drawing order, so the shape drawn on top wins.
   */
  public boolean highlightShape(int x, int y) {
    testShape = null;
    for (int i=nRect-1; i>=0; i--) {
      if (rect[i].contains(x, y)) {
        testShape = rect[i];
        break;
      }
    }
    for (int i=nCircle-1; i>=0; i--) {
      if (circle[i].contains(x, y)) {
        testShape = circle[i];
        break;
      }
    }
    for (int i=nPoly-1; i>=0; i--) {
      if (poly[i].contains(x, y)) {
        testShape = poly[i];
        break;
      }
    }
    if (testShape != null) { //A shape does contain the point
      if (currentShape != testShape) {
        if (currentShape != null)
          currentShape.setHighlighted(false);
      }
      testShape.setHighlighted(true);
      // Only repaint when the highlight moves to a different shape.
      if (currentShape != testShape) { map.repaint(); } //No point refreshing it if it's the same shape anyway
      currentShape = testShape;
      highlightActive = true;
    }
    else if (currentShape != null) { //A shape doesn't contain point, but one is highlighted
      currentShape.setHighlighted(false);
      currentShape = null;
      map.repaint();
      highlightActive = false;
    }
    return highlightActive;
  }

  public void deleteShape() {
    JavaMapper.println("deleted "+currentShape.getType()+" "+currentShape.getIndex());
    currentShape.setSelected(false); //Set it unselected
    frame.mDeleteShape.setEnabled(false); //If user deletes shape, don't let them delete it again
    frame.bDeleteShape.setEnabled(false);
    selectActive = false;
    if (currentShape.getType() == "rect") {
      // Shifting keeps each array dense and every shape's index equal to its slot, which the
      // poly[currentShape.getIndex()] lookups rely on.
      for (int i=currentShape.getIndex(); i<nRect-1; i++) {
        rect[i] = rect[i+1]; //Take the rects above and shift them down
        rect[i].setIndex(i);
      }
      nRect--; //Erase top rect (which is currently a dupe)
    }
    if (currentShape.getType() == "circle") {
      for (int i=currentShape.getIndex(); i<nCircle-1; i++) { //Same for circles
        circle[i] = circle[i+1];
        circle[i].setIndex(i);
      }
      nCircle--;
    }
    if (currentShape.getType() == "poly") {
      for (int i=currentShape.getIndex(); i<nPoly-1; i++) {
        poly[i] = poly[i+1];
        poly[i].setIndex(i);
      }
      nPoly--;
    }
    //If there are no more hotspots, don't let the user delete all of them
    if (nPoly==0 && nCircle==0 && nRect==0) {
      frame.mDeleteAllShapes.setEnabled(false);
    }
    currentShape = null;
    frame.refreshDialogs();
    map.repaint();
  }

  public void deleteAllShapes() {
    // endEverything runs first so a shape in progress is cleared before the counts reset; later
    // slots are simply ignored.
    endEverything(); //Just to set selects, highlights, etc. to null
    nRect = 0;
    nCircle = 0;
    nPoly = 0;
    frame.mDeleteShape.setEnabled(false);
    frame.mDeleteAllShapes.setEnabled(false);
    frame.refreshDialogs();
    map.repaint();
  }

  public void selectShape() {
    currentShape.setSelected(true);
    frame.mDeleteShape.setEnabled(true); //Allow user to delete shape
    frame.bDeleteShape.setEnabled(true);
    highlightActive = false;
    selectActive = true;
  }

  public void deselectShape() {
    if (currentShape == null) return;
    currentShape.setSelected(false);
    frame.mDeleteShape.setEnabled(false); //Don't allow user to delete shape
    frame.bDeleteShape.setEnabled(false);
    selectActive = false;
  }

  /**
   * The result is a position in the flat list, where rectangles come first, then circles, then
   * polygons; -1 means nothing is current.
   */
  public int getSelectedIndex() {
    if (currentShape == null) { return -1; }
    else {
      remakeShapes();
      for (int i=0; i<nShapes; i++) {
        if (shapes[i] == currentShape) { return i; }
      }
      return -1;
    }
  }

  public boolean startDragShape(int x, int y) {
    if (currentShape.contains(x, y)) { //If obj contains pt
      // The offset keeps the grab point under the cursor, so the shape does not jump while
      // dragged.
      offsetX = x - currentShape.getX();
      offsetY = y - currentShape.getY();
      dragActive = true;
      map.setNewCursor(Cursor.MOVE_CURSOR);
      return true;
    }
    else { return false; }
  }

  public void dragShape(int x, int y) {
    currentShape.moveTo(x - offsetX, y - offsetY);
    map.repaint();
  }

  public void endEverything() {
    if (drawActive && currentShape != null) {
      if (currentShape.getType() == "poly") {
        poly[currentShape.getIndex()].setDrawing(false);
        // deleteShape clears currentShape, which is why the next check tests it for null again.
        if (poly[currentShape.getIndex()].getPoints() <= 2) { //Only delete if it's not possible to make closed poly
          deleteShape();
        }
      }
    }
    if (currentShape != null) { //If there is a shape selected (could be null from the above)
      deselectShape(); //Also disables the delete items
      currentShape.setHighlighted(false);
      currentShape = null;
    }
    drawActive = false;
    highlightActive = false;
    selectActive = false;
    map.repaint();
  }

  public void draw(Graphics g) {
    g.setColor(color);


    for (int i=0; i<nRect; i++) {
      rect[i].draw(g);
    }
    for (int i=0; i<nCircle; i++) {
      circle[i].draw(g);
    }
    for (int i=0; i<nPoly; i++) {
      poly[i].draw(g);
    }
  }

  public void mousePressed(MouseEvent e) {
    int x = e.getX(), y = e.getY();

    // A highlighted shape is selected and dragged. A selected shape may be resized, have a polygon
    // node edited, be dragged, or give way to another shape. Otherwise a new shape is started.
    if (highlightActive) {
      selectShape();
      startDragShape(x, y);
    }
    else if (selectActive) {
      if ((currentShape.getType() == "circle" || currentShape.getType() == "rect")
           && currentShape.getResize(x, y) != 0) { } //On a resize handle, resizing happens while dragging
      else if (currentShape.getType() == "poly" && currentShape.getResize(x, y) != -1) {
        // The value from getResize is stored as the node used by deletePolyPoint and
        // insertPolyPoint.
        map.polyTimer.setInfo("poly", e, x, y, currentShape.getResize(x, y));
        synchronized (map.polyTimer) { map.polyTimer.notify(); } //Timer shows the popup after a short delay
      }
      else if (!startDragShape(x, y)) { //If you can't drag it
        deselectShape();
        if (highlightShape(x,y)) { //Highlight a different shape under pt
          selectShape();
          startDragShape(x, y); //Drag it if you can
        }
      }
    }
    else { //No shape selected, start drawing
      startDraw(x, y);
    }
    map.repaint();
  }

  public void mouseDragged(MouseEvent e) {
    int x = e.getX(), y = e.getY();
    mouseX = x;
    mouseY = y;

    frame.mouseXY.setText("("+x+","+y+")");
    if (drawActive) {
      if (currentShape.getType() == "poly") {
        // Dragging while drawing a polygon moves its latest point.
        poly[currentShape.getIndex()].changePoint(x, y);
        map.repaint();
      }
      else { continueDraw(x,y); }
    }
    else if (selectActive && currentShape.resize(x, y)) {
      map.repaint();
    }
    else if (dragActive) {
      dragShape(x, y);
    }
  }

  public void mouseMoved(MouseEvent e) {
    int x = e.getX(), y = e.getY();
    mouseX = x;
    mouseY = y;

    frame.mouseXY.setText("("+x+","+y+")");
    if (map.toolMode == "select") { //If using the select tool
      // Highlighting only tracks the pointer while nothing is selected.
      if (!selectActive) { //If not dragging a node resize or whatever
        highlightShape(x, y); //Returns a bool if a shape was actually found
      }
      else if (!dragActive) {
        if (currentShape.getType() == "poly") {
          if (currentShape.getResize(x, y) != -1) { map.setNewCursor(Cursor.MOVE_CURSOR); }
          else { map.setNewCursor(Cursor.DEFAULT_CURSOR); }
        }
        else {
          map.setNewCursor(currentShape.getResize(x, y)); //Change the cursor to the appropriate resize or move
        }
      }
    }
    else if (drawActive) {
      if (currentShape.getType() == "poly") { //Do the same as dragging, but show next line
        poly[currentShape.getIndex()].showNext(x, y);
        map.repaint();
      }
    }
  }

  public void mouseReleased(MouseEvent e) {
    int x = e.getX(), y = e.getY();
    if (drawActive) {
      if (currentShape.getType() == "poly") {
        poly[currentShape.getIndex()].showNext(x, y);
        // After a release, the preview line runs from the last point to the pointer.
        poly[currentShape.getIndex()].nextShown = true;
      }
      else {
        finishDraw();
      }
    }
    else if (dragActive) {
      map.setNewCursor(Cursor.DEFAULT_CURSOR);
      dragActive = false;
    }
    frame.refreshDialogs();
    map.repaint();
  }

  public void showPolyPopup() {
    // The popup appears only if the pointer is still within 1 pixel of the press point after the
    // delay, i.e. a press and hold.
    if (mouseX >= map.polyTimer.x-1 && mouseX <= map.polyTimer.x+1) {
      if (mouseY >= map.polyTimer.y-1 && mouseY <= map.polyTimer.y+1) {
        frame.polyPopup.show(map.polyTimer.e.getComponent(), mouseX, mouseY);
      }
    }
  }

  public void deletePolyPoint() {
    poly[currentShape.getIndex()].deletePoint(map.polyTimer.node);
    map.repaint();
  }

  public void insertPolyPoint() {
    poly[currentShape.getIndex()].insertPoint(map.polyTimer.node);
    map.repaint();
  }

  public void remakeShapes() {
    nShapes = 0;
    // The order is rectangles, circles, then polygons; getCode output and getSelectedIndex depend
    // on it.
    for (int i=0; i<nRect; i++) {
      shapes[nShapes++] = rect[i];
    }
    for (int i=0; i<nCircle; i++) {
      shapes[nShapes++] = circle[i];
    }
    for (int i=0; i<nPoly; i++) {
      shapes[nShapes++] = poly[i];
    }
  }

} //End class Tool






/**
 * Each time it is notified, this thread waits 0.9 seconds, handles the stored command, then
 * waits again.
 */
static class Timer extends Thread {

  /*------Fields------*/
  ImageMap map;
  boolean active;
  String command;
  int x, y, node;
  MouseEvent e;


  public Timer(ImageMap i, ImageMap m) { //Timer constructor
    active = false;
    map = m;
  }

  /*------Methods------*/
  public void setInfo(String s, MouseEvent me, int a, int b, int n) {
    command = s;
    e = me;
    x = a;
    y = b;
    node = n;
  }

  public void run() {
    while (true) {
      try {
        Thread.sleep(900); //Wait 0.9 second
        // command is null until setInfo runs, so the first pass after start shows nothing.
        if (command == "poly") {
          SwingUtilities.invokeLater(map.tool::showPolyPopup); //Swing is used on the event thread only
        }
      }
      catch (InterruptedException e) { }
      // The thread stays here until mousePressed notifies it for a polygon node.
      synchronized (this) {
        try { wait(); } //Wait until ImageMap Tool notifies us
        catch (InterruptedException e) { }
      }
    }
  }

} //End class Timer



} //End class ImageMap
