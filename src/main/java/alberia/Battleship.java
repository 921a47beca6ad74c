/*
 * Referees a two-player Battleship match in which each player keeps its own hidden board and
 * answers every shot at it with W, H or D. play relays each shot to the opponent and relays the
 * answer back to the shooter. validateShooting and validateResponse reject malformed or impossible
 * moves, and a rejected move makes that player lose. Each answer is recorded by check in the
 * player's Field and boat counts. checkField then searches by backtracking for a placement of the
 * remaining boats that fits every answer so far, and caches one such placement in possibleField.
 * validateShooting must run before validateResponse because the shot passes between them in
 * shootingAt.
 */
package alberia;

import java.awt.Point;
import java.util.HashMap;

public class Battleship extends Evaluator {
	/**
	 * Per player, the answers it has given about its own board: ' ' for unanswered, otherwise W, H
	 * or D.
	 */
	private HashMap<Player, Field> fields;
	/**
	 * Per player, how many boats of each length (the index) are not yet destroyed; check lowers
	 * these as D answers arrive.
	 */
	private HashMap<Player, int[]> boats;
	/**
	 * Per player, the last full layout found by checkField, with its placed boats marked D, used
	 * to accept agreeing answers without a new search.
	 */
	private HashMap<Player, Field> possibleField;
	/**
	 * Boat counts indexed by length, copied to each player: one of length 2, two of length 3, one
	 * of length 4.
	 */
	private int[] startBoats;
	private int xsize, ysize;

	/**
	 * Grid of answer characters indexed as boxes[x][y].
	 */
	class Field implements Cloneable {
		private int xsize, ysize;
		private char[][] boxes;

		public Field(int xsize, int ysize) {
			this.xsize = xsize;
			this.ysize = ysize;
			boxes = new char[xsize][ysize];
			for (int x=0; x<xsize; x++) {
				for (int y=0; y<ysize; y++) {
					boxes[x][y] = ' ';
				}
			}
		}
		/**
		 * Runs the public constructor, then replaces its grid with the given array, which clone
		 * passes fresh.
		 */
		private Field(int xsize, int ysize, char[][] boxes) {
			this(xsize, ysize);
			this.boxes = boxes;
		}

		/**
		 * Off-board coordinates read as 'W', so walks along a row stop at the edge and the edge
		 * counts as water.
		 */
		public char get(int x, int y) {
			if (x < 0 || x > xsize - 1 || y < 0 || y > ysize - 1) 
				return 'W';
			return boxes[x][y];
		}
		public void set(int x, int y, char value) {
			boxes[x][y] = value;
		}
		
		public String toString() {
			String str = "";
			for (int x = 0; x < xsize; x++) {
				for (int y = 0; y < ysize; y++) {
					str += boxes[y][x];
				}
				str += "\n";
			}
			return str;
		}

		/**
		 * Copies every cell so the search can mark trial boats without touching the caller's grid.
		 */
		public Field clone() {
			char[][] newboxes = new char[xsize][ysize];
			for (int x = 0; x < xsize; x++) {
				for (int y = 0; y < ysize; y++) {
					newboxes[x][y] = boxes[x][y];
				}
			}
			
			return new Field(this.xsize, this.ysize, newboxes);
		}
	}

	/**
	 * Message of the latest validation failure, put into the loss line by play.
	 */
	private String error = "";
	/**
	 * Set by validateShooting and read by the next validateResponse.
	 */
	private Point shootingAt;

	public Battleship() {
		this.xsize = 10; this.ysize = 10;
		this.startBoats = new int[5];
		this.startBoats[0] = 0;
		this.startBoats[1] = 0;
		this.startBoats[2] = 1;
		this.startBoats[3] = 2;
		this.startBoats[4] = 1;
		
		this.fields = new HashMap<Player, Field>();
		this.possibleField  = new HashMap<Player, Field>();
		this.boats = new HashMap<Player, int[]>();
	}
	
	//strelja na x,y
	public boolean validateShooting(String output, Player player) {
		// Accepts only B x,y with two integers inside the board; "B 3,7" sets shootingAt to (3,7),
		// "B 3" fails the comma split, "B 10,0" is out of bounds.
		if (output.length() == 0) {
			error = "Validation error: empty string";
			return false;
		}
		
		if (output.length() < 3) {
			error = "Validation error: must be B x,y";
			return false;
		}
		
		if (output.charAt(0) != 'B') {
			error = "Validation error: Response to S must be B";
			return false;
		}
		
		// Only the second space-separated token is read; anything after it is ignored.
		String[] out2 = output.split(" ");
		if (out2.length<2) {
			error = "Validation error: must be B x,y";
			return false;
		}
		String[] out3 = out2[1].split(",");
		if (out3.length!=2) {
			error = "Validation error: must be B x,y";
			return false;
		}

		int x = 0, y = 0;
		try {
			x = Integer.parseInt(out3[0]);
			y = Integer.parseInt(out3[1]);	
		} catch (NumberFormatException e) {
			error = "Validation error: number format error";
			return false;
		}	
		if (x < 0 || x > xsize-1 || y < 0 || y > ysize-1) {
			error = "Validation error: out of bounds";
			return false;
		}

		shootingAt = new Point(x, y);
		return true;
	}
	
	//odgovor, W, D, ali H
	public boolean validateResponse(String output, Player player) {
		
		// Only the first character decides the answer.
		if (output.length() == 0) {
			error = "Validation error: empty string";
			return false;
		}
		
		char cmd = '_';
		switch (output.charAt(0)) {
			case 'W': cmd = 'W'; break;
			case 'D': cmd = 'D'; break;
			case 'H': cmd = 'H'; break;
			default:
				error = "Validation error: response must be one of W H or D";
				return false;
		}
		if (cmd == '_') {
			error = "Validation error: response must be one of W H or D";
			return false;
		}
		
		// check both validates and records the answer; for D it also marks the joined hits D and
		// uses up one boat of that length.
		boolean checked = check(fields.get(player), boats.get(player), cmd, shootingAt.x, shootingAt.y, false);
		if (!checked) 
			return false;
			
		// A locally valid answer still fails unless the remaining boats can be placed around the
		// updated board.
		checked = checkField(player, fields.get(player), boats.get(player), cmd, shootingAt.x, shootingAt.y);
		if (!checked) {
			error = "Validation error: impossible position";
			return false;
		}
		
		return checked;
	}

	//cmd - W, D ali H
	//x,y - koord strela (pri shootingu)
	//relax - ce ni ubadan ali uniceno
	public boolean check(Field field, int[] boats, char cmd, int x, int y, boolean relax) {
		// With relax false this judges a real answer; with relax true tryToFitBoat uses it to mark
		// trial boat cells, and D neighbours then join the run. On success the cell becomes cmd,
		// changing field, and for D boats, in place.
		if (x < 0 || x >= xsize || y < 0 || y >= ysize) {
			error = "Validation error: shooting out of bounds";
			return false;
		}

		// Repeating the same answer for a cell is accepted unchanged.
		if (field.get(x, y) == cmd) 
			return true;
			
		// An answered cell may only be overwritten if it was H.
		if (field.get(x, y) != ' ' && ! relax && field.get(x, y)!='H') {
			error = "Validation error: cheating, you said it was " + field.get(x, y);
			return false;
		}
		
		int shipsize = 1;
		
		// Water beside two or more hits whose far end is already water or the edge is refused,
		// since that ship would be closed on both sides and should have been reported destroyed;
		// with H at (3,5), (4,5) and W at (5,5), W at (2,5) fails.
		if (cmd == 'W' && !relax) {
			int xdir = -1, ydir = 0;
			if (field.get(x+xdir, y+ydir)=='H' && field.get(x+xdir*2, y+ydir*2)=='H') {
				int myx = x+xdir, myy = y+ydir;
				while (field.get(myx, myy)=='H') {
					myx += xdir;
					myy += ydir;
				}
				if (field.get(myx, myy)=='W') {
					error = "Validation error: boat should be destroyed";
					return false;
				}
			}
			xdir = 1;
			if (field.get(x+xdir, y+ydir)=='H' && field.get(x+xdir*2, y+ydir*2)=='H') {
				int myx = x+xdir, myy = y+ydir;
				while (field.get(myx, myy)=='H') {
					myx += xdir;
					myy += ydir;
				}
				if (field.get(myx, myy)=='W') {
					error = "Validation error: boat should be destroyed";
					return false;
				}
			}

			xdir = 0; ydir = -1;
			if (field.get(x+xdir, y+ydir)=='H' && field.get(x+xdir*2, y+ydir*2)=='H') {
				int myx = x+xdir, myy = y+ydir;
				while (field.get(myx, myy)=='H') {
					myx += xdir;
					myy += ydir;
				}
				if (field.get(myx, myy)=='W') {
					error = "Validation error: boat should be destroyed";
					return false;
				}
			}
			ydir = 1;
			if (field.get(x+xdir, y+ydir)=='H' && field.get(x+xdir*2, y+ydir*2)=='H') {
				int myx = x+xdir, myy = y+ydir;
				while (field.get(myx, myy)=='H') {
					myx += xdir;
					myy += ydir;
				}
				if (field.get(myx, myy)=='W') {
					error = "Validation error: boat should be destroyed";
					return false;
				}
			}
		}

		// Scans the eight neighbours: diagonal hits mean touching ships, a D neighbour means
		// touching a destroyed ship, and orthogonal hits are followed outward to add their length.
		if (cmd == 'H' || cmd == 'D') {
			Point cnt = null;
			for (int myx = x-1; myx <= x+1; myx++) {
				for (int myy = y-1; myy <= y+1; myy++) {
					if (myy == y && myx == x) continue;
					
					if (field.get(myx, myy) == 'D' && !relax) {
						error = "Validation error: cheating, already destroyed";
						return false;
					}
					
					if (field.get(myx, myy) == 'H' || (relax && field.get(myx, myy) == 'D')) { //zadel ladjo
						if (x == myx || y == myy) {
							// The first orthogonal hit fixes the ship's line; any later one must
							// share its row or column, i.e. lie on the opposite side.
							if (cnt==null) {
								cnt = new Point(myx, myy);
								
								// Walks away from the shot cell while cells are hits, counting
								// each and, for D, marking it destroyed.
								int xdir = myx-x;
								int ydir = myy-y;
								int myyx = myx, myyy = myy;
								while (field.get(myyx, myyy) == 'H' || (relax && field.get(myyx, myyy) == 'D')) {
									if (cmd == 'D')
										field.set(myyx, myyy, 'D');
									shipsize++;
									myyx += xdir;
									myyy += ydir;
								}
							} else {
								if (myx != cnt.x && myy != cnt.y) { // vedno isto
									error = "Validation error: cheating, ships must go in a straight line";
									return false;
								}
								
								int xdir = myx-x;
								int ydir = myy-y;
								int myyx = myx, myyy = myy;
								while (field.get(myyx, myyy) == 'H' || (relax && field.get(myyx, myyy) == 'D')) {
									if (cmd == 'D')
										field.set(myyx, myyy, 'D');
									shipsize++;
									myyx += xdir;
									myyy += ydir;
								}
								
							}
						} else {
							error = "Validation error: cheating, ships touching diagonally";
							return false;
						}
					}
				}
			}
		}
				
		// The destroyed length must still have boats left: hits at (2,2), (3,2) then D at (4,2)
		// give shipsize 3 and lower boats[3] from 2 to 1.
		if (cmd=='D') { //ce je uniceno pogledamo ce je prava ladja
			if (shipsize >= boats.length) {
				error = "Validation error: cheating, there are no ships of size " + shipsize;
				return false;
			}
			if (boats[shipsize] == 0) {	//igrajo brez
				error = "Validation error: cheating, you are out of ships of size " + shipsize;
				return false;
			}
			boats[shipsize] = boats[shipsize] - 1;
		}
		
		if (cmd=='H' && ! relax) { //ce je zadeta, pogledamo ce se se kje da pretvorit v ladjo
			// An undestroyed hit needs a ship at least one cell longer than the joined hits; three
			// joined hits plus this one give 5, past the largest index 4.
			shipsize += 1;
			if (shipsize >= boats.length) {
				error = "Validation error: cheating, there are no ships larger than " + (shipsize-1);
				return false;
			}
			
			boolean found = false;
			for (int size = boats.length-1; size>=shipsize; size--) { //gre skozi vse ladje vecje
				if (boats[size] != 0) { // od shipsize, da ih se je ostalo
					found = true;
					break;
				}
			}
			if (found == false) {
				error = "Validation error: cheating, you are out of ships larger than " + (shipsize-1);
				return false;
			}
		}

		// The answer is stored only after every rule has passed.
		field.set(x, y, cmd);
		return true;
	}
	
	/**
	 * Places a boat of boatsize from (x,y) running right or down on the caller's copies: all cells
	 * but the last are checked as H, the last as D, so check marks the run D and uses one boat.
	 * The search then continues at the same length.
	 */
	private boolean tryToFitBoat(Field field, int[] boats, int boatsize, int x, int y, boolean horizontal, Player player) {
		int xdir = 0, ydir = 0;
		if (horizontal) xdir = 1;
		if (!horizontal) ydir = 1;
	
		for (int i=0; i<boatsize-1; i++) { // gre skozi vse razen zadnjega
			int myx = x+i*xdir, myy = y+i*ydir;
			if (field.get(myx, myy) == 'W' || field.get(myx, myy) == 'D') {
				return false;
			}
			if (!check(field, boats, 'H', myx, myy, true))
				return false;
		}
	
		int lastx = x, lasty = y;
		if (horizontal) lastx += boatsize-1;
		if (!horizontal) lasty += boatsize-1;
	
		if (! (field.get(lastx, lasty) == 'W' || field.get(lastx, lasty) == 'D')) {
			if (check(field, boats, 'D', lastx, lasty, true))
				return checkField(field, boats, boatsize, player);
			else
				return false;
		}
		
		return false;
	}
	
	/**
	 * Cached layout path: a matching answer, water where it has no boat, or a hit where it has one
	 * keeps it valid; otherwise a full search starts from length boats.length-1.
	 */
	private boolean checkField(Player player, Field field, int[] boats, char cmd, int x, int y) {				
		Field pf = possibleField.get(player); 
		if (pf != null) {
			if (pf.get(x,y) == cmd)
				return true;
			else if (cmd == 'W' && pf.get(x, y) == ' ') {
				pf.set(x, y, cmd);
				return true;
			}
			else if (cmd == 'H' && pf.get(x, y) == 'D')
				return true;
		}
	
		return checkField(field, boats, boats.length-1, player);
	}
	
	/**
	 * Places the remaining boats from boatsize down to 1, succeeding when all are used and no H
	 * lies outside a placed boat; that field is then stored as possibleField. Each attempt uses
	 * clones, so a failed branch leaves field and boats unchanged.
	 */
	public boolean checkField(Field field, int[] boats, int boatsize, Player player) {
		if (boatsize==0) {
			for (int x = 0; x < xsize; x++) {
				for (int y = 0; y < ysize; y++) {
					if (field.get(x, y) == 'H')
						return false;
				}
			}
			possibleField.put(player, field);
			return true;
		}
		
		// No boats of this length remain, so the next shorter length is tried.
		if (boats[boatsize]==0) return checkField(field, boats, boatsize-1, player);
		
		// First tries placements covering an existing hit; horizontal starts run from boatsize-1
		// cells left of it up to the hit.
		for (int x = 0; x < xsize; x++) {
			for (int y = 0; y < ysize; y++) {
				if (field.get(x, y) == 'H') {
					for (int myx=x-boatsize+1; myx <= x; myx++) {
						if (field.get(myx, y) == 'H' || field.get(myx, y) == ' ') {
							Field myfield = field.clone();
							int[] myboats = boats.clone();
							if (tryToFitBoat(myfield, myboats, boatsize, myx, y, true, player))
								return true;
						}
					}
	
					for (int myy=y-boatsize-1; myy <= y; myy++) {
						if (field.get(x, myy) == 'H' || field.get(x, myy) == ' ') {
							Field myfield = field.clone();
							int[] myboats =  boats.clone();
							if (tryToFitBoat(myfield, myboats, boatsize, x, myy, false, player))
								return true;
						}
					}
				}
			}
		}
		// Then tries every start on an unknown or hit cell, both directions.
		for (int x = 0; x < xsize; x++) {
			for (int y = 0; y < ysize; y++) {
				if (field.get(x, y) == 'H' || field.get(x, y) == ' ') {
					Field myfield = field.clone();
					int[] myboats = boats.clone();
					if (tryToFitBoat(myfield, myboats, boatsize, x, y, true, player))
						return true;
					myfield = field.clone();
					myboats = boats.clone();
					if (tryToFitBoat(myfield, myboats, boatsize, x, y, false, player))
						return true;
				}
			}
		}
			
		return false;
	}
	
	/**
	 * Sends each player I, the board size as F x,y and each boat length as V length,count. Each
	 * turn the player answers the previous shot, the answer goes to the shooter, then S asks for a
	 * shot. Any empty, L-prefixed or invalid reply ends the game with an L line.
	 */
	protected void play() {
		String previousOutput = null;
		Player previousPlayer = players.lastElement(); //v prvi rundi je prejsnji igralec nasprotnik
		int rund = 0;

		//napove se igralce, posle meje
		for (Player player : players) {
			player.send("I", thread);
			System.out.println("Evaluator>N " + player.getName());
			fields.put(player, new Field(xsize, ysize));
			player.send("F " + xsize + "," + ysize, thread);
			
			// Each player gets its own copy, since check decrements it.
			boats.put(player, startBoats.clone());
			
			for (int size = 0; size < startBoats.length; size++) {
				if (startBoats[size] > 0)
					player.send("V " + size + "," + startBoats[size], thread);
			}
		}
		
		while (alive) {	
			// After xsize*ysize rounds, 100 here, the first listed player is declared the loser.
			if (rund++ >=  xsize*ysize) {
				output.writeln("Evaluator>L " + players.get(0).getName() + " too_many_rounds");
				alive = false;
				break;
			}
	
			for (Player player : players) {
				synchronized (thread) {
					try {
						thread.wait(10);
					} catch (InterruptedException e) {
					}
				}
				
				//v vsaki rundi se posle stanje igrivca, kako je streljal nasprotnik
				if (previousOutput != null) {
					player.send(previousOutput, thread);
					
					String output = player.get(timeout, thread);
						
					//probane napake - ce ne vpise nic, ce neznani L, ce napacno
					if (output.length() == 0) {
						String reason = "empty output";
						this.output.writeln("Evaluator>L " + player.getName() + " " + reason + " cas: " + previousPlayer.time);
						alive = false;
						break;
					}
	
					if (output.length() == 0) output = "L empty string";
					
					boolean valid = validateResponse(output, player);
					if (!valid) {
						this.output.writeln("Evaluator>L " + player.getName() + " " + error + " cas: " + previousPlayer.time);
						alive = false;
						break;
					}
	
					boolean hasBoats = false; //ce je brez ladij zgubil
					// Runs after validation, so the answer that destroys the last boat makes this
					// player lose before it is forwarded.
					for (int i=0; i<boats.get(player).length; i++) {
						if (boats.get(player)[i] > 0)
							hasBoats = true;
					}
					if (!hasBoats) {
						this.output.writeln("Evaluator>L " + player.getName() + " out_of_ships" + " cas: " + previousPlayer.time);
						alive = false;
						break;
					}
						
					previousPlayer.send(output, thread);
				}
	
				player.send("S", thread);
				
				String output = player.get(timeout, thread); //dobi streljalno

				//probane napake - ce ne vpise nic, ce neznani L, ce napacno
				if (output.length() == 0) output = "L empty string";
				
				// A reply starting with L concedes; any text after the L becomes the reason.
				if (output.charAt(0) == 'L') {
					String reason = "unknown reason";
					if (output.length() != 1)
						reason = output.substring(1);
					this.output.writeln("Evaluator>L " + player.getName() + " " + reason + " cas: " + previousPlayer.time);
					alive = false;
					break;
				}
				
				boolean valid = validateShooting(output, player);
				if (!valid) {
					this.output.writeln("Evaluator>L " + player.getName() + " " + error + " cas: " + previousPlayer.time);
					alive = false;
					break;
				}
				
				// This shot becomes what the next player must answer.
				previousPlayer = player;
				previousOutput = output;
			}
		}
	}

	//streljalno,
	//mejouhod - dobi strelo in jo odda,
	//mejouhod - dobi odgovor in posle ostalim igralcu svoje stanje
}
