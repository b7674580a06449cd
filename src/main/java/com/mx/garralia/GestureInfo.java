/*
 * Built by GestureInflater; OverlayGestureListener compares a stroke with directions through
 * List.equals.
 */
package com.mx.garralia;

import java.util.List;

/**
 * A stored gesture: the directions of its stroke and the command it runs.
 */
public final class GestureInfo {
	final List<Integer> directions;
	final int command;

	GestureInfo(List<Integer> directions, int command) {
		this.directions = directions;
		this.command = command;
	}
}
