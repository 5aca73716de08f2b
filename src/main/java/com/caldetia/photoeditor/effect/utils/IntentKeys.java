package com.caldetia.photoeditor.effect.utils;

/** Intent extra keys and the effect names that KEY_EFFECT carries. */
public class IntentKeys {
	public static final String KEY_EFFECT = "effect";
	public static final String NEON = "neon";
	public static final String FRAMES = "frames";
	public static final String WINGS = "wings";
	public static final String DRIP = "drip";
	public static final String MOTION = "motion";
}
