/**
 * Executes as a plug-in by calling MapApplet.getMapApplet, then MapApplet.main.
 */
public class PlugInMap implements PlugInI
{
   public void execute()
   {
	MapApplet.getMapApplet();
	MapApplet.main(new String[] {"MapApplet"});
   }
}
