package unnamed;

/**
 * Plain field holder with no checks; payload starts null.
 */
final class Packet
{  
	public byte   checksum;
	public byte   size;
	public byte[] payload = null;

	public byte   channel;
	public byte flags;

	public byte kind;

	public byte priority;

	public Packet()
	{	
	}
}
