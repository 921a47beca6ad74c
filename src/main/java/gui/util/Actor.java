package gui.util;

import gui.Gui2;

//zbudi nit, ki bere posnetek, ko se okno prvic posodobi
public class Actor {
	private Gui2 gui;

	public Actor(Gui2 gui) {
		this.gui = gui;
	}

	public void act() {
		synchronized (gui.thread) {
			if (gui.waiting) {
				gui.waiting = false;
				gui.thread.notify();
			}
		}
	}
}
