// Stand-in for the host application that loads a plug-in: it loads the class named by its first
// argument, casts it to PlugInI and calls execute(), and does nothing more.
public class PlugInHost
{
   public static void main(String[] args) throws Exception
   {
	PlugInI plugIn = (PlugInI)Class.forName(args[0]).getDeclaredConstructor().newInstance();
	plugIn.execute();
   }
}
