/*
 * Constant lookup arrays reached by name through this interface. The fields are implicitly public,
 * static and final, but the array elements themselves can still be changed.
 */
package unnamed;

public interface  LookupTables
{
	public static final short  keyMap []    = {0, 1, 1, 1, 2, 1, 3, 4, 4, 4, 5, 6, 6, 1, 7, 4, 8, 4, 9, 4, 10, 4, 11, 4, 12, 4, 13, 4, 14, 4, 15, 8, 16, 8, 17, 24, 18, 8, 19, 8, 20, 8, 22, 8, 21, 1, 23, 8, 24, 8, 25, 8, 26, 8, 27, 8, 28, 8, 29, 8, 30, 20, 31, 20, 32, 20, 41, 100};
	public static final short  offsetsA []  = {-5, 0, -5, 0};
	public static final int   offsetsB []   = {16, 180, 1, 1, 16, 110, 1, -1};
	public static final short  boxMetrics []= {8, 274, 20, 160};
	public static final short  layoutA []   = {16, 27, 16, 27, 16, 27};
	public static final short  layoutB []   = {8, 20, 8, 20, 8, 20};
	public static final int   colorTable [] = {190, 244, 26, 190};
	public static final short  indexListA []= {1, 10, 19, 28, 29, 30, 31, 32, 33, 34, 35};
	public static final short  deltasB[]    = {0, -6, 0, -6, 0, -6};
	/**
	 * rowStarts and sizes each have six entries: rowStarts rises from 0 to 39 while sizes falls
	 * from 30 to 0.
	 */
	public static final short  rowStarts [] = {0, 15, 16, 21, 30, 39};
	public static final short  sizes []     = {30, 10, 5, 2, 1, 0};
	public static final short  gapsE []     = {11, 12, 13, 15, 17, 33};
	public static final short  gapsF []     = {10, 14, 16, 18, 32};
	public static final short  indexListG[] = {1, 9, 10, 18, 19, 27, 28, 29, 30, 31, 32, 33, 34};
	
}
