package gui.util;

//krog s premerom size; centred: t je sredisce, sicer levi zgornji kot
public class Circle extends org.newdawn.slick.geom.Circle {
	private static final long serialVersionUID = 1L;

	public Circle(Vektor t, double size, boolean centred) {
		super(centred ? t.x : t.x + (float) size / 2, centred ? t.y : t.y + (float) size / 2, (float) size / 2);
	}
}
