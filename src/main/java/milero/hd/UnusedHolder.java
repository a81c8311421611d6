/*
 * Declares an empty final class with no fields, constructors or methods of its own.
 */
package milero.hd;

public final class UnusedHolder
{
}
