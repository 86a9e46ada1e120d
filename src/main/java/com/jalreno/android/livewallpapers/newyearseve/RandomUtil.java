/*
 * Static helpers returning a random float in [min, max), an int in [min, max] inclusive, or a
 * coin-flip boolean.
 */
package com.jalreno.android.livewallpapers.newyearseve;

import java.util.Random;

public class RandomUtil {

	public static float randomFloat(float min, float max) {
		return new Random().nextFloat() * (max - min) + min;	
	}
	

	public static int randomInt(int min, int max) {
	    return new Random().nextInt(max - min + 1) + min;
	}
	
	public static boolean randomBoolean() {
		return Math.random() < 0.5;
	}
	

}
