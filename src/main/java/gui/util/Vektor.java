/*
 * Mutable 2D float vector: static helpers return new vectors, while primnozi scales this one in
 * place and returns it for chaining.
 */
package gui.util;

import org.newdawn.slick.geom.Vector2f;

public class Vektor {
	public float x, y;

	public Vektor(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static Vektor sestej(Vektor a, Vektor b) {
		return new Vektor(a.x + b.x, a.y + b.y);
	}

	/**
	 * Component-wise product, not a dot product: (2,3) and (4,5) give (8,15).
	 */
	public static Vektor zmnozi(Vektor a, Vektor b) {
		return new Vektor(a.x * b.x, a.y * b.y);
	}

	public static Vektor zmnozi(Vektor v, float f) {
		return new Vektor(v.x * f, v.y * f);
	}

	public static double razdalja(Vektor a, Vektor b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	public Vektor primnozi(float f) {
		x *= f;
		y *= f;
		return this;
	}

	public Vektor primnozi(Vektor v) {
		x *= v.x;
		y *= v.y;
		return this;
	}

	/**
	 * Divides by the hypot length, so (3,4) gives (0.6,0.8); for (0,0) both components become NaN.
	 */
	public Vektor enotski() {
		float dolzina = (float) Math.hypot(x, y);
		return new Vektor(x / dolzina, y / dolzina);
	}

	public Vector2f getVector2f() {
		return new Vector2f(x, y);
	}
}
