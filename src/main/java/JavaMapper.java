/*
 * Builds the editor window and routes its menu items, tool buttons and Hotspots dialog to the open
 * ImageMap and its Tool. Opening an image replaces map, hands it the remembered tool mode and
 * enables the map menus. Saving writes map.getCode for the chosen side to a file. Opening a map
 * parses client-side tags or server-side lines back into hotspots through addShape. The Hotspots
 * list mirrors map.tool.shapes by row index, so refreshDialogs must run after shapes change for
 * showHotspot and applyHotspot to act on the right hotspot.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Main window: the menus, the tool bar and the status bar around the ImageMap of the open image.
 */
public class JavaMapper extends JFrame {

  /*------Fields------*/
  static final String TITLE = "Image map editor";
  // attribute="value" in a line of a client-side map
  static final Pattern ATTRIBUTE = Pattern.compile("\\s(\\w+)=\"([^\"]*)\"");

  ImageMap map; //The open image, null until one is opened
  /**
   * Starts as rect to match the Rectangle button, which the constructor presses at start.
   */
  String toolMode = "rect"; //The pressed tool, handed on to each new map
  JScrollPane scroll = new JScrollPane();
  JLabel mouseXY = new JLabel(" ");
  /**
   * Kept as fields so openImage and openMap can enable them once a map exists.
   */
  JMenuItem mOpenMap, mSaveMap, mDeleteShape, mDeleteAllShapes, mHotspots, mProperties;
  JButton bDeleteShape = new JButton("Delete");
  /**
   * Both items call map.tool directly, so they must only be reached while a map is open.
   */
  JPopupMenu polyPopup = new JPopupMenu();

  // the Hotspots dialog
  JDialog hotspotDialog = new JDialog(this, "Hotspots");
  /**
   * Rows are indexed like map.tool.shapes; showHotspot and applyHotspot rely on that to turn a
   * list row into a hotspot.
   */
  DefaultListModel<String> hotspotRows = new DefaultListModel<String>();
  JList<String> hotspotList = new JList<String>(hotspotRows);
  JTextField hotspotName = new JTextField(20), hotspotURL = new JTextField(20);
  JButton bApply = new JButton("Apply");


  public static void main(String[] args) {
    // The frame is built and shown on the event dispatch thread, as Swing components require.
    SwingUtilities.invokeLater(() -> new JavaMapper().setVisible(true));
  }

  static void println(String s) {
    System.out.println(s);
  }

  public JavaMapper() {
    super(TITLE);
    // Each map's Timer thread never ends, so closing the window has to end the program.
    setDefaultCloseOperation(EXIT_ON_CLOSE);

    JMenu file = new JMenu("File");
    file.add(item("Open image...", e -> openImage(), true));
    mOpenMap = file.add(item("Open map...", e -> openMap(), false));
    mSaveMap = file.add(item("Save map...", e -> saveMap(), false));
    JMenu edit = new JMenu("Edit");
    mDeleteShape = edit.add(item("Delete shape", e -> map.tool.deleteShape(), false));
    mDeleteAllShapes = edit.add(item("Delete all shapes", e -> map.tool.deleteAllShapes(), false));
    edit.addSeparator();
    mHotspots = edit.add(item("Hotspots...", e -> hotspotDialog.setVisible(true), false));
    mProperties = edit.add(item("Map properties...", e -> editProperties(), false));
    JMenuBar bar = new JMenuBar();
    bar.add(file);
    bar.add(edit);
    setJMenuBar(bar);

    JToolBar tools = new JToolBar();
    ButtonGroup group = new ButtonGroup();
    addTool(tools, group, "Select", "select");
    // Pressed at start so the tool bar agrees with the initial toolMode of rect.
    addTool(tools, group, "Rectangle", "rect").setSelected(true);
    addTool(tools, group, "Circle", "circle");
    addTool(tools, group, "Polygon", "poly");
    tools.addSeparator();
    bDeleteShape.setEnabled(false);
    // There is no null check here; the button is disabled here and again in openImage, so it fires
    // only after something enables it on an open map.
    bDeleteShape.addActionListener(e -> map.tool.deleteShape());
    tools.add(bDeleteShape);

    polyPopup.add(item("Delete point", e -> map.tool.deletePolyPoint(), true));
    polyPopup.add(item("Insert point", e -> map.tool.insertPolyPoint(), true));

    // Single selection keeps one row, hence one hotspot, behind the name and URL fields.
    hotspotList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    hotspotList.addListSelectionListener(e -> showHotspot());
    bApply.addActionListener(e -> applyHotspot());
    // Three rows of two cells: label and field twice, then a blank cell so Apply sits in the right
    // column.
    JPanel fields = new JPanel(new GridLayout(3, 2));
    fields.add(new JLabel("Name"));
    fields.add(hotspotName);
    fields.add(new JLabel("URL"));
    fields.add(hotspotURL);
    fields.add(new JLabel());
    fields.add(bApply);
    hotspotDialog.add(new JScrollPane(hotspotList), BorderLayout.CENTER);
    hotspotDialog.add(fields, BorderLayout.SOUTH);
    hotspotDialog.pack();

    add(tools, BorderLayout.NORTH);
    add(scroll, BorderLayout.CENTER);
    add(mouseXY, BorderLayout.SOUTH);
    setSize(800, 600);
  }

  /*------Methods------*/
  JMenuItem item(String text, ActionListener action, boolean enabled) {
    // Map actions are made disabled here, and openImage enables them once a map exists.
    JMenuItem i = new JMenuItem(text);
    i.addActionListener(action);
    i.setEnabled(enabled);
    return i;
  }

  JToggleButton addTool(JToolBar tools, ButtonGroup group, String text, String mode) {
    JToggleButton b = new JToggleButton(text);
    // The mode is recorded even with no map open, so the next opened image starts with it.
    b.addActionListener(e -> setTool(mode));
    group.add(b);
    tools.add(b);
    return b;
  }

  void setTool(String mode) {
    toolMode = mode;
    // toolMode outlives each map; the current map, if any, switches at once.
    if (map != null) { map.setTool(mode); }
  }

  void message(String text) {
    // Modal, so the calling thread waits here until the message is closed.
    JOptionPane.showMessageDialog(this, text);
  }

  void openImage() {
    JFileChooser chooser = new JFileChooser();
    chooser.setFileFilter(new FileNameExtensionFilter("Images (gif, jpg, jpeg, png)", "gif", "jpg", "jpeg", "png"));
    chooser.setAccessory(new FilePreviewer(chooser));
    // Cancelling leaves the current map untouched.
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      openImage(chooser.getSelectedFile());
    }
  }

  /**
   * ImageIO reads the whole image before returning, so ImageMap gets its real width and height.
   */
  void openImage(File f) {
    Image image = null;
    // ImageIO.read returns null when no reader fits the file's content, and a read error leaves
    // image null too; both end in the message with map unchanged.
    try { image = ImageIO.read(f); } catch (IOException e) { }
    if (image == null) {
      message(f.getName() + " could not be opened as an image.");
      return;
    }
    // Any previous map is dropped with its hotspots; only toolMode carries over.
    map = new ImageMap(image, f.getPath(), this);
    map.setTool(toolMode);
    scroll.setViewportView(map);
    setTitle(map.imageFileName + " - " + TITLE);
    // A fresh map has nothing selected and no shapes, so every delete action starts disabled.
    mDeleteShape.setEnabled(false);
    bDeleteShape.setEnabled(false);
    mDeleteAllShapes.setEnabled(false);
    mOpenMap.setEnabled(true);
    mSaveMap.setEnabled(true);
    mHotspots.setEnabled(true);
    mProperties.setEnabled(true);
    // Empties the list of the previous image's rows.
    refreshDialogs();
  }

  /**
   * Brings the Hotspots dialog up to date: one row per hotspot in the order of remakeShapes, and
   * the current hotspot's row selected.
   */
  void refreshDialogs() {
    hotspotRows.removeAllElements();
    // Called before nShapes is read, so the rows are built from the Tool's current shapes array.
    map.tool.remakeShapes();
    for (int i=0; i<map.tool.nShapes; i++) {
      hotspotRows.addElement(rowText(map.tool.shapes[i]));
    }
    int selected = map.tool.getSelectedIndex();
    // A negative index means no hotspot is current; after removeAllElements the list then has no
    // selected row.
    if (selected >= 0) { hotspotList.setSelectedIndex(selected); }
  }

  String rowText(ShapeInterface s) {
    // A circle with the default name and no URL reads "circle0  (circle)  ".
    return s.getName() + "  (" + s.getType() + ")  " + s.getURL();
  }

  void showHotspot() {
    int row = hotspotList.getSelectedIndex();
    // With no row selected both fields are cleared.
    hotspotName.setText(row < 0 ? "" : map.tool.shapes[row].getName());
    hotspotURL.setText(row < 0 ? "" : map.tool.shapes[row].getURL());
  }

  void applyHotspot() {
    int row = hotspotList.getSelectedIndex();
    if (row < 0) return;
    ShapeInterface s = map.tool.shapes[row];
    // An empty name is not applied, so the hotspot keeps its name; an empty URL is.
    if (hotspotName.getText().length() > 0) { s.setName(hotspotName.getText()); }
    s.setURL(hotspotURL.getText());
    hotspotRows.set(row, rowText(s));
  }

  void editProperties() {
    JTextField name = new JTextField(map.mapName, 20);
    JTextField url = new JTextField(map.defaultURL, 20);
    JCheckBox names = new JCheckBox("Write hotspot names", map.saveNames);
    // Server-side is pressed only when the type equals server; any other value shows Client-side.
    JRadioButton server = new JRadioButton("Server-side", "server".equals(map.saveFileType));
    JRadioButton client = new JRadioButton("Client-side", !server.isSelected());
    ButtonGroup type = new ButtonGroup();
    type.add(client);
    type.add(server);
    // JOptionPane shows each string as a label and each component as it is, stacked in this order.
    Object[] fields = { "Map name", name, "Default URL", url, names, client, server };
    if (JOptionPane.showConfirmDialog(this, fields, "Map properties", JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
      // Only the literals client and server are passed, as setProperties requires.
      setProperties(name.getText(), url.getText(), names.isSelected(), server.isSelected() ? "server" : "client");
    }
  }

  // type must be the literal "client" or "server": ImageMap compares it with ==
  void setProperties(String name, String url, boolean names, String type) {
    // An empty name is refused with a message, yet the other three properties are still applied.
    if (name.length() == 0) { message("The map name may not be empty; it stays " + map.mapName + "."); }
    else { map.mapName = name; }
    map.defaultURL = url;
    map.saveNames = names;
    map.saveFileType = type;
  }

  File imageFolder() {
    // getAbsoluteFile comes first, so a bare relative name such as photo.png still yields a parent
    // folder for the choosers.
    return new File(map.imagePath).getAbsoluteFile().getParentFile();
  }

  void saveMap() {
    JFileChooser chooser = new JFileChooser(imageFolder());
    // After a first save the chooser proposes the same file again.
    if (map.saveFilePath != null) { chooser.setSelectedFile(new File(map.saveFilePath)); }
    if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
      saveMap(chooser.getSelectedFile());
    }
  }

  void saveMap(File f) {
    try {
      // Overwrites f with the code for the current saveFileType; saveFilePath is set only after
      // the write succeeds.
      Files.writeString(f.toPath(), map.getCode(map.saveFileType));
      map.saveFilePath = f.getPath();
      println("Saved " + map.saveFileType + "-side map " + f.getPath());
    }
    catch (IOException e) { message("Could not write " + f.getPath() + ": " + e); }
  }

  void openMap() {
    JFileChooser chooser = new JFileChooser(imageFolder());
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      openMap(chooser.getSelectedFile());
    }
  }

  /**
   * Reads a map as saveMap writes it, client-side or server-side, and adds its hotspots to the
   * open map. Lines that are not a map name, a default or a hotspot are skipped.
   */
  void openMap(File f) {
    List<String> lines;
    try { lines = Files.readAllLines(f.toPath()); }
    catch (IOException e) {
      message("Could not read " + f.getPath() + ": " + e);
      return;
    }
    map.tool.endEverything(); //A polygon still being drawn is finished first
    // Counts hotspots actually added, for the log line only.
    int read = 0;
    for (String line : lines) {
      String type, url, coords, name = null;
      line = line.trim();
      if (line.startsWith("<")) { //client-side: <map name="..">, <area default="..">, <area .. shape=..>
        HashMap<String, String> a = new HashMap<String, String>();
        Matcher m = ATTRIBUTE.matcher(line);
        // Collects every name="value" pair preceded by whitespace, so attribute order does not
        // matter.
        while (m.find()) { a.put(m.group(1), m.group(2)); }
        if (line.startsWith("<map ") && a.containsKey("name")) { map.mapName = a.get("name"); continue; }
        // Any other tag, such as </map> or <img>, adds nothing.
        if (!line.startsWith("<area ")) continue;
        // A default area sets the default URL and adds no hotspot.
        if (a.containsKey("default")) { map.defaultURL = a.get("default"); continue; }
        type = a.get("shape");
        // A missing href reads as empty; a missing shape or coords stays null, and addShape then
        // refuses the line.
        url = a.getOrDefault("href", "");
        name = a.get("name");
        coords = a.get("coords");
      }
      else { //server-side: "default URL" or "type URL coords"
        // At most three words, so polygon coords with spaces stay whole; "poly  200,20 260,20"
        // with its empty URL gives poly, an empty URL and "200,20 260,20".
        String[] w = line.split(" ", 3);
        // substring keeps spaces inside the URL; a lone default word falls to the length check and
        // is skipped, as is a two-word line such as a comment.
        if (w[0].equals("default") && w.length > 1) { map.defaultURL = line.substring("default ".length()); continue; }
        if (w.length < 3) continue;
        type = w[0];
        url = w[1];
        coords = w[2];
      }
      // The URL and name are set on map.tool.currentShape, the shape that addShape has just made.
      if (addShape(type, coords)) {
        map.tool.currentShape.setURL(url);
        if (name != null) { map.tool.currentShape.setName(name); }
        read++;
      }
    }
    map.tool.endEverything(); //Leaves no hotspot current
    // Counts every kind, so shapes kept from before this map was read also enable Delete all.
    mDeleteAllShapes.setEnabled(map.tool.nRect + map.tool.nCircle + map.tool.nPoly > 0);
    refreshDialogs();
    println("Read " + read + " hotspots from " + f.getName());
  }

  /**
   * Makes a hotspot through Tool from its coords, client-side or server-side; false when the kind
   * is unknown, the coords don't fit it, or the kind already holds 200.
   */
  boolean addShape(String type, String coords) {
    if (type == null || coords == null) return false;
    // Splits on each single space or comma, so "10,20,50,60" and "10,20 50,60" both give four
    // numbers; a doubled separator inside leaves an empty string, which fails to parse and rejects
    // the line.
    String[] s = coords.trim().split("[ ,]");
    int[] n = new int[s.length];
    try {
      for (int i=0; i<s.length; i++) { n[i] = Integer.parseInt(s[i]); }
    }
    catch (NumberFormatException e) { return false; }
    ImageMap.Tool t = map.tool;
    if (type.equals("rect") && n.length == 4 && t.nRect < 200) {
      t.createNewRect(n[0], n[1], n[2], n[3]);
    }
    else if (type.equals("circle") && (n.length == 3 || n.length == 4) && t.nCircle < 200) {
      // "cx,cy,r" or "cx,cy cx,cy+r"; Circle takes the corners of its bounding square
      int r = n.length == 3 ? n[2] : n[3] - n[1];
      t.createNewCircle(n[0] - r, n[1] - r, n[0] + r, n[1] + r);
    }
    else if (type.equals("poly") && n.length >= 2 && n.length % 2 == 0 && t.nPoly < 200) {
      Vector<Integer> xP = new Vector<Integer>(), yP = new Vector<Integer>();
      for (int i=0; i<n.length; i+=2) {
        xP.add(n[i]);
        yP.add(n[i+1]);
      }
      t.createNewPoly(xP, yP);
    }
    else { return false; }
    return true;
  }
}
