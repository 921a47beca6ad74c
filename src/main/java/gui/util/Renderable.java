/*
 * Item that RenderTree draws in ascending z-index order, higher ones on top.
 */
package gui.util;

import org.newdawn.slick.Graphics;

public interface Renderable {
	public int getZindex();

	public void render(Graphics g2d);
}
