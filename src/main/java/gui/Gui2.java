/*
 * Replays a text stream of game events as an animated two-player space battle. init sizes the
 * layout, adds the initial Renderables to a shared RenderTree, opens either a Slick game container
 * or a JFrame2D window, and starts a background thread running run(). That thread reads lines from
 * standard input or a URL and parses each into a Message. It dispatches on the command's first
 * letter to create or update Planet, Fleet, Score and Text objects that the renderer draws. A new
 * tick is detected when a P line follows any command other than P or U. The inner classes read the
 * outer space and universe fields to turn game coordinates into screen pixels.
 */
package gui;

import gui.util.Actor;
import gui.util.Canvas2D;
import gui.util.Circle;
import gui.util.JFrame2D;
import gui.util.Premica;
import gui.util.RenderTree;
import gui.util.Renderable;
import gui.util.SlickCanvas;
import gui.util.Vektor;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JApplet;

import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.TrueTypeFont;
import org.newdawn.slick.fills.GradientFill;
import org.newdawn.slick.geom.Path;
import org.newdawn.slick.geom.Rectangle;

public class Gui2 extends JApplet implements Runnable{
	private static final long serialVersionUID = 5474623202426686288L;
	
	/**
	 * Besides running run(), this thread object is the monitor run() waits on: once at start until
	 * notified, then for speed milliseconds after each tick.
	 */
	public Thread thread;
	private RenderTree renderTree;
	private Actor actor;
	private int xsize, ysize;
	Space space;
	Universe universe;
	Score score;
	private Text player1, player2;
	private Text result, result2;
	int xnum = 10, ynum = 10;
	/**
	 * Pause in milliseconds after each tick, also passed to each new Fleet as the duration of one
	 * tick.
	 */
	int speed = 1000;
	/**
	 * True opens a Slick AppGameContainer; false opens a JFrame2D with resize handling.
	 */
	boolean slick = true;
	/**
	 * Set to true just before run() blocks waiting to be notified, and to false if that wait is
	 * interrupted.
	 */
	public boolean waiting = true;
	String source = "stdin://";
	/**
	 * Shared by all renderables and created lazily by the first render that finds them null;
	 * planetFont is set to the same object as fleetFont.
	 */
	TrueTypeFont textFont,planetFont,fleetFont;
	
	public static void main(String[] args) throws FileNotFoundException {
		// Default 100 ms per tick; a missing or unparsable first argument leaves it unchanged.
		int speed = 100;
		if (args.length > 0)
			try{
		speed = Integer.parseInt(args[0]);
		}catch(Exception e ){}
	Gui2 gui1 = new Gui2(speed) ;

	gui1.init(false);


	}


	/**
	 * Applet entry point: the size and the src and speed parameters come from the applet instead
	 * of the defaults.
	 */
	public void init() {

		init(true);
	}

	public void init(boolean applet) {
		xsize = 900;
		ysize = 700;
		if(applet){
			xsize = getSize().width;
			ysize = getSize().height;
			source = getParameter("src");
			if (getParameter("speed") != null)
				speed = Integer.parseInt(getParameter("speed"));
		}
		// With the 900x700 default, fieldwidth is (900-100)/2 = 400, fieldheight is 575 and size =
		// min(400/10, 575/10) = 40, so the two result lines sit at y = 530 and 560.
		int fieldwidth = ((xsize-50)-50)/2;
		int fieldheight = ysize - 100 - 25;
		int size = Math.min(fieldwidth / xnum,fieldheight / ynum);

		thread = new Thread(this,"main game thread");
		renderTree = new RenderTree();
		renderTree.add(new Background(xsize,ysize));
		renderTree.add(new Text("Batalja spaziale",new Point(240,25),20));
		player1 = new Text("?",new Point(25,100 - 5),16);
		renderTree.add(player1); 

		
		player2 = new Text("?",new Point(25 + fieldwidth + 50,100 - 5),16);
        renderTree.add(player2); 
        
		result = new Text("",new Point( 25,100 + size*ynum + 30 ),20);
        renderTree.add(result);

        result2 = new Text("",new Point( 25,100 + size*ynum + 60 ),16);
        renderTree.add(result2);
        
		// Space shifts this by 20 px and shrinks it by 40, so at 900x700 the drawing area is
		// 785x510 at (45,120).
		space = new Space(new Vektor(25,100),new Vektor(xsize - 75 , ysize - 150));
        // Starts with the world size equal to the pixel size, a scale of 1, until a U line
        // replaces it.
        universe = new Universe(space.size);
        score = new Score();
        
        renderTree.add(space);
        renderTree.add(score);
        actor = new Actor(this);
		if(applet){
		// Only the applet adds its own canvas; the standalone path draws through the Slick
		// container or JFrame2D.
		Canvas2D canvas = new Canvas2D(xsize, ysize, renderTree,actor);
		add(canvas);
		canvas.setVisible(true);}
		if (slick) {
					try {
						AppGameContainer app = new AppGameContainer (new SlickCanvas(renderTree,actor,"Batalja spaziale",this), xsize, ysize,false);

				
						System.out.println("1");
						thread.start();  
				app.setAlwaysRender(true);
				app.start();
				System.out.println("2");
					} catch (SlickException e) {
						e.printStackTrace();
					}
		}else{
		JFrame2D frame = new JFrame2D(xsize,ysize, renderTree,actor,"Batalja Spacjale");
		frame.addComponentListener( new ComponentListener() {

			public void componentResized(ComponentEvent evt) {
				resize((Component)evt.getSource());
			}

			public void componentHidden(ComponentEvent evt) {
				resize((Component)evt.getSource());
			}

			public void componentMoved(ComponentEvent evt) {
				resize((Component)evt.getSource());
			}

			public void componentShown(ComponentEvent evt) {
				resize((Component)evt.getSource());
			}
			
			// Every listener event funnels here, so moving or showing the frame also recomputes
			// the field, using the same 75/150 margins as init before Space removes its 40 px
			// border.
			public void resize(Component c){
				xsize = c.getWidth();
				ysize = c.getHeight();
				space.setSize(new Vektor(c.getWidth()-75,c.getHeight()-150));
			}
			});
			

		

		frame.setVisible(true);
		
		}
		thread.start();  
	}



	public void paint(){
	}

	public Gui2() {
		this(100);
	}
	
	public Gui2(int speed){
		this.speed = speed;
	}

	public String getNextLine()
	{
		{
			return "";
		}
	}


	/**
	 * Reads the event stream until end of input. Planets and fleets are keyed by the id in
	 * opts[1]; tickFleets collects fleets seen since the last tick boundary, and fadingFleets
	 * holds those that stopped updating until faded() lets them leave the render tree.
	 */
	public void run() {
		BufferedReader stdin;
		try {
			stdin = new BufferedReader( new  InputStreamReader(System.in));
			if (!source.equals("stdin://")) {
				InputStream is = null;
				try {
					URL u = new URL(source);
					is = u.openStream();
					stdin = new BufferedReader( new  InputStreamReader(is));
				} catch (MalformedURLException mue) {
					System.out.println("Ouch - a MalformedURLException happened.");
					mue.printStackTrace();
					// An unreadable source ends the whole process with status 1, not only this
					// thread.
					System.exit(1);
				} catch (IOException ioe) {
					System.out.println("Oops- an IOException happened.");
					ioe.printStackTrace();
					System.exit(1);
				}
			}

			HashMap<String,Planet> planets = new HashMap<String, Planet>();

			HashMap<String,Fleet> fleets = new HashMap<String, Fleet>();
			Vector<String> tickFleets = new Vector<String>();
			HashMap<String,Fleet> fadingFleets = new HashMap<String, Fleet>();
			try{
				// No line is read until another thread calls notify on this thread object.
				synchronized(thread){
					waiting = true;
					thread.wait();
				}
			}catch(InterruptedException e){
				waiting = false;
				e.printStackTrace();
			}

			char beforeCommand = ' ';
			for (;;) {
			
				String line = stdin.readLine();
				// End of input returns and ends the reader thread; nothing here closes the window.
				if (line == null)
					return;
				Message msg = new Message(line);
				// Lines with nothing before the first space, such as blank lines, are skipped.
				if (msg.command.length() == 0)
					continue;
				// A P right after any command other than P or U marks the first planet line of a
				// new tick, so the previous tick's fleets are settled here; for F,F,P,P this block
				// runs once, at the first P.
				if (msg.command.charAt(0)=='P'&&beforeCommand!='P'&&beforeCommand!='U') {
					Vector<String> toRemove = new Vector<String>();
					//old fleets which didn't update in the last tick
					for (String fleet : fleets.keySet()) {
						// A fleet absent from the last tick's F lines starts fading.
						if (!tickFleets.contains(fleet)) {
							fadingFleets.put(fleet, fleets.get(fleet));
						}
					}
					//fading fleets update
					for (String fleet : fadingFleets.keySet()) {
						// Dropping it from fleets means a later F line with the same id creates a
						// new Fleet.
						if(fleets.containsKey(fleet))
							fleets.remove(fleet);
						// With faded() returning true as written, every fading fleet is removed in
						// this same pass.
						if (fadingFleets.get(fleet).faded())
							toRemove.add(fleet);
					}
					// Removal waits until after the loop because removing from fadingFleets while
					// iterating its key set would throw ConcurrentModificationException.
					for (String fleet : toRemove) {
						renderTree.remove(fadingFleets.get(fleet));
						fadingFleets.remove(fleet);
					}
					tickFleets.clear();
					synchronized (thread) {
						try{
							// Holds the reader for speed milliseconds per tick; a notify on the
							// thread object cuts the pause short.
							thread.wait(speed);	
						}catch(Exception e){}
					}
				}
				
				// Recorded after the tick check so that check compares against the previous line's
				// command.
				beforeCommand = msg.command.charAt(0);
				// opts[0] is the command itself, so arguments start at opts[1].
				String[] opts = msg.alloptions.split(" ");

				switch (msg.command.charAt(0)) {
				//C <Ime> <Barva>   
				case 'C':
				{String name = opts[1];
				Color color = Color.blue;
				// Any colour other than "red" is treated as blue and names player2.
				if(opts[2].equals("red"))
					color = Color.red;
				if(color == Color.red){
					player1.setText(name);
					player1.setColor(color);
				}
				if(color == Color.blue){
					player2.setText(name);
					player2.setColor(color);};
				break;}
					

				//R <Ladje> <Barva>
				case 'R':
					// R lines give the count first and the colour second, unlike C lines.
					score.SetShips(opts[2],Integer.parseInt(opts[1]));
					break;
				case 'L':
					String igralec = opts[1]; String reason = opts[2];
					// Each L line adds another text at the same spot (100,100); none is removed.
					Text lostmessage = new Text("" + igralec +" - " + reason,new Point(100,100),30);
					renderTree.add(lostmessage);
					System.err.println(line);
					break;
				case 'U':
					// opts[1] and opts[2] are the world width and height; Universe divides the
					// pixel size by them, rescaling every planet and fleet on later renders.
					universe = new Universe(new Vektor(Integer.parseInt(opts[1]),Integer.parseInt(opts[2])));
					break;

				case 'F':

					// Fields: opts[1] id, opts[2] ships, opts[3] and opts[4] source and
					// destination planet ids, opts[5] ticks done, opts[6] total ticks. Both
					// planets must already exist from P lines, and the fleet takes the source
					// planet's colour.
					if (!fleets.containsKey(opts[1])) {
						fleets.put(opts[1], new Fleet(
								planets.get(opts[3]),
								planets.get(opts[4]),
								planets.get(opts[3]).color,
								Integer.parseInt(opts[2]),
								Integer.parseInt(opts[6]),speed));
						renderTree.add(fleets.get(opts[1]));

					} else {
						Fleet fleet = fleets.get(opts[1]);
						// For example, 3 of 6 ticks gives 0.5; the drawn position is driven
						// instead by elapsed time in Fleet.render.
						double position = (1.0 * Integer.parseInt(opts[5]))/Integer.parseInt(opts[6]);
						fleet.setPosition(position);
					}
					tickFleets.add(opts[1]);
					break;
				case 'P':
					// Fields: opts[1] id, opts[2] and opts[3] world x and y, opts[4] a float
					// scaled to value*5+5 (2.0 gives 15), opts[5] ships, opts[6] owner, where
					// anything other than red or blue is gray.
					if (!planets.containsKey(opts[1])) {
						Color color = Color.gray;
						if(opts[6].equals("red"))
							color = Color.red;
						if(opts[6].equals("blue"))
							color = Color.blue;
						planets.put(opts[1], new Planet(new Vektor(
								Integer.parseInt(opts[2]),Integer.parseInt(opts[3])),
								(int)(Float.parseFloat(opts[4])*5f+5f),
								color,
								Integer.parseInt(opts[5])));
						renderTree.add(planets.get(opts[1]));

					} else {
						Planet planet = planets.get(opts[1]);
						Color color = Color.gray;
						if(opts[6].equals("red"))
							color = Color.red;
						if(opts[6].equals("blue"))
							color = Color.blue;
						planet.setPosition(new Vektor(
								Integer.parseInt(opts[2]),Integer.parseInt(opts[3])));
						planet.size = (int)(Float.parseFloat(opts[4])*5f+5f);
						planet.color = color;
						planet.ships = Integer.parseInt(opts[5]);
					}
					break;

				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	

	/**
	 * Splits a protocol line into sender and command; a line without '>' is attributed to
	 * "Evaluator". "P 3 ..." gives command "P" and options "3", and "bot>C x red" gives sender
	 * "bot". A space after '>' leaves command empty, and "abc>" takes the else branch because
	 * split drops trailing empty strings.
	 */
	class Message {
	    public String sender;
	    public String command;
	    public String options;
	    public String alloptions;

	    public Message(String line) {
	    	sender = "";
	    	command = "";
	    	options = "";
	    	alloptions = "";
	        String[] line2 = line.split(">");
	        if (line2.length > 1) {
	            sender = line2[0];
	            if (line2.length > 1) {
	                alloptions = line2[1];
	                String[] line3 = line2[1].split(" ");
	                command = line3[0];
	                if (line3.length > 1) {
	                    // options holds only the first argument; run() uses alloptions instead.
	                    options = line3[1];
	                }
	            }
	        } else {
	            sender = "Evaluator";
	            alloptions = line;
                String[] line3 = line.split(" ");
                command = line3[0];
                if (line3.length > 1) {
                    options = line3[1];
                }
	        }
	    }
	    
	    public String toString() {
	    	return sender + " > " + alloptions;
	    }
	}
	
	
	/**
	 * Ignores its constructor arguments and fills the enclosing Gui2's current xsize and ysize
	 * each frame, so a resize takes effect without rebuilding it. Its z-index 0 is the lowest of
	 * the renderables here.
	 */
	class Background implements Renderable{

		public Background(int xsize,int ysize){
		}

		public int getZindex() {
			
			return 0;
		}

		public void render(Graphics g2d) {
			
			g2d.setColor(new Color(192,192,192));
			g2d.fillRect(0,0,xsize,ysize);
			
		}
		
	}
	
	class Text implements Renderable{
		private String text;
		private Point position;
		private int size;
		private Color color;
		
		
		public Text(String text,Point position,int size){
			this.text = text;
			this.position = position;
			this.size = size;
			this.color = Color.gray;
		}
		
		public void setText(String newtext){
			this.text = newtext;
		}
		
		public int getZindex() { return 1; }
	
		public void setColor(Color color){
			this.color = color;
		}
		
		public void render(Graphics g2d) {

			// The shared textFont takes the size of whichever Text renders first, and later Texts
			// reuse it whatever their own size; fleetFont and planetFont are created here at 11
			// pt.
			if (textFont == null) {
					
			textFont = new TrueTypeFont(new Font("Arial", Font.PLAIN, size), false);
			fleetFont = new TrueTypeFont(new Font("Arial", Font.PLAIN, 11), false);
			planetFont = fleetFont;
			  
			}
			g2d.setColor(color);
			g2d.setFont(textFont);
			// Drawn 25 px above the point given to the constructor.
			g2d.drawString(text, position.x, position.y - 25);
			
		}
	}
	
	
	class FadingText extends Text{
		long starttime;
		Color startcolor,fadeto;
		
		public FadingText(String text, Point position, int size,Color startcolor,Color fadeto) {
			super(text, position, size);
			this.startcolor = startcolor;
			this.fadeto = fadeto;
			this.starttime = System.currentTimeMillis();
			
		}
		
		public void render(Graphics g2d) {
			
			
		}
		
		
		
		
	}

	/**
	 * Draws a bar above the field, split between colours in proportion to the ship counts from R
	 * lines.
	 */
	class Score implements Renderable {
		HashMap<String,Integer> numShips = new HashMap<String, Integer>();


		public Score(){;};

		public void SetShips(String color, int ships)
		{
			// A repeated call for a colour replaces its count rather than adding to it.
			numShips.put(color,ships);
		}

		public void render(Graphics g2d) {
			int ships = 0;
			for (String color : numShips.keySet())
			{
				ships += numShips.get(color);
			}
			float left = 0;
			
			// The bar sits 10 px above the field's top-left corner and is 10 px high.
			g2d.translate(space.position.x, space.position.y - 10f);
		
			for (String color : numShips.keySet())
			{
				if (color.equals("red"))
					g2d.setColor(Color.red);
				if (color.equals("blue"))
					g2d.setColor(Color.blue);
				// Each segment is count * fieldWidth / total: with red 30, blue 10 and an 800 px
				// field, red spans 600 px and blue 200, laid out in the map's iteration order.
				g2d.fill(new Rectangle(left,0,numShips.get(color) * space.size.x / ships,10));
				left += numShips.get(color) * space.size.x / ships;
			}
			
			g2d.translate(-(space.position.x), -(space.position.y - 10));
		}

		public int getZindex() { return 2; }
	}


	/**
	 * Maps game coordinates to pixels: each factor is the current Space size over the world size,
	 * so an 800 px field over a 20 unit world gives 40. It reads space on every call, so resizing
	 * rescales without replacing this object.
	 */
	class Universe{
		private Vektor size;

		public Universe(Vektor size){
			this.size = size;
		}

		public void setSize(Vektor size){
			this.size = size;
		}

		public float xfactor(){
			return space.size.x/size.x;
		}

		public float yfactor(){
			return space.size.y/size.y;
		}
		public Vektor factor(){
			return new Vektor(xfactor(),yfactor());
		}

	}

	/**
	 * position and size describe the inner area, and render adds the 20 px border back, so at
	 * 900x700 the black box spans x 25 to 850 and y 100 to 650.
	 */
	class Space implements Renderable {
		private Vektor position, size;
		private BufferedImage img;

		public Space(Vektor position,Vektor size){
			this.position = new Vektor(position.x+20,position.y+20);
			setSize(size);
		}

		public void setSize(Vektor size)
		{
			this.size = new Vektor(	size.x-40,size.y-40);
		}

		public int getZindex(){ return 1; }

		public void render(Graphics g2d) {
			g2d.translate(space.position.x, space.position.y);
			g2d.setColor(Color.black);
			g2d.fillRect(-20, -20, (int)size.x+40, (int)size.y+40);
			g2d.translate(-space.position.x, -space.position.y);
		}


	}


	class Planet implements Renderable{
		private Vektor position;
		private int size;//abstract size in display dimensions
		private Color color;
		private int ships;

		/**
		 * Recomputed on every render as (int)(field width/150); 785 px gives 5.
		 */
		private float SIZEFACTOR = 5f;
		private Circle in,out;
		
		public Planet(Vektor position,int size,Color color,int ships){
			setPosition(position);
			this.size = size;
			this.color = color;
			this.ships = ships;
		}


		public void setPosition(Vektor position){
			this.position = position;
		}

		public Vektor getPosition(){
			return position;
		}




		/**
		 * Pixel size is size times SIZEFACTOR, so 15 with a factor of 5 gives 75.
		 */
		public float getSize(){
			return size*SIZEFACTOR;
		}

		public int getZindex(){ return 4; }

		public void render(Graphics g2d) {
			SIZEFACTOR = (int)(space.size.x/150);
			g2d.translate(space.position.x, space.position.y);
			double size = getSize();
			
			g2d.setColor(color);
			// The circles are built on the first render from the position, size and scale at that
			// moment and reused afterwards.
			if(in == null)
				in = new Circle(Vektor.zmnozi(position,universe.factor()),size,true);
			g2d.fill(in);

			g2d.setColor(Color.black);
			if (out==null)
				out = new Circle(Vektor.zmnozi(position,universe.factor()),size,true);
			g2d.draw(out);
			
			int fontsize = (int) (Math.max(11, 2 * SIZEFACTOR));
			g2d.setColor(Color.white);
			// Usually already set by Text.render to the 11 pt fleetFont, in which case fontsize
			// goes unused.
			if(planetFont==null){
				planetFont = new TrueTypeFont(new Font("Arial", Font.PLAIN, fontsize), false);
			}
			g2d.setFont(planetFont);
			String out = ""+ships;
			// Centres the ship count on the scaled planet position by subtracting half the text
			// width and height.
			g2d.drawString(out, (int)(universe.xfactor()*position.x - planetFont.getWidth(out) / 2f ), (int)(universe.yfactor()*position.y - planetFont.getHeight(out) / 2f ));
			g2d.translate(-space.position.x, -space.position.y);
		}


	}

	/**
	 * Progress comes from wall-clock time since creation, with ticks times ticktime milliseconds
	 * for the whole trip.
	 */
	class Fleet implements Renderable{
		private Planet source;
		private Planet destination;
		private Color color;
		private int ships;
		private float SIZEFACTOR = 5f;
		private float position = 0;
		private float myposition = 0;
		private int ticks;
		private int ticktime;
		private long startTime;
		private Vektor direction;
		private float distance;

		public Fleet(Planet source,Planet destination,Color color,int ships,int ticks,int ticktime){
			this.source = source;
			this.destination = destination;
			this.color = color;
			this.ships = ships;
			this.ticks = ticks;
			this.ticktime = ticktime;
			this.startTime = System.currentTimeMillis();
			this.position = 0;
			direction = (new Premica(this.source.getPosition(),this.destination.getPosition()).smerniVektor()).enotski();
			distance = (float)Vektor.razdalja(this.source.getPosition(),this.destination.getPosition());
			double distance2 = Vektor.razdalja(Vektor.sestej(this.source.getPosition(),direction),this.destination.getPosition());
			
			// If one step of direction from the source lands farther from the destination than the
			// source itself, the vector is reversed: from (0,0) to (10,0), a direction of (-1,0)
			// gives 11 > 10 and is flipped.
			if(distance2>distance){
				direction.primnozi(-1);
			}
			
		}
	

		public int getZindex(){ return 3; }

		public void setPosition(double position){

		}

		public boolean faded(){
			return true;
		}

		public void render(Graphics g2d) {
			// myposition keeps progress up to 2 to narrow the trail after arrival, while position
			// is capped at 1 so the fleet stops at the destination.
			myposition = position;
			if(myposition > 2){
				myposition = 2;
			}
			if (position >1)
				position = 1; 
			SIZEFACTOR = (int)(space.size.x/150);
			
			g2d.translate(space.position.x, space.position.y);
			g2d.setColor(color);

			// The current point in world coordinates is the source plus direction times the
			// travelled share of the distance.
			Vektor position = Vektor.sestej(source.getPosition(), Vektor.zmnozi(direction, distance*this.position));
			int fontsize = (int)(Math.max(10, 2 * SIZEFACTOR));
			if(fleetFont==null){
				fleetFont = new TrueTypeFont(new Font("Arial", Font.PLAIN, fontsize), false);
			}
			g2d.setFont(fleetFont);
			String out = ""+ships;

			float width = fleetFont.getWidth(out) * 1.5f;


			Vektor factor = new Vektor(universe.xfactor(),universe.yfactor());
			// The trail is drawn only once the scaled point is at least half the source's pixel
			// size, minus width, away from the source centre.
			if(Vektor.razdalja(Vektor.zmnozi(factor,position), Vektor.zmnozi(factor, source.getPosition())) >= (source.getSize()/2f)-width){
				Vektor trailTo = Vektor.sestej(Vektor.zmnozi(factor,source.getPosition()),Vektor.zmnozi(direction,source.getSize()/2f));
			
				// Scales the circle by ships*0.0025 clamped to 1..2.5: up to 400 ships gives 1,
				// 800 gives 2, and 1000 or more gives 2.5.
				float size = width * (float) Math.max(Math.min(ships*0.0025,2.5),1);
	
				Path p = new Path(trailTo.x,trailTo.y);
				
				// Half-width offset across the line from trailTo to the fleet; the triangle's base
				// ends are the fleet point plus and minus this offset.
				Vektor v1 = (new Premica(trailTo,Vektor.zmnozi(factor,position)).pravokotnica(Vektor.zmnozi(factor,position)).smerniVektor()).enotski().primnozi(width/2f);
				// Between 1 and 2 the base narrows linearly: progress 1.5 halves it and 2
				// collapses the trail.
				if (myposition>1){
					float f = 2-myposition;
					if (f<0)
						f = 0;
					v1.primnozi(f);
				}
				Vektor v2 = Vektor.sestej(Vektor.zmnozi(factor,position),v1);
				p.lineTo(v2.x,v2.y);
				v1.primnozi(-1); //inverse
				v2 = Vektor.sestej(Vektor.zmnozi(factor,position),v1);
				p.lineTo(v2.x,v2.y);
				p.close();
				// Colour runs from the fleet colour at the fleet end to black at trailTo on the
				// source edge.
				GradientFill gradient = new GradientFill(universe.factor().primnozi(position).getVector2f(),color, trailTo.getVector2f(), Color.black,false);
				g2d.fill(p, gradient);
				if(g2d.isAntiAlias())
					g2d.draw(p, gradient);
				// Circle and label appear only before arrival, so a fleet past 1 keeps only its
				// shrinking trail.
				if (this.position<1) {
					g2d.setColor(color);
					Circle c = new Circle(new Vektor(universe.xfactor()*position.x,universe.yfactor()*position.y),size,true);
					g2d.fill(c);
					if(g2d.isAntiAlias())
						g2d.draw(c);
				}
				
			}
			
			
			
			g2d.setColor(Color.white);
			if (this.position<1) {
				g2d.drawString(out, universe.xfactor() * position.x - fleetFont.getWidth(out) / 2f, universe.yfactor() * position.y - fleetFont.getHeight(out) / 2f);
			}
			// Progress for the next frame: with 5 ticks of 1000 ms, 2500 ms after creation gives
			// 0.5. This frame already used the value set by the previous render.
			long now = System.currentTimeMillis()-startTime;
			long end = ticks*ticktime;
			this.position = myposition;
			this.position = 1.0f*now/end;
			
			g2d.translate(-space.position.x, -space.position.y);
		}


	}
}
