/*
 * Hosts a Slick game inside an AWT panel: the constructor wraps a SlickCanvas that draws the given
 * RenderTree in a CanvasGameContainer, and start launches its loop once the panel is on screen.
 */
package gui.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Panel;

import org.newdawn.slick.CanvasGameContainer;
import org.newdawn.slick.SlickException;

public class Canvas2D extends Panel {
	private static final long serialVersionUID = 1L;
	private CanvasGameContainer container;

	public Canvas2D(int xsize, int ysize, RenderTree renderTree, Actor actor) {
		super(new BorderLayout());
		setPreferredSize(new Dimension(xsize, ysize));
		try {
			container = new CanvasGameContainer(new SlickCanvas(renderTree, actor, "", null));
			// Keeps the loop rendering even when the window lacks focus, so frames and actor calls
			// do not pause.
			container.getContainer().setAlwaysRender(true);
			add(container);
		} catch (SlickException e) {
			e.printStackTrace();
		}
	}

	//ko je platno ze na zaslonu
	public void start() {
		try {
			container.start();
		} catch (SlickException e) {
			e.printStackTrace();
		}
	}
}
