public class PlugInMap implements PlugInI
{
   public void execute()
   {
	// Called before main, which receives only the class name as an argument.
	MapApplet.getMapApplet();
	String[] str = new String[1];
	str[0] = "MapApplet";
	MapApplet.main(str);
   }
}
