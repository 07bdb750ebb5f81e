public class Element 
{
	/** Name of the element */
	private String e_name;
	
	/** Type of the element */
	private String e_type;

	/** Starting position of the element */
	private String e_start;
	
	/** Ending postion of the element */
	private String e_end;
	
	/** Sequence of the element */
	private String e_seq;
	
	public Element()
	{}
	
	/**
	 * Expects at least five fields ordered name, type, start, end, sequence; a shorter array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public Element(String [] ln)
	{
          this.e_type  = ln[1];
          this.e_name  = ln[0];
          this.e_start = ln[2];
	  this.e_end   = ln[3];
	  this.e_seq   = ln[4];
	}

	public Element(String ename, String etype, String st, String e, String seq)
	{
		this.e_type = etype;
		this.e_name = ename;
		this.e_start = st;
		this.e_end = e;
		this.e_seq = seq;
	}

	public String get_name()
	{ 	return this.e_name;
	}

	public String get_type()
	{
		return this.e_type;
	}

	public String get_start()
	{ 	return this.e_start;
	}

	public String get_end()
	{
		return this.e_end;
	}

	public String get_seq()
	{
		return this.e_seq;
	}

	/**
	 * Fixed at 5 to match the indices accepted by get.
	 */
	public int size()
	{ 	return 5;
	}

	/**
	 * Index 0 to 3 selects name, type, start, end; any other value, including negatives, returns
	 * the sequence.
	 */
	public String get(int i)
	{
		if(i == 0)
			return this.e_name;
		else if(i == 1)
			// type
			return this.e_type;
		else if(i == 2)
			return this.e_start;
		else if(i == 3)
			// end
			return this.e_end;
		else
			// sequence
			return this.e_seq;
	}

	/**
	 * Tab-separated in the same order as the array constructor reads, ending with a newline; line
	 * breaks in a pasted sequence are dropped so the element stays on one line.
	 */
	public String toString()
	{
		return (e_name + "\t" + e_type + "\t" + e_start + "\t" + e_end + "\t" 
+ e_seq.replaceAll("[\r\n]", "")+"\n");
	}

}
