package app.process;

/**
 * Its only role is to pick out the package-private constructor overloads; callers pass null.
 */
class ConstructorTag
{
	// Marker type passed as an extra argument to the package-private
	// constructors that forward to the private ones.
}
