/*
 * Tests the editor end to end: before each test it starts the program through main, finds the
 * shown JavaMapper frame and writes a 300 by 200 PNG into a temporary folder. Mouse events are
 * built by hand and handed straight to map.tool on the event thread, so drawing needs no real
 * pointer. Tools are chosen by clicking tool bar buttons found by their text. Results are checked
 * through getCode output, the Hotspots list rows and the enabled state of menu items and buttons.
 * Calls that show a modal message run on a helper thread through expectMessage, so the test can
 * close the dialog.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the window that main builds: files through its open and save methods, mouse events
 * through the map's Tool, menu items and buttons by doClick.
 */
public class JavaMapperTest {
  /**
   * The folder and its files are deleted after each test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  JavaMapper frame;
  ImageMap map;
  File png;

  static final String IMG = "<img src=\"photo.png\" usemap=\"#photo\" width=300 height=200>\n";

  @Before
  public void start() throws Exception {
    JavaMapper.main(new String[0]);
    // Queued after main's invokeLater, so once this returns the frame exists.
    SwingUtilities.invokeAndWait(() -> {});
    for (Frame f : Frame.getFrames()) {
      // isShowing skips frames left from earlier tests, which stop disposes.
      if (f instanceof JavaMapper && f.isShowing()) { frame = (JavaMapper) f; }
    }
    png = new File(tmp.getRoot(), "photo.png");
    // Only the image's 300 by 200 size matters to the tests.
    ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
  }

  @After
  public void stop() {
    frame.dispose();
  }

  void open() {
    // Calls the File overload directly, skipping the chooser; each call replaces frame.map, so map
    // is read again.
    frame.openImage(png);
    map = frame.map;
  }

  void mouse(int id, int x, int y) throws Exception {
    // Button 1, click count 1, no popup trigger, with the map as the source.
    MouseEvent e = new MouseEvent(map, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
    // invokeAndWait returns only after the handler has run on the event thread, so the test sees
    // its effects.
    SwingUtilities.invokeAndWait(() -> {
      if (id == MouseEvent.MOUSE_PRESSED) map.tool.mousePressed(e);
      if (id == MouseEvent.MOUSE_DRAGGED) map.tool.mouseDragged(e);
      if (id == MouseEvent.MOUSE_RELEASED) map.tool.mouseReleased(e);
      if (id == MouseEvent.MOUSE_MOVED) map.tool.mouseMoved(e);
    });
  }

  void drag(int x1, int y1, int x2, int y2) throws Exception {
    // A move comes first, as a real mouse would report before a press.
    mouse(MouseEvent.MOUSE_MOVED, x1, y1);
    mouse(MouseEvent.MOUSE_PRESSED, x1, y1);
    mouse(MouseEvent.MOUSE_DRAGGED, x2, y2);
    mouse(MouseEvent.MOUSE_RELEASED, x2, y2);
  }

  void click(int x, int y) throws Exception {
    // A click is a drag of zero length.
    drag(x, y, x, y);
  }

  void tool(String text) {
    button(frame.getContentPane(), text).doClick();
  }

  AbstractButton button(Container c, String text) {
    for (Component k : c.getComponents()) {
      if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
      // Searches depth first and returns null when no button has the text; tool would then fail
      // with a NullPointerException.
      AbstractButton inside = k instanceof Container ? button((Container) k, text) : null;
      if (inside != null) return inside;
    }
    return null;
  }

  // rect 10,20-50,60, circle centre 120,120 radius 20, poly 200,20 260,20 260,80
  void drawShapes() throws Exception {
    tool("Rectangle");
    drag(10, 20, 50, 60);
    tool("Circle");
    drag(100, 100, 140, 140);
    tool("Polygon");
    click(200, 20);
    click(260, 20);
    click(260, 80);
    // 201,21 lies within the 3-pixel handle of the first point, 200,20, so this click closes the
    // polygon.
    click(201, 21);
  }

  // runs r, which must show a modal message, and closes that message
  void expectMessage(Runnable r) throws Exception {
    Thread t = new Thread(r);
    t.start();
    JDialog shown = null;
    // Polls every 50 ms, for about five seconds at most, for a showing modal dialog.
    for (int i=0; shown == null && i<100; i++) {
      Thread.sleep(50);
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && ((JDialog) w).isModal() && w.isShowing()) shown = (JDialog) w;
      }
    }
    assertNotNull("a message is shown", shown);
    // Closing the dialog lets the helper thread finish, which join then waits for.
    shown.dispose();
    t.join(5000);
  }

  String areas(String... lines) {
    // Expected client code: a map tag named photo, one area per argument, then the img tag for the
    // 300 by 200 image.
    String s = "<map name=\"photo\">\n";
    for (String l : lines) s += "<area " + l + ">\n";
    return s + "</map>\n" + IMG;
  }

  @Test
  public void opensImagesOnlyAndShowsTheMap() throws Exception {
    // A text file named .png; ImageIO finds no reader for its content, so no map is made.
    File text = tmp.newFile("notes.png");
    Files.writeString(text.toPath(), "not an image");
    expectMessage(() -> frame.openImage(text));
    assertNull(frame.map);

    open();
    assertEquals(300, map.imageW);
    assertEquals(200, map.imageH);
    assertEquals("photo", map.mapName);
    assertSame(map, frame.scroll.getViewport().getView());
    assertTrue(frame.getTitle().startsWith("photo.png"));
  }

  @Test
  public void drawsRectAndCircleByDragging() throws Exception {
    open();
    drag(10, 20, 50, 60);
    click(70, 70);
    tool("Circle");
    // The expected circle is centre 115,115, radius 15: half the 30-pixel horizontal span, squared
    // from the press point.
    drag(100, 100, 130, 110);
    click(200, 150);
    assertEquals(areas("shape=\"rect\" coords=\"10,20,50,60\" href=\"\"",
        "shape=\"circle\" coords=\"115,115,15\" href=\"\""), map.getCode("client"));
    assertEquals("(200,150)", frame.mouseXY.getText());
  }

  @Test
  public void previewerPaintsA90PixelThumbnail() throws Exception {
    JFileChooser chooser = new JFileChooser();
    FilePreviewer preview = new FilePreviewer(chooser);
    // The 300 by 200 image scaled to 90 wide keeps its 3:2 ratio, giving 90 by 60.
    chooser.setSelectedFile(png);
    BufferedImage out = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    preview.setSize(100, 100);
    preview.paint(out.getGraphics());
    assertEquals(90, preview.thumbnail.getIconWidth());
    assertEquals(60, preview.thumbnail.getIconHeight());
  }

  @Test
  public void drawsAndClosesPolygons() throws Exception {
    open();
    drawShapes();
    tool("Polygon");
    click(100, 150);
    click(150, 150);
    click(101, 151); //closed after two points: removed
    // Only the polygon from drawShapes remains.
    assertEquals(1, map.tool.nPoly);
    assertTrue(map.getCode("client").contains("<area shape=\"poly\" coords=\"200,20,260,20,260,80\" href=\"\">\n"));
    // Server lines are type, URL and coords; the empty URL leaves two spaces after poly.
    assertTrue(map.getCode("server").endsWith("poly  200,20 260,20 260,80\n"));
  }

  @Test
  public void editsPolygonPointsWithSelect() throws Exception {
    open();
    tool("Polygon");
    click(10, 10);
    click(60, 10);
    click(60, 50);
    click(10, 50);
    click(11, 11);
    tool("Select");
    // Pressing inside and moving by 10,5 shifts every point by that much.
    drag(30, 30, 40, 35); //inside: moves the whole polygon
    assertEquals("20,15,70,15,70,55,20,55", map.tool.poly[0].getCoords("client"));
    // 70,15 is point 1's new place, so the press grabs its handle instead of moving the whole
    // shape.
    drag(70, 15, 80, 5); //on point 1: moves that point
    assertEquals("20,15,80,5,70,55,20,55", map.tool.poly[0].getCoords("client"));

    JMenuItem delete = (JMenuItem) frame.polyPopup.getComponent(0), insert = (JMenuItem) frame.polyPopup.getComponent(1);
    click(20, 15);
    delete.doClick();
    assertEquals("80,5,70,55,20,55", map.tool.poly[0].getCoords("client"));
    click(80, 5);
    delete.doClick(); //three points stay
    // Inserts halfway from 80,5 to 70,55, at 75,30.
    insert.doClick();
    assertEquals("80,5,75,30,70,55,20,55", map.tool.poly[0].getCoords("client"));
    click(20, 55);
    insert.doClick(); //after the last point: halfway to the first
    // Halfway from 20,55 to 80,5 is 50,30.
    assertEquals("80,5,75,30,70,55,20,55,50,30", map.tool.poly[0].getCoords("client"));
    mouse(MouseEvent.MOUSE_MOVED, 150, 150); //the pointer leaves, so the Timer shows no popup later
  }

  @Test
  public void movesAndResizesRectAndCircle() throws Exception {
    open();
    drawShapes();
    tool("Select");
    // Moves the rect by 10,5, so its corners become 20,25 and 60,65; 59,64 is then on its SE
    // handle.
    drag(30, 40, 40, 45); //rect to 20,25
    drag(59, 64, 80, 90); //its SE handle
    drag(120, 120, 130, 125); //circle centre to 130,125
    // With centre 130,125 and radius 20 the E handle is at 150,125; dragging it to 160,125 makes
    // radius 30.
    drag(149, 125, 160, 125); //its E handle: radius 30
    assertEquals(areas("shape=\"rect\" coords=\"20,25,80,90\" href=\"\"",
        "shape=\"circle\" coords=\"130,125,30\" href=\"\"",
        "shape=\"poly\" coords=\"200,20,260,20,260,80\" href=\"\""), map.getCode("client"));
  }

  @Test
  public void deletesSelectedAndAllShapes() throws Exception {
    open();
    drawShapes();
    tool("Select");
    click(120, 120);
    assertTrue(frame.bDeleteShape.isEnabled());
    frame.mDeleteShape.doClick();
    assertFalse(map.getCode("client").contains("circle"));
    // Deleting leaves nothing selected, so both single-delete controls turn off.
    assertFalse(frame.mDeleteShape.isEnabled() || frame.bDeleteShape.isEnabled());
    click(30, 40);
    frame.bDeleteShape.doClick();
    assertFalse(map.getCode("client").contains("rect"));

    // 230,30 lies inside the polygon.
    click(230, 30);
    frame.mDeleteAllShapes.doClick();
    assertEquals(areas(), map.getCode("client"));
    assertFalse(frame.mDeleteAllShapes.isEnabled() || frame.bDeleteShape.isEnabled());
  }

  @Test
  public void hotspotDialogFollowsTheMapAndApplies() throws Exception {
    open();
    drawShapes();
    frame.mHotspots.doClick();
    assertTrue(frame.hotspotDialog.isVisible());
    assertEquals("circle0  (circle)  ", frame.hotspotRows.get(1));
    tool("Select");
    click(120, 120);
    // Selecting the circle on the map also selects its row.
    assertEquals(1, frame.hotspotList.getSelectedIndex());

    frame.hotspotName.setText("door");
    frame.hotspotURL.setText("door.html");
    frame.bApply.doClick();
    // Turns saveNames on so getCode writes the name attributes.
    frame.setProperties("photo", "", true, "client");
    assertTrue(map.getCode("client").contains("<area name=\"door\" shape=\"circle\" coords=\"120,120,20\" href=\"door.html\">"));
    frame.hotspotName.setText("");
    frame.hotspotURL.setText("");
    frame.bApply.doClick();
    // The empty name kept door, while the empty URL was applied.
    assertTrue(map.getCode("client").contains("<area name=\"door\" shape=\"circle\" coords=\"120,120,20\" href=\"\">"));

    frame.mDeleteShape.doClick();
    assertEquals(2, frame.hotspotRows.size());

    tool("Rectangle");
    drag(10, 100, 40, 150);
    frame.hotspotList.setSelectedIndex(1);
    frame.bApply.doClick(); //the default name "rect1" as shown
    tool("Select");
    click(30, 40);
    frame.mDeleteShape.doClick();
    assertEquals("rect0  (rect)  ", frame.hotspotRows.get(0));
  }

  @Test
  public void savesClientAndServerMaps() throws Exception {
    open();
    drawShapes();
    map.tool.rect[0].setURL("a.html");
    map.tool.circle[0].setURL("b.html");
    File client = tmp.newFile("photo.html"), server = tmp.newFile("photo.map");
    frame.saveMap(client);
    assertEquals(areas("shape=\"rect\" coords=\"10,20,50,60\" href=\"a.html\"",
        "shape=\"circle\" coords=\"120,120,20\" href=\"b.html\"",
        "shape=\"poly\" coords=\"200,20,260,20,260,80\" href=\"\""), Files.readString(client.toPath()));
    assertEquals(client.getPath(), map.saveFilePath);

    frame.setProperties("pic", "http://x/", true, "server");
    frame.saveMap(server);
    // A default line, then type, URL and server coords; the circle is written as its centre and a
    // point radius 20 below it.
    assertEquals("default http://x/\nrect a.html 10,20 50,60\ncircle b.html 120,120 120,140\npoly  200,20 260,20 260,80\n",
        Files.readString(server.toPath()));
    map.saveFileType = "client";
    frame.saveMap(client);
    // Names are written now because setProperties turned saveNames on.
    assertTrue(Files.readString(client.toPath()).startsWith("<map name=\"pic\">\n<area default=\"http://x/\">\n<area name=\"rect0\" "));

    expectMessage(() -> frame.setProperties("", "", false, "client"));
    assertEquals("pic", map.mapName);
    expectMessage(() -> frame.saveMap(tmp.getRoot()));
  }

  @Test
  public void opensSavedMapsOntoTheImage() throws Exception {
    open();
    drawShapes();
    map.tool.rect[0].setURL("a.html");
    map.tool.circle[0].setName("ball");
    frame.setProperties("shapes", "http://x/", true, "client");
    String clientCode = map.getCode("client"), serverCode = map.getCode("server");
    File client = tmp.newFile("shapes.html"), server = tmp.newFile("shapes.map");
    frame.saveMap(client);
    map.saveFileType = "server";
    frame.saveMap(server);

    open();
    frame.openMap(client);
    // openMap never sets saveNames, so it is turned on before comparing with the code saved with
    // names.
    map.saveNames = true;
    assertEquals(clientCode, map.getCode("client"));
    assertTrue(frame.mDeleteAllShapes.isEnabled());
    assertEquals(3, frame.hotspotRows.size());
    open();
    frame.openMap(server);
    assertEquals(serverCode, map.getCode("server"));

    open();
    // Only the rect line is valid; the tag, the comment, the circle with two numbers and the
    // unknown type square are all skipped.
    Files.writeString(server.toPath(), "<p>text</p>\n# comment\ncircle x.html 1,2\nsquare a 1,1 2,2\nrect b.html 1,2 30,40\n");
    frame.openMap(server);
    assertEquals("rect b.html 1,2 30,40\n", map.getCode("server"));
    // A missing file ends in the read-error message.
    expectMessage(() -> frame.openMap(new File(tmp.getRoot(), "missing.map")));
  }
}
