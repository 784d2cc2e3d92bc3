package com.peltevan.utils;

import android.graphics.Path;

/**
 * One stroke on the mosaic editor, kept so the strokes can be replayed after an undo.
 */
public class DrawPath {

	public enum TYPE {
		// painted in one colour
		COLOR,
		// grid mosaic
		GRID,
		// eraser
		CLEAR,
		// blur, which draws nothing
		BLUR
	}

	public Path path;
	public TYPE type;
	// the paint colour of a COLOR stroke
	public int color;
	// the stroke width it was drawn with
	public int width;
}
