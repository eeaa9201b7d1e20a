/*
 * Formats millisecond values as time text whose detail depends on the tick spacing. The inner
 * tick-unit supplier picks the first TIME_UNITS entry whose threshold covers the range, stores it
 * in the shared unit field and returns that threshold as the tick unit. toString then formats
 * every label with that entry's converter. The supplier must therefore run before labels are
 * formatted.
 */
package basicElement.fxElement.chart.chartfxlib;

import de.gsi.chart.axes.TickUnitSupplier;
import de.gsi.chart.axes.spi.format.AbstractFormatter;

public class TimeMilliSecondFormatter extends AbstractFormatter {
    protected TimeMilliUnit unit = TIME_UNITS[0];

    @SuppressWarnings("unused")
    private final class TimeMilliSecondTickUnitSupplier implements TickUnitSupplier {
        @Override
        public double computeTickUnit(final double range) {
            unit = getTimeUnit(range);
            // The chosen threshold becomes the tick spacing, e.g. a range of 700 gives 1000,
            // one-second ticks.
            return unit.threshold;
        }
    }

    /**
     * Creates a formatter that displays millisecond values as hours, minutes,
     * seconds and milliseconds.
     */
    public TimeMilliSecondFormatter() {
        super();
        this.setTickUnitSupplier(new TimeMilliSecondTickUnitSupplier());
    }

    @Override
    public Number fromString(final String string) {
        return 0;
    }

    public final TickUnitSupplier getTickUnitSupplier() {
        return tickUnitSupplierProperty().get();
    }

    public final void setTickUnitSupplier(TickUnitSupplier tickUnitSupplier) {
        tickUnitSupplierProperty().set(tickUnitSupplier);
    }

    @Override
    protected void rangeUpdated() {
    }

    @Override
    public String toString(final Number number) {
        final long totalMs = number.longValue();
        final long totalMsAbs = Math.abs(totalMs);

        // Hours keep the value's sign, while minutes, seconds and milliseconds come from the
        // absolute value. Example: 3723456 gives 1 h, 2 min, 3 s and 456 ms, shown as "1:02:03"
        // under a one-second unit.
        long hours = totalMs / (60 * 60 * 1000);
        long minutes = totalMsAbs / (60 * 1000) % 60;
        long seconds = totalMsAbs / 1000 % 60;
        long milliseconds = totalMsAbs % 1000;

        // unit holds the finest format until a tick unit has been computed.
        return unit.formatter.format(hours, minutes, seconds, milliseconds);
    }

    private interface TimeMilliConverter {
        String format(long hour, long minute, long second, long milli);
    }

    private static final class TimeMilliUnit {
        private final TimeMilliConverter formatter;
        private final int threshold;

        public TimeMilliUnit(TimeMilliConverter formatter, int threshold) {
            this.formatter = formatter;
            this.threshold = threshold;
        }

        @Override
        public String toString() {
            return formatter + " " + threshold;
        }

    }

    private static final TimeMilliConverter SECOND_MILLISECOND = (hour, minute, second, milli) -> String.format("%d:%02d:%02d.%03d", hour, minute, second, milli);
    private static final TimeMilliConverter MINUTE_SECOND = (hour, minute, second, milli) -> String.format("%d:%02d:%02d", hour, minute, second);
    private static final TimeMilliConverter HOUR_MINUTE = (hour, minute, second, milli) -> String.format("%d:%02d", hour, minute);
    private static final TimeMilliConverter HOUR = (hour, minute, second, milli) -> String.format("%dh", hour);

    /**
     * Thresholds rise strictly from 1 ms to 24 h, which getTimeUnit relies on to return the
     * smallest fitting entry.
     */
    protected static final TimeMilliUnit[] TIME_UNITS = {
            new TimeMilliUnit(SECOND_MILLISECOND, 1),
            new TimeMilliUnit(SECOND_MILLISECOND, 10),
            new TimeMilliUnit(SECOND_MILLISECOND, 100),
            new TimeMilliUnit(SECOND_MILLISECOND, 250),
            new TimeMilliUnit(SECOND_MILLISECOND, 500),
            new TimeMilliUnit(MINUTE_SECOND, 1000),
            new TimeMilliUnit(SECOND_MILLISECOND, 1500),
            new TimeMilliUnit(MINUTE_SECOND, 2 * 1000),
            new TimeMilliUnit(MINUTE_SECOND, 5 * 1000),
            new TimeMilliUnit(MINUTE_SECOND, 10 * 1000),
            new TimeMilliUnit(MINUTE_SECOND, 15 * 1000),
            new TimeMilliUnit(MINUTE_SECOND, 30 * 1000),
            new TimeMilliUnit(HOUR_MINUTE, 60 * 1000),
            new TimeMilliUnit(HOUR_MINUTE, 15 * 60 * 1000),
            new TimeMilliUnit(HOUR_MINUTE, 30 * 60 * 1000),
            new TimeMilliUnit(HOUR_MINUTE, 60 * 60 * 1000),
            new TimeMilliUnit(HOUR_MINUTE, 90 * 60 * 1000),
            new TimeMilliUnit(HOUR_MINUTE, 120 * 60 * 1000),
            new TimeMilliUnit(HOUR_MINUTE, 150 * 60 * 1000),
            new TimeMilliUnit(HOUR, 60 * 60 * 3 * 1000),
            new TimeMilliUnit(HOUR, 60 * 60 * 4 * 1000),
            new TimeMilliUnit(HOUR, 60 * 60 * 5 * 1000),
            new TimeMilliUnit(HOUR, 60 * 60 * 8 * 1000),
            new TimeMilliUnit(HOUR, 60 * 60 * 10 * 1000),
            new TimeMilliUnit(HOUR, 60 * 60 * 12 * 1000),
            new TimeMilliUnit(HOUR, 60 * 60 * 24 * 1000),
    };

    /**
     * Returns the first entry whose threshold is at least tickDiff, e.g. 300 gives the 500 ms
     * entry; anything above 24 h gets the last, hour-only entry.
     */
    public static TimeMilliUnit getTimeUnit(double tickDiff) {
        for (TimeMilliUnit unit : TIME_UNITS) {
            if (tickDiff <= unit.threshold) {
                return unit;
            }
        }
        return TIME_UNITS[TIME_UNITS.length - 1];
    }
}
