package com.alvovan.lib.repository.model;

/**
 * A point of a game's shape: its index along the path and its position.
 */
public class Point {
	protected int index;
	protected float x;
	protected float y;

	public Point(int index, float x, float y) {
		this.index = index;
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
