package kisensor;

import com.talvara.balance.Constants;
import com.talvara.balance.sensor.SensorConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * A stand-in for a KI-SENSOR Bluetooth IMU sensor (the device, which cannot be had here), for runs
 * on a host. The host joins it to the two ends of the RFCOMM socket the app opens: it reads the
 * app's one-byte commands (SensorConnection.START_STREAMING, STOP_STREAMING) and, while streaming,
 * writes 14-byte samples at 102.4 Hz: a 16-bit tick counter at 32768 ticks per second, then accel
 * x, y, z and gyro x, y, z as signed 16-bit counts, all little-endian.
 *
 * The host moves the device's clock on with advance(seconds). The samples come from a person
 * standing quietly with the sensor on the lower back, x axis up, y to the side, z forwards: the
 * body sways as an inverted pendulum forwards-backwards and sideways, each sway a sum of slow
 * sines.
 * Counts are m/s² times Constants.ka_balance and deg/s times Constants.gyro_scale_balance, plus
 * sensor noise of about half a count.
 *
 * For an FTSS test the host picks sitToStand(start, repetitions): the person, worn the same way
 * (x up, y to the right, z forwards), sits upright and from start on the device's clock does the
 * sit-to-stands. Each repetition of 3.2 s is a 1 s forward lean of the trunk to stand up, 0.6 s
 * standing, a 1.2 s lean to sit down and 0.4 s seated; a lean flexes the trunk to LEAN and back as
 * sin². The samples are then counts of the FTSS scale, Constants.ka_ftss and
 * Constants.gyro_scale_ftss; the app's FTSS path (IMU_signals, external data untrimmed) swaps x and
 * y after scaling, so x is its vertical and the leans show on z, where it looks for the events.
 */
public class KiSensorDevice {

    public static final double SAMPLE_RATE = 102.4;
    /** 32768 ticks per second at 102.4 samples per second. */
    public static final int TICKS_PER_SAMPLE = 320;

    private static final double G = 9.81;
    /** Height of the sensor above the ankles (m). */
    private static final double HEIGHT = 1.0;
    /** Forwards-backwards sway: amplitudes (rad), frequencies (Hz), phases (rad). */
    private static final double[][] SWAY_AP = {{0.008, 0.004, 0.0015}, {0.15, 0.4, 1.1}, {0.0, 1.3, 2.1}};
    /** Sideways sway. */
    private static final double[][] SWAY_ML = {{0.004, 0.002, 0.0008}, {0.2, 0.55, 1.3}, {0.7, 2.5, 0.4}};
    /** Deepest trunk flexion of a sit-to-stand lean (rad, about 30°). */
    private static final double LEAN = 0.5;

    private final InputStream commands;
    private final OutputStream samples;
    private final Random noise;

    private boolean streaming = false;
    private double clock = 0;
    private long sampleIndex = 0;
    private int samplesSent = 0;
    /** Sit-to-stand mode: none while repetitions is 0 (standing). */
    private double sitToStandStart = 0;
    private int repetitions = 0;

    public KiSensorDevice(InputStream commands, OutputStream samples, long seed) {
        this.commands = commands;
        this.samples = samples;
        this.noise = new Random(seed);
    }

    public boolean isStreaming() {
        return streaming;
    }

    /** Samples written since power-on. */
    public int getSamplesSent() {
        return samplesSent;
    }

    /** From now on the person sits and, from start (s of the device clock), does sit-to-stands. */
    public void sitToStand(double start, int repetitions) {
        this.sitToStandStart = start;
        this.repetitions = repetitions;
    }

    /** Acts on every command the app has sent so far. */
    public void answerCommands() throws IOException {
        while (commands.available() > 0) {
            int command = commands.read();
            if (command == SensorConnection.START_STREAMING) {
                streaming = true;
            } else if (command == SensorConnection.STOP_STREAMING) {
                streaming = false;
            }
        }
    }

    /**
     * Answers the pending commands, then lets the given time pass: while streaming, the samples of
     * that time are written. Returns the number of samples written.
     */
    public int advance(double seconds) throws IOException {
        answerCommands();
        clock += seconds;
        long due = (long) Math.floor(clock * SAMPLE_RATE);
        int n = (int) (due - sampleIndex);
        if (!streaming) {
            sampleIndex = due;
            return 0;
        }
        byte[] out = new byte[n * SensorConnection.SAMPLE_SIZE];
        for (int i = 0; i < n; i++) {
            putSample(out, i * SensorConnection.SAMPLE_SIZE, sampleIndex++);
        }
        samples.write(out);
        samples.flush();
        samplesSent += n;
        return n;
    }

    private void putSample(byte[] out, int at, long index) {
        double t = index / SAMPLE_RATE;
        double ax, ay, az, gy, gz, ka, gyroScale;
        if (repetitions > 0) {
            // Flexing forwards tilts z down and turns the negative way about y.
            double flexion = flexion(t, 0);
            ax = G * Math.cos(flexion);
            ay = 0;
            az = -G * Math.sin(flexion);
            gy = -Math.toDegrees(flexion(t, 1));
            gz = 0;
            ka = Constants.ka_ftss;
            gyroScale = Constants.gyro_scale_ftss;
        } else {
            double ap = sway(SWAY_AP, t, 0), apRate = sway(SWAY_AP, t, 1), apAccel = sway(SWAY_AP, t, 2);
            double ml = sway(SWAY_ML, t, 0), mlRate = sway(SWAY_ML, t, 1), mlAccel = sway(SWAY_ML, t, 2);

            // Gravity along the tilted axes plus the pendulum's own acceleration at the sensor.
            ax = G * Math.cos(ap) * Math.cos(ml);
            ay = G * Math.sin(ml) + HEIGHT * mlAccel;
            az = G * Math.sin(ap) + HEIGHT * apAccel;
            // Forwards-backwards sway turns about the y axis, sideways sway about the z axis.
            gy = Math.toDegrees(apRate);
            gz = Math.toDegrees(mlRate);
            ka = Constants.ka_balance;
            gyroScale = Constants.gyro_scale_balance;
        }

        putShort(out, at, (int) ((index * TICKS_PER_SAMPLE) & 0xFFFF));
        putShort(out, at + 2, counts(ax * ka));
        putShort(out, at + 4, counts(ay * ka));
        putShort(out, at + 6, counts(az * ka));
        putShort(out, at + 8, counts(0));
        putShort(out, at + 10, counts(gy * gyroScale));
        putShort(out, at + 12, counts(gz * gyroScale));
    }

    /** Trunk flexion of the sit-to-stands (rad, derivative 0) or its rate (rad/s, derivative 1). */
    private double flexion(double t, int derivative) {
        double sum = 0;
        for (int r = 0; r < repetitions; r++) {
            double since = t - sitToStandStart - 3.2 * r;
            sum += lean(since, 1.0, derivative) + lean(since - 1.6, 1.2, derivative);
        }
        return sum;
    }

    /** A lean to LEAN and back within the duration, shaped sin². */
    private static double lean(double t, double duration, int derivative) {
        if (t < 0 || t > duration) {
            return 0;
        }
        double phase = Math.PI * t / duration;
        return derivative == 0 ? LEAN * Math.sin(phase) * Math.sin(phase) : LEAN * Math.PI / duration * Math.sin(2 * phase);
    }

    /** Angle (derivative 0), rate (1) or angular acceleration (2) of a sum of sines. */
    private static double sway(double[][] s, double t, int derivative) {
        double sum = 0;
        for (int k = 0; k < s[0].length; k++) {
            double w = 2 * Math.PI * s[1][k];
            double phase = w * t + s[2][k];
            if (derivative == 0) {
                sum += s[0][k] * Math.sin(phase);
            } else if (derivative == 1) {
                sum += s[0][k] * w * Math.cos(phase);
            } else {
                sum -= s[0][k] * w * w * Math.sin(phase);
            }
        }
        return sum;
    }

    private int counts(double value) {
        long c = Math.round(value + 0.5 * noise.nextGaussian());
        return (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, c));
    }

    private static void putShort(byte[] out, int at, int value) {
        out[at] = (byte) value;
        out[at + 1] = (byte) (value >> 8);
    }
}
