// Stand-in for the numal library's NumUtils (not served by any registry): percentiles and
// averages of plain and angular data, computed for real. perc is a fraction (0.9 for 90 %);
// averageType 0 is the arithmetic mean, 1 the median, 2 the geometric mean.
// percentile gives the perc-quantile of the distances from the average.
package numal;

import java.util.Arrays;

public class NumUtils {
    public static double percentile(double[] data, double perc, int averageType) {
        double[] sorted = data.clone();
        Arrays.sort(sorted);
        double centre = average(data, averageType);
        double[] dev = new double[sorted.length];
        for (int i = 0; i < sorted.length; i++) {
            dev[i] = Math.abs(sorted[i] - centre);
        }
        return rank(dev, perc);
    }

    public static double percentile_angle(double[] data, double perc, boolean radians, int averageType) {
        double centre = average_angle(data, radians, averageType);
        double full = radians ? 2 * Math.PI : 360.0;
        double[] dev = new double[data.length];
        for (int i = 0; i < data.length; i++) {
            double d = Math.abs(data[i] - centre) % full;
            dev[i] = Math.min(d, full - d);
        }
        return rank(dev, perc);
    }

    public static double average(double[] data, int averageType) {
        if (data.length == 0) {
            return Double.NaN;
        }
        if (averageType == 1) {
            return rank(data, 0.5);
        }
        double sum = 0;
        for (double d : data) {
            sum += averageType == 2 ? Math.log(d) : d;
        }
        return averageType == 2 ? Math.exp(sum / data.length) : sum / data.length;
    }

    public static double average_angle(double[] data, boolean radians, int averageType) {
        double s = 0, c = 0;
        for (double d : data) {
            double a = radians ? d : Math.toRadians(d);
            s += Math.sin(a);
            c += Math.cos(a);
        }
        double mean = Math.atan2(s, c);
        return radians ? mean : Math.toDegrees(mean);
    }

    /** The perc quantile (0..1) of the values, interpolated between ranks. */
    private static double rank(double[] values, double perc) {
        double[] sorted = values.clone();
        Arrays.sort(sorted);
        if (sorted.length == 0) {
            return Double.NaN;
        }
        double pos = Math.max(0, Math.min(1, perc)) * (sorted.length - 1);
        int lo = (int) Math.floor(pos);
        int hi = (int) Math.ceil(pos);
        return sorted[lo] + (sorted[hi] - sorted[lo]) * (pos - lo);
    }
}
