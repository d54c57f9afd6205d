package com.game.flow.model;

/**
 * A level's state: 0 open, 1 passed, 2 perfect, 3 locked.
 */
public class LevelState {
	public int state = 0;

	public LevelState(int state) {
		this.state = state;
	}
}
