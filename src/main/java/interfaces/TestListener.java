/*
 * Declares an empty class with no members.
 */
package interfaces;

public class TestListener
{
}
