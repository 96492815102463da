/*
 * Shows a small preview of the file selected in a file chooser. The constructor registers the
 * component as a listener on the chooser. A change of selected file stores that file and, if the
 * component is on screen, loads a thumbnail and repaints. Painting loads the thumbnail first when
 * none is held, then centres it.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * A simple image previewer for JFileChooser.
 */
public class FilePreviewer extends JComponent implements PropertyChangeListener {
    ImageIcon thumbnail = null;
    File file = null;

    public FilePreviewer(JFileChooser fc) {
        setPreferredSize(new Dimension(100, 50));
        fc.addPropertyChangeListener(this);
    }

    public void loadImage() {
        if (file != null) {
            ImageIcon tmpIcon = new ImageIcon(file.getPath());
            // Images wider than 90 pixels are scaled to width 90, and the height of -1 keeps the
            // aspect ratio, so a 180x120 image becomes 90x60.
            if (tmpIcon.getIconWidth() > 90) {
                thumbnail = new ImageIcon(tmpIcon.getImage().getScaledInstance(90, -1,
                                                              Image.SCALE_DEFAULT));
            } else {
                thumbnail = tmpIcon;
            }
        } else {
            thumbnail = null;
        }
    }

    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();
            if(prop == JFileChooser.SELECTED_FILE_CHANGED_PROPERTY) {
            file = (File) e.getNewValue();
            if (isShowing()) {
                loadImage();
                repaint();
            }
        }
    }

    public void paint(Graphics g) {
        // With no file chosen, the thumbnail stays null and nothing is drawn.
        if(thumbnail == null) {
            loadImage();
        }
        if(thumbnail != null) {
            int x = getWidth()/2 - thumbnail.getIconWidth()/2;
            int y = getHeight()/2 - thumbnail.getIconHeight()/2;

            // Oversized thumbnails are pinned to the top edge and kept 5 pixels from the left edge
            // rather than given negative offsets.
            if(y < 0) {
                y = 0;
            }

            if(x < 5) {
                x = 5;
            }
            thumbnail.paintIcon(this, g, x, y);
        }
    }
}
