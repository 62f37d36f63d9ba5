/*
 * Package-private data holder with no methods; fields start as zero or null.
 */
package unnamed;

public final class SaveRecord
{
	byte    type;

	int     count;
	int     offset;
	int     limit;
	int     startX;
	int     startY;
	int     roundCount;

	byte    flag;
		
	String  label;
	String  description;
	
	int     score;
	int     level;
	int     lives;
	
	String  note;
}
