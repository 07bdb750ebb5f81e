/*
 * Exercises the element editor. Elements are added and removed, fields are edited on a selected
 * element, Clear empties the map, and pasted sequence text is cleaned. Editing goes through the
 * combo boxes and text fields that MapWindow finds in the applet, and each step runs on the event
 * thread. Results are read back from the element list, the fields, screen captures and images
 * drawn through print. The last test calls the cleaning methods on a bare MapApplet, with no
 * window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Jobs 5 to 8 and 12: the element editor, Clear, and cleaning a pasted sequence. */
public class EditTest {
    /**
     * One gene range and one cut site with a sequence, shared by the remove, edit and clear tests.
     */
    private static final String TWO = MapWindow.map("Two", "10000", "Linear",
            "gene", "Gene", "1000", "3000", "",
            "EcoRI", "Cut Site", "5000", "5000", "GAATTC");

    @After
    public void close() throws Exception {
        MapWindow.closeAll();
    }

    private static void enter(MapWindow window, String name, String type, String from, String to) throws Exception {
        // Name, type and both positions are set in one event-thread step, so Add sees them all
        // together.
        MapWindow.run(() -> {
            window.elements().setSelectedItem(name);
            window.elementType().setSelectedItem(type);
            window.start().setText(from);
            window.end().setText(to);
        });
        window.click("Add");
    }

    @Test
    public void addStoresRangeAndPointElementsAndRefusesBlankPositions() throws Exception {
        MapWindow window = MapWindow.open(MapWindow.map("Add", "10000", "Linear"));
        enter(window, "orf", "ORF", "3000", "6000");
        // A blank end is accepted for a cut site, which is a single position.
        enter(window, "site", "Cut Site", "8000", "");
        assertEquals(Arrays.asList("orf", "site"), window.elementNames());
        BufferedImage image = window.draw();
        assertTrue(MapWindow.count(image, MapApplet.orfColor) > 0);
        assertTrue(MapWindow.count(image, MapApplet.cutColor, 454, 290, 460, 320) > 0);

        try {
            // A blank start cannot be parsed. The NumberFormatException thrown by Add's listener
            // reaches the test through run.
            enter(window, "nowhere", "Gene", "", "");
            fail("an element with no position was added");
        } catch (NumberFormatException e) {
            // refused
        }
        // The refused Add leaves the list and the drawing as they were.
        assertEquals(Arrays.asList("orf", "site"), window.elementNames());
        assertTrue(MapWindow.count(window.draw(), MapApplet.orfColor) > 0);
    }

    @Test
    public void removeTakesTheElementOutOfTheListAndTheDrawing() throws Exception {
        MapWindow window = MapWindow.open(TWO);
        MapWindow.run(() -> window.elements().setSelectedItem("gene"));
        window.click("Remove");
        assertEquals(Arrays.asList("EcoRI"), window.elementNames());
        BufferedImage image = window.draw();
        assertEquals(0, MapWindow.count(image, MapApplet.geneColor));
        assertTrue(MapWindow.count(image, MapApplet.cutColor) > 0);
    }

    private static int[] pixels(BufferedImage image) {
        // Reads every pixel as an int, row after row with a stride of the image width, so two
        // captures of the same size compare element by element.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    @Test
    public void editsInTheFieldsAreWrittenIntoTheSelectedElement() throws Exception {
        MapWindow window = MapWindow.open(TWO);
        MapWindow.run(() -> window.elements().setSelectedIndex(1));
        assertEquals("Cut Site", window.elementType().getSelectedItem());
        assertEquals("5000", window.start().getText());
        assertEquals("GAATTC", window.sequence.getText());
        // onScreen waits for the event queue to go idle and 300 ms more, so the capture shows the
        // cut site's sequence as painted.
        BufferedImage shown = MapWindow.onScreen(window.sequence);

        MapWindow.run(() -> window.elements().setSelectedIndex(0));
        assertFalse("the sequence box still shows the other element's sequence",
                Arrays.equals(pixels(shown), pixels(MapWindow.onScreen(window.sequence))));
        MapWindow.run(() -> window.elementType().setSelectedItem("ORF"));
        window.type(window.start(), "2000");
        window.type(window.end(), "4000");
        // type fires the key release after setting the text, so each edit is written into element
        // 0.
        window.type(window.sequence, "ATG");
        // Switching away and back makes the fields reload from the stored element, not from what
        // was typed.
        MapWindow.run(() -> window.elements().setSelectedIndex(1));
        MapWindow.run(() -> window.elements().setSelectedIndex(0));
        assertEquals("ORF", window.elementType().getSelectedItem());
        assertEquals("2000", window.start().getText());
        assertEquals("4000", window.end().getText());
        assertEquals("ATG", window.sequence.getText());
        BufferedImage image = window.draw();
        assertTrue(MapWindow.count(image, MapApplet.orfColor) > 0);
        // The gene was turned into an ORF, so no gene colour remains.
        assertEquals(0, MapWindow.count(image, MapApplet.geneColor));
    }

    @Test
    public void clearGivesAnEmptyNewMapOf10000Bp() throws Exception {
        MapWindow window = MapWindow.open(TWO);
        window.click("Clear");
        // Clear selects a map named New Map with length 10000.0 and no elements.
        assertEquals("New Map", window.mapName().getSelectedItem());
        assertEquals("10000.0", window.length().getText());
        assertEquals(0, window.elements().getItemCount());
        BufferedImage image = window.draw();
        assertEquals(0, MapWindow.count(image, MapApplet.cutColor));
        assertEquals(0, MapWindow.count(image, MapApplet.geneColor));
    }

    @Test
    public void aPastedSequenceIsCleaned() throws Exception {
        MapApplet applet = new MapApplet();
        // The expected result shows the prompt line, spaces, digits and line breaks dropped and
        // lower case raised: "gaa ttc" and "aag" give GAATTCAAG.
        assertEquals("GAATTCAAG", applet.getInput("Paste (Ctrl-v/Apple-v) sequence:\n  gaa ttc 12\naag\n"));
        // Every N is removed, so "NGANNTCN" gives GATC.
        assertEquals("GATC", applet.removeALetter("NGANNTCN", "N"));
    }
}
