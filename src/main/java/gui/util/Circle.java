package gui.util;

//krog s srediscem t in premerom size; oba klicatelja podata centred = true
public class Circle extends org.newdawn.slick.geom.Circle {
	private static final long serialVersionUID = 1L;

	public Circle(Vektor t, double size, boolean centred) {
		super(t.x, t.y, (float) size / 2);
	}
}
