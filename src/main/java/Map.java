import java.util.Vector;

public class Map
{
	/** Map name */
	private String mapName;
	
	/** Map length */
	private String mapLength;
	
	/** Map type */
	private String mapType;
	
	/** Map elements */
	private Vector elements;

	// Constructor 1
	public Map()
	{
	    this.mapName="";
	    this.mapLength="";
	    this.mapType="";
	    this.elements= new Vector(10);
	}
	// Constructor 2 : with map name 
	public Map(String n)
	{
        	this.mapName=n;
        	this.mapLength="";
        	this.mapType="";
        	this.elements= new Vector(10);
	}
	// Constructor 3 : need all the four parameters - name, length, type, elements
	public Map(String n,String l,String t,Vector e)
	{
        	this.mapName=n;
        	this.mapLength=l;
        	this.mapType=t;
        	// The map shares the caller's Vector, so later adds show up there.
        	this.elements=e;
	}

	// GET method
	public String get_mname(){
		return this.mapName;
	}
	public String get_mlength(){
		return this.mapLength;
	}
	public String get_mtype(){
		return this.mapType;
	}

	/**
	 * Returns the internal Vector itself; changes made through it alter this map.
	 */
	public Vector get_elements(){
		return this.elements;
	}

	// SET method
	public void update_mname(String n){
		this.mapName = n;
	}
	public void update_mlength(String l){
		this.mapLength = l;
	}
	public void update_mtype(String t){
		this.mapType = t;
	}

	// ADD Element
	public void add_element(Element e)	
	{
	  this.elements.add(e);
	}

	// Text form of the map: header lines followed by the elements
	public String toString()
	{
        	// Each element contributes its own tab-separated line ending in a newline, and a blank
        	// line closes the map.
        	String MAP = "";
        	MAP += "vp2VName"+"\t" + mapName + "\n";
        	MAP += "vp2VLength"+"\t" + mapLength + "\n";
        	MAP += "vp2VType"+"\t" + mapType + "\n";
        	for(int i = 0; i < elements.size(); i++)
		{
                	// Elements are appended via their toString.
                	MAP+=this.elements.get(i);
        	}
        	MAP+="\n";
        	return MAP;
	}
}
