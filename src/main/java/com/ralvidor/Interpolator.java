/*
 * Moves an integer from a start value to an end value over a duration in caller-supplied time
 * units; advance adds time, clamped to the duration, and getCurrent reads the value at the elapsed
 * point.
 */
package com.ralvidor;

public class Interpolator {

	public final static int LINEAR=1;

	public int duration, elapsed;
	public int  [] range;
	public int mode;

	public Interpolator() {
		range = new int [3]; 
	}

	public void startLinear(int start, int end, int t) {
		start(start, end, t, LINEAR);
	}

	public void start(int start, int end, int t, int mode) {
		duration = t;
		this.elapsed = 0;
		this.mode =  mode;
		range[0] = start;
		range[2] = end;

	}

	public void restart() {
		// Heads back from the current value to the old start over the time already spent;
		// getCurrent and elapsed are read before start resets them.
		start(getCurrent(), range[0], this.elapsed, this.mode);
	}


	

	public boolean advance(int t) {
		if (elapsed == duration) {
			return false;
		}
		elapsed+=t;
		if (elapsed>duration) {
			elapsed=duration;
		}
		return true;
	}

	public boolean isDone() {
		return (elapsed==duration);
	}

	public int getStart() {
		return interpolate( range, 0);
	}

	public int getCurrent() {
		
		return interpolate( range, elapsed);
	}

	public int getEnd() {
		
		return interpolate( range, duration);
	}

	private int interpolate( int [] range, int elapsed) {
		int value = 0;
		if (duration==0) {
			value =  range[0];
		} else {
			switch (mode) {
				case LINEAR : 
					// Multiplies before dividing: start 10, end 30, duration 4 and elapsed 1 give
					// 10 + 20/4 = 15.
					value = range[0] + elapsed * (range[2]-range[0])/duration;
					break;
			}
		}
		return value;
	}

}
