package gui.util;

//premica skozi dve tocki
public class Premica {
	private Vektor a, b;

	public Premica(Vektor a, Vektor b) {
		this.a = a;
		this.b = b;
	}

	public Vektor smerniVektor() {
		return new Vektor(b.x - a.x, b.y - a.y);
	}

	//premica skozi t, pravokotna na to
	public Premica pravokotnica(Vektor t) {
		Vektor s = smerniVektor();
		return new Premica(t, Vektor.sestej(t, new Vektor(-s.y, s.x)));
	}
}
