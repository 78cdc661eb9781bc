/*
 * Collects statistics over every added value and also sorts each value into one of a list of
 * HistogramEntry buckets whose limits grow on a logarithmic scale. The constructor lays out
 * buckets from 0 up to 10^decades, with bucketsPerDecade steps per power of ten, and ends with one
 * wide bucket up to Double.MAX_VALUE. add updates the overall statistic first and then the bucket
 * that holds the value.
 */
package de.fenlaren.catsit.support;

import java.util.ArrayList;

public class LogSampleHistogram extends SampleStatistic {
	private ArrayList<HistogramEntry> buckets;
	private int decades;
	private int bucketsPerDecade;

	public LogSampleHistogram(int decades, int bucketsPerDecade) {
		super();
		this.decades=decades;
		if (decades<1) {
			throw new IllegalArgumentException("decades must be >0");
		}
		this.bucketsPerDecade=bucketsPerDecade;
		if (bucketsPerDecade<1) {
			throw new IllegalArgumentException("buckets per decade must be >0");
		}
		assert (bucketsPerDecade==10);
		buckets=new ArrayList<HistogramEntry>();
		double lastLimit=0;
		double nextLimit;
		double decadestep=1.0/bucketsPerDecade;
		double decade=0;
		// With 10 buckets per decade the first bucket is [0,1), because 10^0 is 1, the next is
		// about [1,1.259), and each later limit is 10^0.1 times the one before it.
		for (; decade<=decades; decade+=decadestep) {
			nextLimit=Math.pow(10, decade);
			buckets.add(new HistogramEntry(lastLimit, nextLimit));
			lastLimit=nextLimit;
		}
		// Round errors reduction
		decade=decades;
		buckets.add(new HistogramEntry(lastLimit, Math.pow(10, decade)));
		buckets.add(new HistogramEntry(Math.pow(10, decade), Double.MAX_VALUE));
	}
	
	@Override
	public void add(double val) {
		super.add(val);
		// Only the first matching bucket takes the value; a negative value, or Double.MAX_VALUE
		// itself, matches no bucket and is counted only in the overall statistic.
		for (HistogramEntry he:buckets) {
			if (he.isInLimits(val)) {
				he.add(val);
				break;
			}
		}
	}

	public ArrayList<HistogramEntry> getBuckets() {
		return buckets;
	}

	@Override
	public String toString() {
		return "LogSampleHistogram [buckets=" + buckets + ", decades=" + decades + ", bucketsPerDecade="
				+ bucketsPerDecade + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + buckets.hashCode();
		result = prime * result + bucketsPerDecade;
		result = prime * result + decades;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		LogSampleHistogram other = (LogSampleHistogram) obj;
		if (decades != other.decades)
			return false;
		if (bucketsPerDecade != other.bucketsPerDecade)
			return false;
		if (!buckets.equals(other.buckets))
			return false;
		return true;
	}
	
	
	
}
