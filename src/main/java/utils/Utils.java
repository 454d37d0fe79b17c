/*
 * Static helpers for numeric arrays and tables: debug printing switched by DEBUG, copying,
 * resizing, appending and inserting 1D and 2D arrays, column access, element-wise arithmetic, text
 * parsing and saving, histogram binning, row sorting by a column, and fitting an ellipse around a
 * share of 2D points. The overloads build on each other, for example table calls numbers, which
 * ends in toArray, and the allocating copies allocate and then call the in-place copies.
 * findContainingEllipse takes starting values from NumUtils, counts points with containedInEllipse
 * and tunes angle and scale with Commons Math Nelder-Mead searches. DEBUG is the only state shared
 * between calls.
 */
package utils;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Scanner;

import javax.swing.table.DefaultTableModel;

import numal.NumUtils;

import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.analysis.MultivariateRealFunction;
import org.apache.commons.math.optimization.GoalType;
import org.apache.commons.math.optimization.RealPointValuePair;
import org.apache.commons.math.optimization.direct.DirectSearchOptimizer;
import org.apache.commons.math.optimization.direct.NelderMead;

public class Utils {

    /**
     * When true, the dprint and dprintln overloads write to System.out; when false they do
     * nothing. As a public static field, changing it affects every caller at once.
     */
    public static boolean DEBUG = false;

    /**
     * Returns the index of the first element equal to item, or -1 if none matches. equals is
     * called on the array element, so a null element throws NullPointerException before any later
     * match, while a null item never matches.
     */
    public static int indexOf(String[] array, String item) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i].equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Prints only while DEBUG is set; every dprint and dprintln overload follows this rule for its
     * argument type.
     */
    public static void dprintln(String value) {
        if (DEBUG) {
            System.out.println(value);
        }
    }

    public static void dprintln(double value) {
        if (DEBUG) {
            System.out.println(value);
        }
    }

    public static void dprintln(int value) {
        if (DEBUG) {
            System.out.println(value);
        }
    }

    public static void dprintln() {
        if (DEBUG) {
            System.out.println();
        }
    }

    public static void dprint(String value) {
        if (DEBUG) {
            System.out.print(value);
        }
    }

    public static void dprint(double value) {
        if (DEBUG) {
            System.out.print(value);
        }
    }

    public static void dprint(int value) {
        if (DEBUG) {
            System.out.print(value);
        }
    }

    /**
     * Returns a new array of length size holding the first min(size, source.length) values, with
     * extra slots left at 0.0. For example resize({1, 2, 3}, 5) gives {1, 2, 3, 0, 0} and
     * resize({1, 2, 3}, 2) gives {1, 2}.
     */
    final public static double[] resize(double[] source, int size) {
        double[] dest = new double[size];
        for (int i = 0; i < Math.min(size, source.length); i++) {
            dest[i] = source[i];
        }
        return dest;
    }

    /**
     * Same as the double version, but padding slots are null and the elements themselves are
     * shared.
     */
    final public static Object[] resize(Object[] source, int size) {
        Object[] dest = new Object[size];
        for (int i = 0; i < Math.min(size, source.length); i++) {
            dest[i] = source[i];
        }
        return dest;
    }

    /**
     * Copies all of source into the start of dest, which must be at least as long; a null or empty
     * source leaves dest untouched.
     */
    final public static void copy(int[] source, int[] dest) {
        if (source == null || source.length == 0) {
            return;
        }

        System.arraycopy(source, 0, dest, 0, source.length);
    }

    /**
     * An empty source yields null here, unlike the double and String copies, which return an empty
     * array, so callers get null for both null and empty input.
     */
    final public static int[] copy(int[] source) {
        if (source == null || source.length == 0) {
            return null;
        }
        int[] dest = new int[source.length];
        copy(source, dest);
        return dest;
    }

    final public static boolean[] copy(boolean[] source) {
        boolean[] ret = new boolean[source.length];
        System.arraycopy(source, 0, ret, 0, source.length);
        return ret;
    }

    final public static void copy(double[] source, double[] dest) {
        System.arraycopy(source, 0, dest, 0, source.length);
    }

    final public static void copy(String[] source, String[] dest) {
        System.arraycopy(source, 0, dest, 0, source.length);
    }

    /**
     * Copies element by element into rows dest already has, so dest needs as many rows as source,
     * each at least as long as the matching source row.
     */
    final public static void copy(double[][] source, double[][] dest) {
        for (int i = 0; i < source.length; i++) {
            for (int j = 0; j < source[i].length; j++) {
                dest[i][j] = source[i][j];
            }
        }
    }

    /**
     * Returns the index of the smallest value, the first one on ties because the test is strict.
     * NaN after index 0 never wins a comparison; an empty array throws at src[0].
     */
    public static int amini(double[] src) {
        double min = src[0];
        int idx = 0;
        for (int i = 1; i < src.length; i++) {
            if (src[i] < min) {
                min = src[i];
                idx = i;
            }
        }
        return idx;
    }

    /**
     * Math.min returns NaN if either argument is NaN, so one NaN anywhere makes the result NaN,
     * unlike amini.
     */
    public static double amin(double[] src) {
        double ret = src[0];
        for (int i = 1; i < src.length; i++) {
            ret = Math.min(ret, src[i]);
        }
        return ret;
    }

    public static double amax(double[] src) {
        double ret = src[0];
        for (int i = 1; i < src.length; i++) {
            ret = Math.max(ret, src[i]);
        }
        return ret;
    }

    /**
     * The copy only supplies an array of the right length; every slot is then overwritten with the
     * absolute value.
     */
    public static double[] aabs(double[] src) {
        double[] ret = copy(src);
        for (int i = 0; i < src.length; i++) {
            ret[i] = Math.abs(src[i]);
        }
        return ret;
    }

    public static void aabs(double[] src, double[] dest) {
        for (int i = 0; i < src.length; i++) {
            dest[i] = Math.abs(src[i]);
        }
    }

    /**
     * Cell values are copied by reference, and the column names are kept.
     */
    public static DefaultTableModel copy(DefaultTableModel source) {
        DefaultTableModel dest = new DefaultTableModel(source.getRowCount(), source.getColumnCount());
        // Headers are read before the cell loop and applied at the end; the column count stays the
        // same, so the cell values already set are kept.
        String[] columns = new String[source.getColumnCount()];
        for (int j = 0; j < source.getColumnCount(); j++) {
            columns[j] = source.getColumnName(j);
        }
        for (int i = 0; i < source.getRowCount(); i++) {
            for (int j = 0; j < source.getColumnCount(); j++) {
                dest.setValueAt(source.getValueAt(i, j), i, j);
            }
        }
        dest.setColumnIdentifiers(columns);
        return dest;
    }

    /**
     * Only the value 1 maps to true; 0, 2 or -1 all map to false. Row width comes from source[0],
     * so source needs at least one row and no row may be longer than the first.
     */
    public static boolean[][] intToBooleanArray(int[][] source) {
        if (source == null) {
            return null;
        }
        boolean[][] dest = new boolean[source.length][source[0].length];

        for (int i = 0; i < source.length; i++) {
            for (int j = 0; j < source[i].length; j++) {
                dest[i][j] = source[i][j] == 1;
            }
        }
        return dest;
    }

    /**
     * Any parse failure, including null v or text such as "abc", returns def unchanged; def itself
     * may be null.
     */
    public static Double stringToDouble(String v, Double def) {
        Double ret = def;
        try {
            ret = Double.parseDouble(v);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * true becomes 1 and false 0; row widths again come from source[0].
     */
    public static int[][] booleanToIntArray(boolean[][] source) {
        if (source == null) {
            return null;
        }
        int[][] dest = new int[source.length][source[0].length];

        for (int i = 0; i < source.length; i++) {
            for (int j = 0; j < source[i].length; j++) {
                if (source[i][j]) {
                    dest[i][j] = 1;
                } else {
                    dest[i][j] = 0;
                }
            }
        }
        return dest;
    }

    public static boolean[] intToBooleanArray(int[] source) {
        if (source == null) {
            return null;
        }
        boolean[] dest = new boolean[source.length];

        for (int i = 0; i < source.length; i++) {
            dest[i] = source[i] == 1;
        }
        return dest;
    }

    /**
     * A fresh int array already holds 0, so only true entries need writing.
     */
    public static int[] booleanToIntArray(boolean[] source) {
        if (source == null) {
            return null;
        }
        int[] dest = new int[source.length];

        for (int i = 0; i < source.length; i++) {
            if (source[i]) {
                dest[i] = 1;
            }
        }
        return dest;
    }

    /**
     * Writes one matrix row per line, each value with %15.8f (width 15, 8 decimals) and a trailing
     * space. format uses the default locale, so the decimal separator follows it. An existing file
     * is overwritten; a path that cannot be opened throws FileNotFoundException.
     */
    public static void saveData(double[][] src, String fn) throws FileNotFoundException {
        PrintWriter pw = new PrintWriter(fn);
        for (int i = 0; i < src.length; i++) {
            for (int j = 0; j < src[i].length; j++) {
                pw.format("%15.8f ", src[i][j]);
            }
            pw.println();
        }
        pw.close();
    }

    public static void saveData(double[] src, String fn) throws FileNotFoundException {
        PrintWriter pw = new PrintWriter(fn);
        for (int i = 0; i < src.length; i++) {
            pw.format("%15.8f\n", src[i]);
        }
        pw.close();
    }

    /**
     * ell holds {x0, y0, a, b, angle}, with the angle in radians. The point is rotated about the
     * centre (x0, y0) by -angle and then tested against the axis-aligned ellipse there. Points
     * on the boundary count as outside, and a zero semi-axis gives an infinite or NaN test value.
     */
    private static boolean containedInEllipse(double x, double y, double[] ell) {
        double x0 = ell[0];
        double y0 = ell[1];
        double a = ell[2];
        double b = ell[3];

        // rotate the point
        double xr = (x - x0) * Math.cos(-ell[4]) - (y - y0) * Math.sin(-ell[4]);
        // The rotated x is held in xr first because this line still reads the original x; x is
        // replaced only afterwards.
        y = (x - x0) * Math.sin(-ell[4]) + (y - y0) * Math.cos(-ell[4]);
        x = xr;
        // Example: point (2, 0) with centre (0, 0), a = 4, b = 1 and angle 0 gives v = 4/16 - 1 =
        // -0.75, so it is inside.
        double v = Math.pow(x, 2) / (a * a) + Math.pow(y, 2) / (b * b) - 1;
        return v < 0;
    }

    /**
     * array(0.5, 3) gives {0.5, 0.5, 0.5}.
     */
    final public static double[] array(double v, int length) {
        double[] a = new double[length];
        Arrays.fill(a, v);
        return a;
    }

    /**
     * Fits an ellipse {x0, y0, a, b, angle} around the pairs (data1[i], data2[i]) so that about a
     * share perc of them lies inside. The centre is each series' average and the starting
     * semi-axes are the perc percentiles, using the angle variants of NumUtils when isAngle1 or
     * isAngle2 is set. Two one-dimensional Nelder-Mead searches follow: first the rotation angle,
     * then one scale factor for both axes. Any exception is printed and null is returned.
     */
    final public static double[] findContainingEllipse(
            final double[] data1, final double[] data2,
            final double perc, boolean isAngle1, boolean isAngle2, int averageType) {
        try {

            // Start of the first search: rotation angle 0 radians.
            double[] ret = new double[1];
            // Inital approximation
            final double dir1 = isAngle1 ? NumUtils.percentile_angle(data1, perc, false, averageType)
                    : NumUtils.percentile(data1, perc, averageType);
            // dir1 and dir2 serve as the starting semi-axes and x0, y0 as the fixed centre; none
            // of them change during the angle search.
            final double dir2 = isAngle2 ? NumUtils.percentile_angle(data2, perc, false, averageType)
                    : NumUtils.percentile(data2, perc, averageType);
            final double x0 = isAngle1 ? NumUtils.average_angle(data1, false, averageType)
                    : NumUtils.average(data1, averageType);
            final double y0 = isAngle2 ? NumUtils.average_angle(data2, false, averageType)
                    : NumUtils.average(data2, averageType);
            ret[0] = 0.0;
            // Now, let's adjust the angle
            MultivariateRealFunction objective = new MultivariateRealFunction() {
                // Distance between the share of points inside and perc: 80 of 100 inside with perc
                // 0.9 gives |0.8 - 0.9| = 0.1, and an exact match gives 0. data2 needs at least
                // data1.length values.
                public double value(double v[])
                        throws FunctionEvaluationException, IllegalArgumentException {
                    int count = 0;
                    for (int i = 0; i < data1.length; i++) {
                        if (containedInEllipse(data1[i], data2[i], new double[]{x0, y0, dir1, dir2, v[0]})) {
                            count += 1;
                        }
                    }
                    return Math.abs((double) count / data1.length - perc);
                }
            };

            // Derivative-free simplex search capped at 500 iterations; an exception from the
            // optimizer lands in the catch below and gives null.
            DirectSearchOptimizer opt = new NelderMead();
            opt.setMaxIterations(500);
            RealPointValuePair p = opt.optimize(objective, GoalType.MINIMIZE, ret);
            // Only the angle is kept; the axes are still the unscaled percentiles here.
            final double finalAngle = p.getPoint()[0];
            // Scale the axes so that a fraction perc of the points is inside
            ret = new double[]{1.0f};

            // Same count-based distance, but v[0] now scales both semi-axes with the angle fixed,
            // so the ratio dir1 : dir2 is kept. The search starts from scale 1, the unscaled
            // percentile ellipse.
            objective = new MultivariateRealFunction() {
                public double value(double v[])
                        throws FunctionEvaluationException, IllegalArgumentException {
                    int count = 0;
                    for (int i = 0; i < data1.length; i++) {
                        if (containedInEllipse(data1[i], data2[i], new double[]{x0, y0, v[0] * dir1, v[0] * dir2, finalAngle})) {
                            count += 1;
                        }
                    }
                    return Math.abs((double) count / data1.length - perc);
                }
            };

            opt = new NelderMead();
            opt.setMaxIterations(500);
            p = opt.optimize(objective, GoalType.MINIMIZE, ret);
            // Both axes get the same factor: dir1 = 2, dir2 = 1 and a best scale of 1.5 give a =
            // 3, b = 1.5.
            final double finalDir1 = dir1 * p.getPoint()[0];
            final double finalDir2 = dir2 * p.getPoint()[0];
            ret = new double[]{x0, y0, finalDir1, finalDir2, finalAngle};

            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }

    /**
     * Copies row by row with System.arraycopy into rows dest already has, each at least as long as
     * its source row. A null source returns without touching the caller's dest.
     */
    final public static void copy(int[][] source, int[][] dest) {
        if (source == null) {
            dest = null;
            return;
        }

        for (int i = 0; i < source.length; i++) {
            System.arraycopy(source[i], 0, dest[i], 0, source[i].length);
        }
    }

    /**
     * Deep copy: each row gets its own array. An empty source gives an empty matrix, and the width
     * comes from source[0], so no row may be longer than the first.
     */
    final public static int[][] copy(int[][] source) {
        if (source == null) {
            return null;
        }

        if (source.length == 0) {
            return new int[0][0];
        }
        int[][] ret = new int[source.length][source[0].length];
        copy(source, ret);
        return ret;

    }

    final public static void copy(boolean[][] source, boolean[][] dest) {
        if (source == null) {
            dest = null;
            return;
        }

        for (int i = 0; i < source.length; i++) {
            System.arraycopy(source[i], 0, dest[i], 0, source[i].length);
        }
    }

    /**
     * Extracts one column: dest[i] = source[i][column] for each row. dest needs at least
     * source.length slots and every row must reach column.
     */
    final public static void copy(double[][] source, double[] dest, int column) {
        if (source == null) {
            dest = null;
            return;
        }

        for (int i = 0; i < source.length; i++) {
            dest[i] = source[i][column];
        }
    }

    /**
     * Rows are sized from source[0] and filled element by element, so no row is shared with
     * source.
     */
    final public static double[][] copy(double[][] source) {
        if (source == null) {
            return null;
        }

        if (source.length == 0) {
            return new double[0][0];
        }
        double[][] ret = new double[source.length][source[0].length];
        copy(source, ret);
        return ret;
    }

    /**
     * Deep copy of the inclusive row range: copy(source, 1, 3) returns rows 1, 2 and 3. The
     * preallocated rows are replaced by row copies, so their lengths follow the source rows.
     */
    final public static double[][] copy(double[][] source, int from, int to) {
        if (source == null) {
            return null;
        }

        if (source.length == 0) {
            return new double[0][0];
        }
        double[][] ret = new double[to - from + 1][source[0].length];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = copy(source[i + from]);
        }
        return ret;
    }

    /**
     * null stays null and an empty array gives a new empty array.
     */
    final public static double[] copy(double[] source) {
        if (source == null) {
            return null;
        }

        if (source.length == 0) {
            return new double[0];
        }
        double[] ret = new double[source.length];
        copy(source, ret);
        return ret;
    }

    final public static String[] copy(String[] source) {
        if (source == null) {
            return null;
        }

        if (source.length == 0) {
            return new String[0];
        }
        String[] ret = new String[source.length];
        copy(source, ret);
        return ret;
    }

    final public static boolean[][] copy(boolean[][] source) {
        if (source == null) {
            return null;
        }
        if (source.length == 0) {
            return new boolean[0][0];
        }
        boolean[][] ret = new boolean[source.length][source[0].length];
        copy(source, ret);
        return ret;
    }

    /**
     * Parses text into a matrix, one row per line split on \n. Lines whose first non-blank
     * character is # are skipped. A blank or non-numeric line yields a null row rather than being
     * dropped, and rows may differ in length. If every line is a comment, the result is null.
     */
    public static double[][] table(String source) {
        ArrayList<double[]> ret = new ArrayList<double[]>();
        String[] lines = source.split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].trim().startsWith("#")) {
                continue;
            }
            ret.add(numbers(lines[i]));
        }
        return toMatrix(ret);
    }

    /**
     * Reads whitespace-separated numbers from the start of line, stopping at the first token that
     * is not a number in the default locale: "1 2 x 3" gives {1, 2}. No numbers at all gives null.
     */
    public static double[] numbers(String line) {
        ArrayList<Double> nums = new ArrayList<Double>();
        Scanner sc = new Scanner(line);
        while (sc.hasNextDouble()) {
            nums.add(sc.nextDouble());
        }
        return toArray(nums);
    }

    /**
     * Gives the same result as column(source, column).
     */
    public static double[] _column(double[][] source, int column) {
        double[] dest = new double[source.length];
        copy(source, dest, column);
        return dest;
    }

    public static double[] column(double[][] source, int column) {
        double[] dest = new double[source.length];
        copy(source, dest, column);
        return dest;
    }

    /**
     * Overwrites that column of each row with subst[i]; subst needs at least dest.length values.
     */
    public static void column(double[][] dest, double[] subst, int column) {
        for (int i = 0; i < dest.length; i++) {
            dest[i][column] = subst[i];
        }
    }

    public static void column(double[][] dest, double subst, int column) {
        for (int i = 0; i < dest.length; i++) {
            dest[i][column] = subst;
        }
    }

    public static boolean[] column(boolean[][] source, int column) {
        boolean[] dest = new boolean[source.length];
        for (int i = 0; i < dest.length; i++) {
            dest[i] = source[i][column];
        }
        return dest;
    }

    public static void column(boolean[][] dest, boolean[] subst, int column) {
        for (int i = 0; i < dest.length; i++) {
            dest[i][column] = subst[i];
        }
    }

    public static void column(boolean[][] dest, boolean subst, int column) {
        for (int i = 0; i < dest.length; i++) {
            dest[i][column] = subst;
        }
    }

    /**
     * Fills row by row: dest[i][j] = src[i * columns + j], so reshape({1,2,3,4,5,6}, 2, 3) gives
     * {{1,2,3},{4,5,6}}. src needs at least rows * columns values; any extra are ignored.
     */
    public static double[][] reshape(double[] src, int rows, int columns) {
        double[][] dest = new double[rows][columns];
        int k = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                dest[i][j] = src[k];
                k++;
            }
        }
        return dest;
    }

    /**
     * The element-wise helpers loop over the indices of a, so result and an array b must be at
     * least as long. result may be the same array as a or b, since each index is read before it is
     * written.
     */
    public static void emul(double[] result, double[] a, double[] b) {
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i] * b[i];
        }
    }

    /**
     * Division follows IEEE rules, so a zero divisor gives infinity or NaN rather than an
     * exception.
     */
    public static void ediv(double[] result, double[] a, double[] b) {
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i] / b[i];
        }
    }

    public static void emul(double[] result, double[] a, double b) {
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i] * b;
        }
    }

    public static void ediv(double[] result, double[] a, double b) {
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i] / b;
        }
    }

    public static void eadd(double[] result, double[] a, double[] b) {
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i] + b[i];
        }
    }

    final public static void esub(double[] result, double[] a, double[] b) {
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i] - b[i];
        }
    }

    final public static void esub(double[] result, double[] a, double b) {
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i] - b;
        }
    }

    /**
     * Allocating form of the in-place esub: esub({5, 7}, 2) gives {3, 5}.
     */
    final public static double[] esub(double[] a, double[] b) {
        double[] ret = new double[a.length];
        esub(ret, a, b);
        return ret;
    }

    final public static double[] esub(double[] a, double b) {
        double[] ret = new double[a.length];
        esub(ret, a, b);
        return ret;
    }

    /**
     * Output length is the row count times the width of source[0], so all rows need that width:
     * {{1,2},{3,4}} gives {1,2,3,4}.
     */
    final public static double[] flatten(double[][] source) {
        double[] dest = new double[source.length * source[0].length];
        int k = 0;
        for (int i = 0; i < source.length; i++) {
            for (int j = 0; j < source[i].length; j++) {
                dest[k] = source[i][j];
                k++;
            }
        }
        return dest;
    }

    public static boolean[] flatten(boolean[][] source) {
        boolean[] dest = new boolean[source.length * source[0].length];
        int k = 0;
        for (int i = 0; i < source.length; i++) {
            for (int j = 0; j < source[i].length; j++) {
                dest[k] = source[i][j];
                k++;
            }
        }
        return dest;
    }

    public static void fill(double[][] m, double v) {
        for (int i = 0; i < m.length; i++) {
            Arrays.fill(m[i], v);
        }
    }

    public static void fill(boolean[][] m, boolean v) {
        for (int i = 0; i < m.length; i++) {
            Arrays.fill(m[i], v);
        }
    }

    public static void fill(double[][] m, double v, int column) {
        for (int i = 0; i < m.length; i++) {
            m[i][column] = v;
        }
    }

    public static void fill(double[][] m, double[] v, int column) {
        for (int i = 0; i < m.length; i++) {
            m[i][column] = v[i];
        }
    }

    /**
     * Only "log10" is recognised; any other string leaves every value 0.0. Math.log10 gives NaN
     * for negatives and negative infinity for 0.
     */
    public static double[] apply(double[] data, String operation) {
        double[] data2 = new double[data.length];
        if (operation.equals("log10")) {
            for (int i = 0; i < data.length; i++) {
                data2[i] = Math.log10(data[i]);
            }
        }
        return data2;
    }

    public static void fill(int[][] m, int v) {
        for (int i = 0; i < m.length; i++) {
            Arrays.fill(m[i], v);
        }
    }

    public static void fill(int[][] m, int v, int column) {
        for (int i = 0; i < m.length; i++) {
            m[i][column] = v;
        }
    }

    /**
     * Builds a histogram of bins rows {left edge, share, 0}. A null min or max is replaced by the
     * data minimum or maximum, and values outside [minv, maxv] are skipped. The step (maxv - minv)
     * / (bins - 1) makes the last bin start at maxv. A non-null binv2, which needs bins rows, gets
     * the first half of data weighted 2 / n and the same edges.
     */
    public static double[][] bin(double[] data, Double min, Double max, int bins, double[][] binv2, double info[]) {
        if (data == null || data.length == 0) {
            return null;
        }
        double minv = 0.0f;
        double maxv = 0.0f;
        if (min == null || max == null) {
            double fmin = data[0];
            double fmax = data[0];
            for (int i = 1; i < data.length; i++) {
                fmin = Math.min(data[i], fmin);
                fmax = Math.max(data[i], fmax);
            }
            if (min == null) {
                minv = fmin;
            }
            if (max == null) {
                maxv = fmax;
            }
        }
        if (min != null) {
            minv = min;
        }
        if (max != null) {
            maxv = max;
        }
        double[][] binv = new double[bins][3];
        double bstep = (maxv - minv) / (bins - 1);
        for (int i = 0; i < data.length; i++) {
            if (data[i] < minv || data[i] > maxv) {
                continue;
            }
            // With minv 0, maxv 10 and 11 bins, bstep is 1, so 3.7 goes to bin 3 and 10 to bin 10.
            // If minv equals maxv, bstep is 0 and 0 / 0 is NaN, which casts to 0, so every value
            // lands in bin 0.
            int bin = (int) ((data[i] - minv) / bstep);
            // Adding 1 / n per value makes column 1 sum to the share of all data that lies in
            // range.
            binv[bin][1] += 1.0 / data.length;
            if (binv2 != null && i < data.length / 2) {
                binv2[bin][1] += 2.0 / data.length;
            }
        }
        // Column 0 of bin k is minv + k * bstep; column 2 is never written.
        for (int bin = 0; bin < bins; bin++) {
            binv[bin][0] = bin * bstep + minv;
            if (binv2 != null) {
                binv2[bin][0] = binv[bin][0];
            }
        }
        return binv;
    }
    
    /**
     * Returns a copy in which column col holds running totals: {{1},{2},{3}} gives {{1},{3},{6}}.
     * Other columns and the input are unchanged.
     */
    public static double[][] cumsum(double[][] data, int col) {
        double[][] ret = copy(data);
        for (int i = 1; i < ret.length; i++) {
            ret[i][col] += ret[i - 1][col];
        }
        return ret;
    }

    /**
     * Accepts whatever Double.valueOf accepts, including "NaN", "Infinity", exponents such as
     * "1e3" and surrounding whitespace; null or other text gives false.
     */
    public static boolean isNumeric(String num) {
        try {
            Double.valueOf(num);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Like bin but stores raw counts (2 per value in binv2) and first widens maxv by one bins-th
     * of the range: minv 0, maxv 10 and 10 bins give maxv 11 and bstep 11 / 9, about 1.22. Each
     * bin's edge and count are then printed to System.out between two Done lines.
     */
    public static double[][] bin_nn(double[] data, Double min, Double max, int bins, double[][] binv2, double info[]) {
        if (data == null || data.length == 0) {
            return null;
        }
        double minv = 0.0f;
        double maxv = 0.0f;
        if (min == null || max == null) {
            double fmin = data[0];
            double fmax = data[0];
            for (int i = 1; i < data.length; i++) {
                fmin = Math.min(data[i], fmin);
                fmax = Math.max(data[i], fmax);
            }
            if (min == null) {
                minv = fmin;
            }
            if (max == null) {
                maxv = fmax;
            }
        }
        if (min != null) {
            minv = min;
        }
        if (max != null) {
            maxv = max;
        }
        double[][] binv = new double[bins][3];
        maxv += (maxv - minv) / bins;
        double bstep = (maxv - minv) / (bins - 1);
        for (int i = 0; i < data.length; i++) {
            if (data[i] < minv || data[i] > maxv) {
                continue;
            }
            int bin = (int) ((data[i] - minv) / bstep);
            binv[bin][1] += 1.0f;
            if (binv2 != null && i < data.length / 2) {
                binv2[bin][1] += 2.0f;
            }
        }
        for (int bin = 0; bin < bins; bin++) {
            binv[bin][0] = bin * bstep + minv;
            if (binv2 != null) {
                binv2[bin][0] = binv[bin][0];
            }
        }

        System.out.println("Done");
        for (int i = 0; i < binv.length; i++) {
            System.out.println(binv[i][0] + " " + binv[i][1]);
        }
        System.out.println("Done");
        return binv;
    }

    /**
     * Returns a new array one longer with el last; a null arr gives a single-element array.
     */
    public static String[] append(String[] arr, String el) {
        if (arr == null) {
            return new String[]{el};
        }
        String[] ret = new String[arr.length + 1];
        for (int i = 0; i < arr.length; i++) {
            ret[i] = arr[i];
        }
        ret[ret.length - 1] = el;
        return ret;
    }

    /**
     * A null or unparsable s returns defaultn.
     */
    public static double valueOf(String s, double defaultn) {
        try {
            return Double.valueOf(s);
        } catch (Exception e) {
            return defaultn;
        }
    }

    /**
     * Stacks arr2's rows under arr1's with every row cloned, so edits to the result do not reach
     * the inputs. A null arr1 gives a deep copy of arr2; otherwise arr1 needs a row, since its
     * width is read from arr1[0].
     */
    public static double[][] append(double[][] arr1, double[][] arr2) {
        double[][] arrret = null;
        if (arr1 == null) {
            return copy(arr2);
        }
        arrret = new double[arr1.length + arr2.length][arr1[0].length];
        for (int i = 0; i < arr1.length; i++) {
            arrret[i] = arr1[i].clone();
        }
        for (int i = 0; i < arr2.length; i++) {
            arrret[i + arr1.length] = arr2[i].clone();
        }
        return arrret;
    }

    /**
     * Adds arr2 as a last row. When arr1 is null the result's only row is arr2 itself; otherwise
     * arr2 and every arr1 row are cloned.
     */
    public static double[][] append(double[][] arr1, double[] arr2) {
        double[][] arrret = null;
        if (arr1 == null) {
            arrret = new double[1][arr2.length];
            arrret[0] = arr2;
            return arrret;
        }
        arrret = new double[arr1.length + 1][arr1[0].length];
        for (int i = 0; i < arr1.length; i++) {
            arrret[i] = arr1[i].clone();
        }
        arrret[arrret.length - 1] = arr2.clone();
        return arrret;
    }

    /**
     * Adds arr2 as a last column: row i is row i of arr1 followed by arr2[i]. A null arr1 gives a
     * one-column matrix; otherwise arr2 needs a value for every row.
     */
    public static double[][] append_right(double[][] arr1, double[] arr2) {
        double[][] arr_ret = null;
        if (arr1 == null) {
            arr_ret = new double[arr2.length][1];
            for (int i=0; i<arr2.length; i++) {
                arr_ret[i][0] = arr2[i];
            }
            return arr_ret;
        }
        arr_ret = new double[arr1.length][arr1[0].length + 1];

        for (int i = 0; i < arr1.length; i++) {
            for (int j=0; j<arr1[i].length; j++) {
                arr_ret[i][j] = arr1[i][j];
            }
            arr_ret[i][arr_ret[i].length-1] = arr2[i];
        }

        return arr_ret;
    }

    public static double[] append(double[] arr1, double[] arr2) {
        if (arr1 == null) {
            return copy(arr2);
        }
        double[] arrret = new double[arr1.length + arr2.length];
        for (int i = 0; i < arr1.length; i++) {
            arrret[i] = arr1[i];
        }
        for (int i = 0; i < arr2.length; i++) {
            arrret[i + arr1.length] = arr2[i];
        }
        return arrret;
    }

    /**
     * Returns a new matrix with arr2 as row idx and later rows moved down one, all as copies: idx
     * 1 into {r0, r1, r2} gives {r0, arr2, r1, r2}. idx must lie between 0 and arr1.length.
     */
    final public static double[][] insert(double[][] arr1, double[] arr2, int idx) {
        double[][] arrret = new double[arr1.length + 1][];
        for (int i = 0; i < idx; i++) {
            arrret[i] = copy(arr1[i]);
        }
        arrret[idx] = copy(arr2);
        for (int i = idx; i < arr1.length; i++) {
            arrret[i + 1] = copy(arr1[i]);
        }
        return arrret;
    }

    /**
     * Rows are placed by reference; a null or empty list gives null rather than an empty matrix.
     */
    public static double[][] toMatrix(ArrayList<double[]> arr) {
        if (arr == null || arr.size() == 0) {
            return null;
        }
        double[][] ret = new double[arr.size()][];
        for (int i = 0; i < arr.size(); i++) {
            ret[i] = arr.get(i);
        }
        return ret;
    }

    /**
     * A null element throws NullPointerException on unboxing; a null or empty list gives null.
     */
    public static double[] toArray(ArrayList<Double> arr) {
        if (arr == null || arr.size() == 0) {
            return null;
        }
        double[] ret = new double[arr.size()];
        for (int i = 0; i < arr.size(); i++) {
            ret[i] = arr.get(i);
        }
        return ret;
    }

    /**
     * The separator follows every element, the last included: ["a", "b"] with "," gives "a,b,".
     */
    public static String concat(ArrayList<String> what, String sep) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < what.size(); i++) {
            sb.append(what.get(i) + sep);
        }
        return sb.toString();
    }

    /**
     * Sorts a value copy so arr keeps its order; arrcp must already have arr's shape, since copy
     * writes into its existing rows.
     */
    final public static void shellSort(double[][] arr, double[][] arrcp, int col, int startRow, int endRow) {
        copy(arr, arrcp);
        shellSort(arrcp, col, startRow, endRow);
    }

    public static void shellSort(double[][] arr, int col, int startRow, int endRow) {
        shellSort(arr, col, startRow, endRow, false);
    }

    /**
     * Same algorithm as shellSort, but row contents are copied through the buffer v, so each row
     * array stays at its position and only its values change. Rows must have the same length as arr[0].
     */
    public static void shellSort2(double[][] arr, int col, int startRow, int endRow, boolean descending) {
        // n counts the inclusive range; i and j run from 1 to n and map to arr[startRow + i - 1].
        // Row contents are copied through v, so every row needs the length of arr[0].
        int n = endRow - startRow + 1;

        double[] v = new double[arr[0].length];

        int inc = 1;
        // determine the starting increment
        do {

            // Builds gaps 1, 4, 13, 40, ... (inc = 3 * inc + 1) until one exceeds n. For n = 10
            // inc stops at 13; the sort loop then divides by 3, running gap 4 and then gap 1, and
            // ends after gap 1.
            inc *= 3;
        } while (++inc <= n);
        // loop over the partial sorts
        do {
            inc /= 3;
            // outer loop of straight insertion
            for (int i = (inc + 1); i <= n; i++) {
                // v keeps the values of the row being inserted, because the shifts below overwrite
                // that row's contents.
                copy(arr[startRow + i - 1], v);
                int j = i;
                // inner loop of straight insertion
                if (descending) {
                    // Descending: shift rows one gap down while the row a gap above has a smaller
                    // key; the ascending branch shifts on a larger key. Stopping once j <= inc
                    // keeps startRow + j - inc - 1 from going below startRow.
                    do {
                        if (arr[startRow + j - inc - 1][col] < v[col]) {
                            copy(arr[startRow + j - inc - 1], arr[startRow + j - 1]);
                            j -= inc;
                            if (j <= inc) {
                                break;
                            }
                        } else {
                            break;
                        }
                    } while (true);
                } else {
                    do {
                        if (arr[startRow + j - inc - 1][col] > v[col]) {
                            copy(arr[startRow + j - inc - 1], arr[startRow + j - 1]);
                            j -= inc;
                            if (j <= inc) {
                                break;
                            }
                        } else {
                            break;
                        }
                    } while (true);
                }
                // Writes the saved values into the slot the shifts opened.
                copy(v, arr[startRow + j - 1]);
            }
        } while (inc > 1);
    }

    /**
     * Sorts rows startRow..endRow of arr by column col in place by moving row references, with the
     * same gaps and 1-based indexing as shellSort2. Rows outside the range are untouched, and rows
     * with equal keys may change relative order.
     */
    final public static void shellSort(double[][] arr, int col, int startRow, int endRow, boolean descending) {
        int n = endRow - startRow + 1;

        int inc = 1;
        // determine the starting increment
        do {
            inc *= 3;
        } while (++inc <= n);

        // loop over the partial sorts
        do {
            inc /= 3;
            // outer loop of straight insertion
            for (int i = (inc + 1); i <= n; i++) {
                // The reference is held in v while its slot is overwritten, so no value buffer is
                // needed.
                double[] v = arr[startRow + i - 1];
                int j = i;
                // inner loop of straight insertion
                if (descending) {
                    do {
                        if (arr[startRow + j - inc - 1][col] < v[col]) {
                            arr[startRow + j - 1] = arr[startRow + j - inc - 1];
                            j -= inc;
                            if (j <= inc) {
                                break;
                            }
                        } else {
                            break;
                        }
                    } while (true);
                } else {
                    do {
                        if (arr[startRow + j - inc - 1][col] > v[col]) {
                            arr[startRow + j - 1] = arr[startRow + j - inc - 1];
                            j -= inc;
                            if (j <= inc) {
                                break;
                            }
                        } else {
                            break;
                        }
                    } while (true);
                }
                arr[startRow + j - 1] = v;
            }
        } while (inc > 1);
    }

    /**
     * Returns row indices in order of column col without moving arr; applySort builds the
     * reordered array. Arrays.sort on objects is stable, so equal keys keep their original order.
     * Keys {3, 1, 2} ascending give {1, 2, 0}.
     */
    public static Integer[] sort(final double[][] arr, final int col, final boolean ascending) {
        Integer[] indices = new Integer[arr.length];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = i;
        }
        Arrays.sort(indices, new Comparator<Integer>() {
            public int compare(Integer o1, Integer o2) {
                // Taking the sign avoids casting the difference to int, which would turn 0.5 into
                // 0. A NaN key gives a NaN difference and compares equal to everything.
                int ret = signum(arr[o1][col] - arr[o2][col]);
                if (!ascending) {
                    ret = -ret;
                }
                return ret;
            }

            public final int signum(double diff) {
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return indices;
    }

    /**
     * newArr[i] is the row at indices[i], shared rather than copied.
     */
    public static double[][] applySort(double[][] arr, Integer[] indices) {
        double[][] newArr = new double[arr.length][];
        for (int i = 0; i < indices.length; i++) {
            newArr[i] = arr[indices[i]];
        }
        return newArr;
    }

    public static int[][] applySort(int[][] arr, Integer[] indices) {
        int[][] newArr = new int[arr.length][];
        for (int i = 0; i < indices.length; i++) {
            newArr[i] = arr[indices[i]];
        }
        return newArr;
    }

    public static String[] applySort(String[] arr, Integer[] indices) {
        String[] newArr = new String[arr.length];
        for (int i = 0; i < indices.length; i++) {
            newArr[i] = arr[indices[i]];
        }
        return newArr;
    }

    public static Object[] applySort(Object[] arr, Integer[] indices) {
        Object[] newArr = new Object[arr.length];
        for (int i = 0; i < indices.length; i++) {
            newArr[i] = arr[indices[i]];
        }
        return newArr;
    }

    /**
     * Prints each value with fmt and ends each row with a newline; fmt supplies any separator and
     * must suit int values, for example %d, or printf throws.
     */
    public static void printTable(PrintStream out, int[][] table, String fmt) {
        for(int i=0; i<table.length; i++) {
            for(int j=0; j<table[i].length; j++) {
                out.printf(fmt, table[i][j]);
            }
            out.println();
        }
    }

    public static void printTable(PrintStream out, double[][] table, String fmt) {
        for(int i=0; i<table.length; i++) {
            for(int j=0; j<table[i].length; j++) {
                out.printf(fmt, table[i][j]);
            }
            out.println();
        }
    }

    /**
     * The whole vector goes on one line, followed by one newline.
     */
    public static void printTable(PrintStream out, double[] table, String fmt) {
        for(int i=0; i<table.length; i++) {
            out.printf(fmt, table[i]);
        }
        out.println();
    }

    /**
     * True only when the gap is strictly below tolerance, so a tolerance of 0 never matches and
     * NaN on either side gives false.
     */
    public static boolean equals(double d1, double d2, double tolerance) {
        return Math.abs(d1-d2) < tolerance;
    }

    /**
     * The result has inp[0].length rows, so all rows need that width: {{1,2,3},{4,5,6}} becomes
     * {{1,4},{2,5},{3,6}}.
     */
    public static double[][] transpose(double[][] inp) {
        double[][] ret = new double[inp[0].length][inp.length];
        for (int i=0; i<inp.length; i++) {
            for (int j=0; j<inp[0].length; j++) {
                ret[j][i] = inp[i][j];
            }
        }
        return ret;
    }
}
