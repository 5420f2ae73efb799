/*
 * Holds one JDF parameter record: name, value type, unit bytes and a 16-byte value buffer.
 */
package bravarex;

//---------------------------------------------------------------------
public class JDF_Parameter
{
	public int class_structure;
	public byte[] units;
	public short unit_scaler;
	public byte[] unit_value;
	
	public int value_type;
	public String name; 
	
	public JDF_Parameter(){
		units = new byte[10];
		unit_value = new byte[16];
	}
}
