/*
 * Top-level window holding one Canvas2D of the given size; closing it exits the program.
 */
package gui.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class JFrame2D extends JFrame {
	private static final long serialVersionUID = 1L;

	public JFrame2D(int xsize, int ysize, RenderTree renderTree, Actor actor, String title) {
		super(title);
		final Canvas2D canvas = new Canvas2D(xsize, ysize, renderTree, actor);
		add(canvas);
		setSize(xsize, ysize);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// The Slick loop starts only after the window opens, because Canvas2D.start needs the
		// canvas already on screen.
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				canvas.start();
			}
		});
	}
}
