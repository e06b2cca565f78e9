/*
 * Sums the squared FFT magnitude of each bin passed to add, and calculate turns their mean into
 * the level and resets the sums, so all of a capture's bins must be added before calculate is
 * called.
 */
package jeck.emiaj.Visualizer;

/**
 * One bar of {@link com.lorvalia.mlarat.mum_2}. The FFT bins of the band are added one by one
 * (real and imaginary byte), then calculate() turns their mean power into the level, in thousandths
 * of a dB (mdB), and starts over for the next capture. A full-scale bin gives about 45 dB, so levels
 * stay under the view's MAX_MDB of 50000; silence gives 0.
 */
public class Band {
	private int level;
	private long power;
	private int bins;

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void add(byte re, byte im) {
		// The bytes widen to int before multiplying, so the worst bin (-128, -128) adds 16384 +
		// 16384 = 32768.
		power += re * re + im * im;
		bins++;
	}

	public void calculate() {
		double meanPower = bins > 0 ? (double) power / bins : 0;

		// 10 * log10(power) dB, times 1000 for mdB; below 1 (or no bins) the band is silent.
		level = meanPower > 1 ? (int) Math.round(10000 * Math.log10(meanPower)) : 0;

		// Clearing both sums makes each capture start from zero instead of averaging in older
		// captures.
		power = 0;
		bins = 0;
	}
}
