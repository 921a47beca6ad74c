/*
 * Slick game that calls the Actor on every update tick, waking a waiting Gui2 thread, and draws
 * the whole RenderTree in z order on every render.
 */
package gui.util;

import gui.Gui2;

import org.newdawn.slick.BasicGame;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;

public class SlickCanvas extends BasicGame {
	private RenderTree renderTree;
	private Actor actor;

	public SlickCanvas(RenderTree renderTree, Actor actor, String title, Gui2 gui) {
		super(title);
		this.renderTree = renderTree;
		this.actor = actor;
	}

	public void init(GameContainer container) {
	}

	public void update(GameContainer container, int delta) {
		actor.act();
	}

	public void render(GameContainer container, Graphics g2d) {
		renderTree.render(g2d);
	}
}
