/*
 * An immutable notification to schedule, with its delay, work name and texts. Being Serializable
 * lets PushDataCache write it to disk.
 */
package com.velbedor;

import java.io.Serializable;

/**
 * A local notification to schedule: after time minutes, title and des are shown. name keys the
 * unique work.
 */
public class PauseAction implements Serializable {
	/**
	 * The delay in minutes. It is a double, so fractions of a minute can be given.
	 */
	private final double time;
	private final String name;
	private final String title;
	private final String des;

	public PauseAction(double time, String name, String title, String des) {
		this.time = time;
		this.name = name;
		this.title = title;
		this.des = des;
	}

	public double getTime() {
		return time;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getDes() {
		return des;
	}
}
