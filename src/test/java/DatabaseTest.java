/*
 * Drives the program window through MapWindow to save, delete and reload maps, then checks both
 * the database file text and what the restarted window shows. Each test starts from a freshly
 * written database, and the After method disposes every frame, so later lookups by title find only
 * the current window. Confirmation questions are answered Yes through the frame that holds a Yes
 * button. A refusal is recognised by a showing frame titled Error, which is disposed once found.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Jobs 9 and 10: the map database written by Save Map and Delete Map, and read back. */
public class DatabaseTest {
    @After
    public void close() throws Exception {
        // Disposing every frame, dialogs included, keeps MapWindow.find and frame lookups in the
        // next test from matching a window left over from this one.
        MapWindow.closeAll();
    }

    private static String database() throws Exception {
        // Decodes as UTF-8, the encoding MapWindow.database writes with, so the snapshot string
        // compares equal when the file is unchanged.
        return new String(Files.readAllBytes(MapWindow.DB), "UTF-8");
    }

    private static void assertRefused() throws Exception {
        // Passing null as the button text means only the title can match.
        Frame error = MapWindow.frame("Error", null);
        assertNotNull("no error window", error);
        MapWindow.run(() -> error.dispose());
    }

    @Test
    public void saveReplacesTheLoadedMapAddsANewNameAndRefusesNewMap() throws Exception {
        MapWindow window = MapWindow.open(null);
        MapWindow.run(() -> window.mapName().setSelectedItem("Example Fragment"));
        MapWindow.run(() -> window.elements().setSelectedItem("KpnI"));
        window.click("Remove");
        MapWindow.run(() -> window.elements().setSelectedItem("SacI"));
        // The reload below expects GAGCTCAA, so the line break typed here must not reach the saved
        // sequence.
        window.type(window.sequence, "GAG\nCTCAA");
        window.click("Save Map");
        MapWindow.answerYes();
        // Saving again with a name not yet in the list adds a fourth map instead of replacing one.
        MapWindow.run(() -> window.mapName().setSelectedItem("Copy"));
        window.click("Save Map");
        MapWindow.answerYes();
        String saved = database();
        // Splitting on the marker gives one more piece than there are markers, so five pieces
        // means four records.
        assertEquals(4, saved.split("vp2VName\t").length - 1);
        assertFalse(saved.contains("KpnI"));

        window.click("Clear");
        window.click("Save Map");
        assertRefused();
        // The refused save must leave the file exactly equal to the snapshot taken before Clear.
        assertEquals(saved, database());

        MapWindow.closeAll();
        // launch reads the database as left on disk, without rewriting it, so this checks what was
        // saved.
        MapWindow again = MapWindow.launch();
        assertEquals(4, again.mapName().getItemCount());
        MapWindow.run(() -> again.mapName().setSelectedItem("Copy"));
        assertEquals("Circular", again.mapType().getSelectedItem());
        assertEquals("5000.0", again.length().getText());
        assertEquals(9, again.elements().getItemCount());
        assertEquals("GAATTC", again.sequence.getText());
        MapWindow.run(() -> again.mapName().setSelectedItem("Example Fragment"));
        // The removed KpnI and the edited SacI sequence both survive the restart.
        assertEquals(Arrays.asList("SacI", "open frame"), again.elementNames());
        assertEquals("GAGCTCAA", again.sequence.getText());
    }

    @Test
    public void deleteRemovesTheMapAndRefusesTheLastTwo() throws Exception {
        MapWindow window = MapWindow.open(null);
        window.click("Delete Map");
        MapWindow.answerYes();
        assertFalse(database().contains("Example Plasmid"));
        // Deleting one of the three tracked maps leaves two record markers.
        assertEquals(2, database().split("vp2VName\t").length - 1);
        // After the delete the window moves to the next map and fills its length and elements.
        assertEquals("Example Gene", window.mapName().getSelectedItem());
        assertEquals(2, window.mapName().getItemCount());
        assertEquals("8000.0", window.length().getText());
        assertEquals("gene", window.elements().getItemAt(0));

        window.click("Delete Map");
        // With two maps left the delete is refused, and neither the list nor the file loses a map.
        assertRefused();
        assertEquals(2, window.mapName().getItemCount());
        assertTrue(database().contains("Example Gene"));
    }

    @Test
    public void deleteSavesWhenTheNextMapHasNoElements() throws Exception {
        // Each element takes five strings: name, type, start, end and sequence. Sites has one cut
        // site, while Empty and Last have none.
        MapWindow window = MapWindow.open(MapWindow.map("Sites", "3000", "Linear", "KpnI", "Cut Site", "420", "420", "GGTACC")
                + MapWindow.map("Empty", "2000", "Linear") + MapWindow.map("Last", "1000", "Circular"));
        window.click("Delete Map");
        MapWindow.answerYes();
        assertFalse(database().contains("Sites"));
        assertEquals("Empty", window.mapName().getSelectedItem());
        // Empty has no elements, so the element list shown after the delete must be empty.
        assertEquals(0, window.elements().getItemCount());
    }
}
