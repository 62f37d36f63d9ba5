package unnamed;

/**
 * Plain field holder with no checks; data starts null.
 */
final class Packet
{  
	public byte   idx;
	public byte   size;
	public byte[] data = null;

	public byte   flag;
	public byte check;

	public byte code;

	public byte value;

	public Packet()
	{	
	}
}
