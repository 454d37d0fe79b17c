/*
 * Declares a real function of one variable, with its name, body text, variable name and a
 * two-dimensional data array.
 */
package math;

/**
 * Interface for functions.
 */
public interface Function {
    double f(double x);
    String name();
    String body();
    String var();
    double[][] data();
}
