package gui.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.newdawn.slick.Graphics;

//vse kar se narise, urejeno po z-indeksu; bralna nit dodaja in brise, medtem ko risalna nit rise
public class RenderTree {
	private List<Renderable> items = new CopyOnWriteArrayList<Renderable>();

	public synchronized void add(Renderable item) {
		int i = 0;
		while (i < items.size() && items.get(i).getZindex() <= item.getZindex())
			i++;
		items.add(i, item);
	}

	public void remove(Renderable item) {
		items.remove(item);
	}

	public void render(Graphics g2d) {
		for (Renderable item : items)
			item.render(g2d);
	}
}
