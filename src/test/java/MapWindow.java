import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Test helper: the program's window as a user finds it. Tests run in target/work (see pom.xml), so the
 * database they read and write here is a copy, never the tracked lib/res/mapdb.txt.
 */
public class MapWindow {
    /**
     * Relative, so it resolves against the working directory, target/work, in a test run.
     */
    static final Path DB = Paths.get("lib", "res", "mapdb.txt");

    final Frame frame;
    final MapApplet applet;
    final List<JComboBox> combos = new ArrayList<JComboBox>();
    final List<JTextField> fields = new ArrayList<JTextField>();
    TextArea sequence;

    MapWindow(Frame frame) {
        this.frame = frame;
        this.applet = (MapApplet)frame.getComponent(0);
        this.collect(this.applet);
    }

    /** Writes the database the program will read: the tracked one when no text is given. */
    static void database(String text) throws Exception {
        Files.createDirectories(DB.getParent());
        if (text == null) {
            // The basedir property must be set by the build, or this path cannot be made.
            Files.copy(Paths.get(System.getProperty("basedir"), "lib", "res", "mapdb.txt"), DB, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.write(DB, text.getBytes("UTF-8"));
        }
    }

    /** One map in the database format, written by Map.toString; elements are given five fields each. */
    static String map(String name, String length, String type, String... fields) {
        Vector elements = new Vector();
        // Fields must come in whole groups of five, or the last group runs past the array.
        for (int i = 0; i < fields.length; i += 5) {
            elements.add(new Element(fields[i], fields[i + 1], fields[i + 2], fields[i + 3], fields[i + 4]));
        }
        return new Map(name, length, type, elements).toString();
    }

    /** Starts the program the way a user does, through MapApplet.main. */
    static MapWindow open(String database) throws Exception {
        database(database);
        return launch();
    }

    /** Starts the program on the database as it stands. */
    static MapWindow launch() throws Exception {
        // main runs on the event thread and invokeAndWait returns after it, so the frame is
        // already showing when find looks.
        run(() -> MapApplet.main(new String[] {"MapApplet"}));
        return find();
    }

    static MapWindow find() {
        Frame found = frame("Res Map 1.2", null);
        return found == null ? null : new MapWindow(found);
    }

    /** The showing frame with this title, or holding a button with this text. */
    static Frame frame(String title, String button) {
        for (Frame f : Frame.getFrames()) {
            // With a null title only the button can match, since getTitle never equals null.
            if (f.isShowing() && (f.getTitle().equals(title) || (button != null && button(f, button) != null))) {
                return f;
            }
        }
        return null;
    }

    static JButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JButton && text.equals(((JButton)k).getText())) {
                return (JButton)k;
            }
            // The first match in component order, searched depth first, wins.
            if (k instanceof Container && button((Container)k, text) != null) {
                return button((Container)k, text);
            }
        }
        return null;
    }

    static void closeAll() throws Exception {
        run(() -> {
            for (Frame f : Frame.getFrames()) {
                f.dispose();
            }
        });
    }

    /** Runs on the event thread, as a user's action does; a listener's exception is thrown here. */
    static void run(Runnable action) throws Exception {
        try {
            EventQueue.invokeAndWait(action);
        } catch (InvocationTargetException e) {
            // Unwrapped so a test can catch the listener's own exception, such as
            // NumberFormatException.
            throw (Exception)e.getCause();
        }
    }

    /**
     * Depth-first component order fixes the indices the accessors below use. A combo box is never
     * descended into, so its editor's text field is not counted among the fields.
     */
    private void collect(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JComboBox) {
                this.combos.add((JComboBox)k);
            } else if (k instanceof JTextField) {
                this.fields.add((JTextField)k);
            } else if (k instanceof TextArea) {
                this.sequence = (TextArea)k;
            } else if (k instanceof Container) {
                this.collect((Container)k);
            }
        }
    }

    JComboBox mapName() { return this.combos.get(0); }
    JComboBox mapType() { return this.combos.get(1); }
    JComboBox elements() { return this.combos.get(2); }
    JComboBox elementType() { return this.combos.get(3); }
    JTextField length() { return this.fields.get(0); }
    JTextField start() { return this.fields.get(1); }
    JTextField end() { return this.fields.get(2); }

    void click(String text) throws Exception {
        JButton b = button(this.frame, text);
        run(() -> b.doClick());
    }

    /** Types into a field as a user does: the text, then the key release the program listens for. */
    void type(Component field, String text) throws Exception {
        run(() -> {
            if (field instanceof TextArea) {
                ((TextArea)field).setText(text);
            } else {
                ((JTextField)field).setText(text);
            }
            // Dispatched at once on the event thread; only the release matters, so the key code
            // and char are arbitrary.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
        });
    }

    /** Answers the save question with Yes. */
    static void answerYes() throws Exception {
        // Only Frames are searched, so the question must be a Frame holding a Yes button.
        Frame question = frame(null, "Yes");
        run(() -> button(question, "Yes").doClick());
    }

    List<String> elementNames() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < this.elements().getItemCount(); i++) {
            names.add(String.valueOf(this.elements().getItemAt(i)));
        }
        return names;
    }

    /** The map as drawn, through print's page 0, which paints the canvas. */
    BufferedImage draw() throws Exception {
        // 600 by 600, the size all pixel boxes in the tests assume.
        BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        run(() -> this.applet.print(image.createGraphics(), new PageFormat(), 0));
        return image;
    }

    /** What the screen shows of a component, once the events before have been handled and drawn. */
    static BufferedImage onScreen(Component c) throws Exception {
        Robot robot = new Robot();
        // Waits for pending events and repaints; Robot refuses to wait for idle on the event
        // thread, so call this from the test thread.
        robot.waitForIdle();
        robot.delay(300);
        return robot.createScreenCapture(new Rectangle(c.getLocationOnScreen(), c.getSize()));
    }

    static int count(BufferedImage image, Color color, int x0, int y0, int x1, int y1) {
        int n = 0;
        // The box excludes x1 and y1, and a pixel counts only on an exact RGB match.
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                if (image.getRGB(x, y) == color.getRGB()) {
                    n++;
                }
            }
        }
        return n;
    }

    static int count(BufferedImage image, Color color) {
        return count(image, color, 0, 0, image.getWidth(), image.getHeight());
    }
}
