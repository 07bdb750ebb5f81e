// Stand-in for the plug-in interface of the host application that loads PlugInMap, which cannot
// be had here: only the member PlugInMap implements.
public interface PlugInI
{
   public void execute();
}
