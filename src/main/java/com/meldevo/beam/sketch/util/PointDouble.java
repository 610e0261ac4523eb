package com.meldevo.beam.sketch.util;

/**
 * A point of two doubles (canvas fractions or latitude/longitude), as carried by the IEEE 754
 * Base64 encoding in PointDouble_IEEE754.
 */
public class PointDouble implements Cloneable {

	private double x;
	private double y;

	public PointDouble(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
