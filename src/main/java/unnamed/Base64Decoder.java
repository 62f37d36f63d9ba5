package unnamed;

/**
 * Decodes a custom base64 variant whose payload is unscrambled by a rolling XOR; results are held
 * in static fields, so calls are not independent.
 */
public final class Base64Decoder
{	
public static byte[]	buffer	= new byte[50];

public static String text               = null;

private static byte[] decodedBytes      = null;

private static int decodedLength        = 0;

/**
 *	decode a base64 style encoded string into {@link #text}. <br>
 * 
 *	@param   base64EncodedString the encoded string
 *	@return  boolean - success or not.
 */
public static boolean decode(String base64EncodedString)
{        
	return decode(base64EncodedString, 0);
}
/**
 * @param base64EncodedString
 * @param transformBehavior not used.
 * @return boolean - success or not.
 */

public static boolean decode(String base64EncodedString, int transformBehavior)
{	
	text				= "";
	
	char[] base64Chars	= base64EncodedString.toCharArray();
	
	/*
	  * not enter the base64 decoding routine if more than 2 padding
	  * characters are found in a row at the end of the string.
	*/	
	
	//	find the index of the last character lefts non-'=' padding character.
	int iLastNotOfFlagCharacter = base64Chars.length - 1;
	
	//	how many padding characters included at the end of string.
	int nBase64FlagsCharactered = 0;
	
	// Stops at index 0, so an all-'=' string keeps its first character and counts one fewer
	// padding character.
	for (; iLastNotOfFlagCharacter > 0 && base64Chars[iLastNotOfFlagCharacter] == '='; iLastNotOfFlagCharacter--)		
	{
		nBase64FlagsCharactered++;
	}

	//	maximum 2 padding characters are permitted .
	if (nBase64FlagsCharactered > 2)
	{
		return false;	
	}

	int i=0;
	
	for (; i <= iLastNotOfFlagCharacter; i++)
	{
	}		
	
	//	pre decoding
	if(i < iLastNotOfFlagCharacter)
		return false;

	/*
	 * base64 decoding routine
	 */
	{	
		// Rounds the length down to a multiple of 4, e.g. 10 chars gives 8; trailing characters
		// past that are ignored.
		final int EXTRACT_THRESHOLD_FOR_4_CHARACTERS_TO_3 = base64Chars.length & 0xFFFC;
		
		// Throws if the string has fewer than 4 characters, since the index would be negative.
		final int nEqualFlags = (base64Chars[EXTRACT_THRESHOLD_FOR_4_CHARACTERS_TO_3 - 2] == '=')            ?    2  :
									(base64Chars[EXTRACT_THRESHOLD_FOR_4_CHARACTERS_TO_3 - 1] == '=')            ?    1  :
									                                                                                  0
		;

		// Example: 8 chars gives 8/4*3+1 = 7 slots.
		final int nMaxDecodedStringLength = EXTRACT_THRESHOLD_FOR_4_CHARACTERS_TO_3 / 4 * 3 + 1;
		
		final int nRealDecodedStringLength = nMaxDecodedStringLength - nEqualFlags;

		final byte[] bytes = new byte[nMaxDecodedStringLength + 1];
		
		//	pre padding
		for(i = 0; i <= nEqualFlags; i++)
			bytes[nMaxDecodedStringLength - i] = 0;
		
		decodedBytes  = bytes;
		// With no padding and 8 chars, 7-0-1 = 6 bytes count as decoded.
		decodedLength = nRealDecodedStringLength - 1;
		
		// Each group of 4 characters fills 3 bytes, low byte first.
		base64Decode(base64Chars, bytes, EXTRACT_THRESHOLD_FOR_4_CHARACTERS_TO_3 );
	}
	
	//	undo the rolling XOR keyed by the first byte
	for (int si=1, lastbyte = (decodedBytes[0] & 0xFF); si < decodedLength; si++)
	{
		decodedBytes[si] = (byte)((decodedBytes[si] & 0xFF) ^ lastbyte);
		
		// Rotates the key byte right by one within 8 bits, e.g. 0x03 becomes 0x81.
		lastbyte = ((lastbyte >>> 1) | (lastbyte << 7)  ) & 0xFF;  
		
		// The key also absorbs the freshly decoded plain byte, so each byte depends on all before
		// it.
		lastbyte = (lastbyte ^ (decodedBytes[si] & 0xFF)) & 0xFF;
	}
	
	// First byte is a signed length; values above 127 read as negative and skip the first loop.
	final int bufferlen	= decodedBytes[0];
	
	StringBuffer abuffer = new StringBuffer();
	StringBuffer pbuffer = new StringBuffer();
	
	for (int tindex = 0; tindex < bufferlen; tindex++ )
	{
		abuffer.append((char)decodedBytes[tindex + 1]);
	}

	//	the rest are little-endian 16 bit characters
	for (int tindex = bufferlen + 1; tindex < decodedLength; tindex+=2)
 {
		// Reads a low byte then a high byte per character; an odd tail byte may read one slot past
		// decodedLength.
		pbuffer.append((char)((((decodedBytes[tindex + 1] << 8 )& 0xFF00) | (decodedBytes[tindex] & 0xFF))));
	}
	
	text	= pbuffer.toString();

	return true;
}

/**
 * Clears the shared static text, affecting all users.
 */
public Base64Decoder() {
	text				= null;
}

private static void base64Decode(char[] base64Chars, byte[] byteArray, int totalBytes) 
{
	for (int i=0, offset = 0; i < totalBytes; i += 4) 
	{
		int decodedBytes = 0;
		
		for (int j = i + 3; j >= i; j--) 
		{
			// encoded with [ A - Z , a - z , 0 - 9 , + , / , = ) 
			
			byte decodedByte = 0x00;
			
			// Digits map to 0-9 and letters follow, which differs from the standard base64
			// alphabet order.
			if(base64Chars[j] >= '/' && base64Chars[j] <= '/')  
			{
				decodedByte = (byte) 63;
			}
			else if(base64Chars[j] >= '+' && base64Chars[j] <= '+')  
			{
				decodedByte = (byte) 62;
			}
			else if (base64Chars[j] >= '0' && base64Chars[j] <= '9')  
			{
				decodedByte = (byte) (base64Chars[j] - '0');  		// 0 - 9
			}
			else if (base64Chars[j] >= 'A' && base64Chars[j] <= 'Z')  
			{
				decodedByte = (byte) (base64Chars[j] - 'A' + 10);		// 10 - 35
			}
			else if (base64Chars[j] >= 'a' && base64Chars[j] <= 'z')
			{
				decodedByte = (byte) (base64Chars[j] - 'a' + 36);  	// 36 - 61
			}
			
			//	convert signed to unsigned.
			decodedBytes = (decodedBytes << 6) | (decodedByte & 0xFF);
		}
		// The last character of each group lands in the high bits, so byte order is reversed from
		// standard base64.
		byteArray[offset] = (byte) decodedBytes;
		byteArray[offset + 1] = (byte) (decodedBytes >>> 8);
		byteArray[offset + 2] = (byte) (decodedBytes >>> 16);
		offset += 3;
	}
}

}
