/*
 * Empty package-private abstract base class that IntMath extends.
 */
package mathutil;

abstract class MathBase {
}
