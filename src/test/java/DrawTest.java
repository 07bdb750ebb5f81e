/*
 * Checks how maps are drawn. MapWindow.draw paints the map through print's page 0 into a 600 by
 * 600 RGB image, and MapWindow.count tallies pixels of exactly one element colour, either over the
 * whole image or inside the half-open rectangle from (x0, y0) to (x1, y1). The rectangle checks
 * tie an element to a place on the canvas, so they depend on the drawing layout. redraw switches
 * the map type and then presses Repaint, so the next draw reflects the new type.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Jobs 3, 4 and 11, and the rules cut-site labels are placed by. */
public class DrawTest {
    @After
    public void close() throws Exception {
        MapWindow.closeAll();
    }

    private static void redraw(MapWindow window, String type) throws Exception {
        // Choosing the type alone is followed by Repaint before the image is taken.
        MapWindow.run(() -> window.mapType().setSelectedItem(type));
        window.click("Repaint");
    }

    @Test
    public void choosingAMapFillsTheFieldsAndDrawsIt() throws Exception {
        MapWindow window = MapWindow.open(null);
        MapWindow.run(() -> window.mapName().setSelectedItem("Example Gene"));
        // Choosing a map name fills the type, length and element fields, and selects the first
        // element with its type and range.
        assertEquals("Linear", window.mapType().getSelectedItem());
        assertEquals("8000.0", window.length().getText());
        assertEquals(14, window.elements().getItemCount());
        assertEquals("gene", window.elements().getSelectedItem());
        assertEquals("Gene", window.elementType().getSelectedItem());
        assertEquals("600", window.start().getText());
        assertEquals("6400", window.end().getText());
        BufferedImage image = window.draw();
        assertTrue(MapWindow.count(image, MapApplet.geneColor) > 0);
        assertTrue(MapWindow.count(image, MapApplet.exonColor) > 0);
    }

    @Test
    public void choosingAMapWithNoElementsEmptiesTheElementList() throws Exception {
        MapWindow window = MapWindow.open(MapWindow.map("Sites", "3000", "Linear", "KpnI", "Cut Site", "420", "420", "GGTACC")
                + MapWindow.map("Empty", "2000", "Linear"));
        MapWindow.run(() -> window.mapName().setSelectedItem("Empty"));
        assertEquals(0, window.elements().getItemCount());
        // No assertion follows: the test fails only if this selection, with an empty element list,
        // makes a listener throw, which run rethrows here.
        MapWindow.run(() -> window.elementType().setSelectedItem("Gene"));
    }

    @Test
    public void everyElementKindIsDrawnLinearAndCircular() throws Exception {
        // One element of each of six kinds, each with its own colour. The cut site is a point,
        // with start equal to end.
        MapWindow window = MapWindow.open(MapWindow.map("Kinds", "10000", "Linear",
                "EcoRI", "Cut Site", "2000", "2000", "GAATTC",
                "orf", "ORF", "3000", "4500", "",
                "pro", "Promoter", "500", "900", "",
                "pri", "Primer", "6000", "6200", "",
                "int", "Intron", "7000", "8000", "",
                "gene", "Gene", "8200", "9500", ""));
        BufferedImage linear = window.draw();
        assertTrue(MapWindow.count(linear, MapApplet.cutColor) > 0);
        assertTrue(MapWindow.count(linear, MapApplet.orfColor) > 0);
        // The promoter colour must appear in two separate rectangles.
        assertTrue(MapWindow.count(linear, MapApplet.promoterColor, 40, 290, 100, 325) > 0);
        assertTrue(MapWindow.count(linear, MapApplet.promoterColor, 355, 265, 380, 285) > 0);
        // The intron is checked only inside its own band, not anywhere on the image.
        assertTrue(MapWindow.count(linear, MapApplet.intronColor, 410, 325, 450, 345) > 0);
        assertTrue(MapWindow.count(linear, MapApplet.geneColor) > 0);

        // The same elements are redrawn on a circular map, where the cut, ORF, promoter and gene
        // checks count the whole image.
        redraw(window, "Circular");
        BufferedImage circular = window.draw();
        assertTrue(MapWindow.count(circular, MapApplet.cutColor) > 0);
        assertTrue(MapWindow.count(circular, MapApplet.orfColor) > 0);
        assertTrue(MapWindow.count(circular, MapApplet.promoterColor) > 0);
        assertTrue(MapWindow.count(circular, MapApplet.intronColor, 95, 300, 120, 340) > 0);
        assertTrue(MapWindow.count(circular, MapApplet.geneColor) > 0);
    }

    @Test
    public void cutSitesAtTheRightEndAreDrawnWithTheirLabels() throws Exception {
        // A 4361 bp map with cut sites two bases from the end and at the very last base.
        MapWindow window = MapWindow.open(MapWindow.map("End", "4361", "Linear",
                "EcoRI", "Cut Site", "4359", "4359", "GAATTC",
                "last", "Cut Site", "4361", "4361", ""));
        // More than 20 cut-colour pixels near the right edge show that both ticks and labels are
        // drawn.
        assertTrue(MapWindow.count(window.draw(), MapApplet.cutColor, 540, 200, 600, 320) > 20);
        redraw(window, "Circular");
        // On the circular map the same sites fall in a band near the top.
        assertTrue(MapWindow.count(window.draw(), MapApplet.cutColor, 150, 40, 300, 125) > 20);
    }

    @Test
    public void cutSiteLabelsTakeFreeRowsAfterTheRanges() throws Exception {
        MapWindow window = MapWindow.open(MapWindow.map("Rows", "10000", "Linear",
                "A", "Cut Site", "5000", "5000", "",
                "P", "Primer", "4000", "6000", "",
                "B", "Cut Site", "2000", "2000", "",
                "C", "Cut Site", "2000", "2000", ""));
        BufferedImage image = window.draw();
        // A is drawn after the primer, whose rows it must clear: its tick reaches layer 8, 96 px up.
        assertTrue(MapWindow.count(image, MapApplet.cutColor, 299, 226, 302, 236) > 0);
        // C finds B's row taken and goes one row higher.
        assertTrue(MapWindow.count(image, MapApplet.cutColor, 140, 270, 175, 282) > 0);
        // Drawing order never reorders the elements themselves.
        assertEquals(Arrays.asList("A", "P", "B", "C"), window.elementNames());
        // Selecting index 1 shows P's type, so each list index still matches the element stored at
        // that position.
        MapWindow.run(() -> window.elements().setSelectedIndex(1));
        assertEquals("Primer", window.elementType().getSelectedItem());
    }

    @Test
    public void printDrawsPageZeroAndHasNoPageOne() throws Exception {
        MapWindow window = MapWindow.open(null);
        BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        int[] pages = new int[2];
        MapWindow.run(() -> {
            // Page 0 must paint and report a page. Page 1 must report none.
            pages[0] = window.applet.print(image.createGraphics(), new PageFormat(), 0);
            pages[1] = window.applet.print(image.createGraphics(), new PageFormat(), 1);
        });
        assertEquals(Printable.PAGE_EXISTS, pages[0]);
        assertEquals(Printable.NO_SUCH_PAGE, pages[1]);
        // More than 100000 of the 360000 pixels stay white around the drawn map.
        assertTrue(MapWindow.count(image, Color.white) > 100000);
        assertTrue(MapWindow.count(image, MapApplet.cutColor) > 0);
    }
}
