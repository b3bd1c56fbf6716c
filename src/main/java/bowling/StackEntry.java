/*
 * Singly linked node that pairs a screen id with its screen and points to the next entry.
 */
package bowling;

class StackEntry 
{
    public int id;
	public Screen screen;
	public StackEntry next;
	
	public StackEntry(int id,Screen screen,StackEntry next)
	{
		this.id = id;
		this.screen = screen;
		this.next = next;
	}
}
