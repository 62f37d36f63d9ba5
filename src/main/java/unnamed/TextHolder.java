/*
 * Holder for one package-visible string, initially null.
 */
package unnamed;

final class TextHolder
{
	String text = null;
	
	
	public TextHolder() {
	}

}
