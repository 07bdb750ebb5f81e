/*
 * Starts the program in two ways, through MapApplet.main and through PlugInMap.execute, and checks
 * that both show the same frame built from the tracked database.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Jobs 1 and 2: the program started by main, and by its host as a plug-in. */
public class StartTest {
    @After
    public void close() throws Exception {
        MapWindow.closeAll();
    }

    private void assertOpened(MapWindow window) throws Exception {
        // find returns null when no showing frame has this title, which fails here with a message.
        assertNotNull("no frame titled Res Map 1.2", window);
        // The tracked database holds three maps in this order, and the first is selected and
        // drawn.
        assertEquals(3, window.mapName().getItemCount());
        assertEquals(Arrays.asList("Example Plasmid", "Example Gene", "Example Fragment"),
                Arrays.asList(window.mapName().getItemAt(0), window.mapName().getItemAt(1), window.mapName().getItemAt(2)));
        assertEquals("Example Plasmid", window.mapName().getSelectedItem());
        assertEquals("Circular", window.mapType().getSelectedItem());
        assertEquals("5000.0", window.length().getText());
        assertTrue(MapWindow.count(window.draw(), MapApplet.cutColor) > 0);
    }

    @Test
    public void mainOpensTheFrameWithTheDatabaseMaps() throws Exception {
        assertOpened(MapWindow.open(null));
    }

    @Test
    public void theHostsExecuteOpensTheSameFrame() throws Exception {
        // execute does not go through MapWindow.open, so the tracked database is copied in first.
        MapWindow.database(null);
        MapWindow.run(() -> new PlugInMap().execute());
        assertOpened(MapWindow.find());
    }
}
