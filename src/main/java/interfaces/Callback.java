/*
 * Declares a callback that receives a source object and an untyped data payload.
 */
package interfaces;

public interface Callback
{
	public void action(Object source, Object data);
}
