/*
 * Runs a two-player planet-conquest match on a 100 by 100 board. play() seeds mirrored planets,
 * then each round sends every player the state text, validates its response and turns its A lines
 * into fleets, and calls getStatus() to grow owned planets, land fleets and look for a side with
 * no ships. Planets and fleets live in the shared planets map and fleets vector, which the inner
 * Planet and Fleet classes change directly when a fleet departs or lands. A match ends when a
 * response fails validation, when a side's ship total reaches zero, or after maxRund rounds, when
 * the larger total decides.
 */
package alberia;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Vector;

public class SpaceBattleship extends Evaluator {

	/**
	 * A group of ships travelling from izvor to ponor; it lands when turn, raised by one on each
	 * getStatus call, reaches turns.
	 */
	class Fleet implements Cloneable {
		private int name;
		private Planet izvor;
		private Planet ponor;
		private int ships;
		private int turns;
		private int turn;
		private Player owner;

		/**
		 * Sets every field except owner, which stays null; clone() builds its copy through this
		 * constructor.
		 */
		public Fleet(int name, Planet izvor, Planet ponor, int ships, int turns, int turn) {
			this.name = name;
			this.izvor = izvor;
			this.ponor = ponor;
			this.ships = ships;
			this.turns = turns;
			this.turn = turn;
		}

		/**
		 * Launch constructor: takes half the origin's ships, rounded down, and removes them from
		 * the origin at once, so an origin with 7 ships sends 3 and keeps 4. Travel time is the
		 * truncated Euclidean distance halved: from (30,20) to (70,80) the distance is sqrt(5200),
		 * about 72.1, so 72, and turns is 36.
		 */
		public Fleet(int name, Planet izvor, Planet ponor, Player owner) {
			this.name = name;
			this.izvor = izvor;
			this.ponor = ponor;
			this.ships = (izvor.getShips() / 2);
			this.izvor.setShips(izvor.getShips() - this.ships);
			int distance = (int) Math.sqrt(
			    (izvor.getX() - ponor.getX()) * (izvor.getX() - ponor.getX()) + (izvor.getY() - ponor.getY())
			        * (izvor.getY() - ponor.getY()));
			this.turns = distance / 2;
			this.turn = 0;
			this.owner = owner;
		}

		public Planet getIzvor() {
			return izvor;
		}

		public void setIzvor(Planet izvor) {
			this.izvor = izvor;
		}

		public Planet getPonor() {
			return ponor;
		}

		public void setPonor(Planet ponor) {
			this.ponor = ponor;
		}

		public int getShips() {
			return ships;
		}

		public void setShips(int ships) {
			this.ships = ships;
		}

		public int getTurns() {
			return turns;
		}

		public void setTurns(int turns) {
			this.turns = turns;
		}

		public int getTurn() {
			return turn;
		}

		public void setTurn(int turn) {
			this.turn = turn;
		}

		public Player getOwner() {
			return owner;
		}

		public void setOwner(Player owner) {
			this.owner = owner;
		}

		public int getName() {
			return name;
		}

		public void setName(int name) {
			this.name = name;
		}

		@Override
		public Fleet clone() {
			return new Fleet(name, izvor, ponor, ships, turns, turn);
		}
	}

	/**
	 * A planet at a fixed point whose ships grow each round while it is owned, and which changes
	 * hands when an arriving fleet matches or exceeds its ships.
	 */
	class Planet implements Cloneable {
		private int name;
		private int x;
		private int y;
		private double size;
		private int ships;
		private Player owner;

		/**
		 * The starting garrison is 100 times size, truncated, so a size of 0.5 gives 50 ships.
		 */
		public Planet(int name, int x, int y, double size, Player owner) {
			this.name = name;
			this.x = x;
			this.y = y;
			this.size = size;
			this.ships = (int) (100 * this.size);
			this.owner = owner;
		}

		private Planet(int name, int x, int y, double size, int ships, Player owner) {
			this.name = name;
			this.x = x;
			this.y = y;
			this.size = size;
			this.ships = ships;
			this.owner = owner;
		}

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public double getSize() {
			return size;
		}

		public void setSize(double size) {
			this.size = size;
		}

		public int getShips() {
			return ships;
		}

		public void setShips(int ships) {
			this.ships = ships;
		}

		public Player getOwner() {
			return owner;
		}

		public void setOwner(Player owner) {
			this.owner = owner;
		}

		public int getName() {
			return name;
		}

		public void setName(int name) {
			this.name = name;
		}

		/**
		 * The compound assignment truncates the sum back to int; a size of 0.5 adds 5 ships per
		 * call.
		 */
		public void increaseNumShips() {
			this.ships += this.size * 10;
		}

		/**
		 * A fleet of the planet's own owner reinforces it. Any other fleet, against a neutral or
		 * an enemy planet alike, fights: attackers equal to or above the defenders capture the
		 * planet and keep the difference, so 30 against 30 takes it with 0 ships, while 20 against
		 * 30 leaves 10 defenders and the owner unchanged.
		 */
		public void respondToAttack(Player attacker, int ships) {
			if (this.owner == null) {
				if (this.ships <= ships) {
					this.ships = ships - this.ships;
					this.owner = attacker;
				} else {
					this.ships -= ships;
				}
			} else {
				if (attacker == owner) {
					this.ships += ships;
				} else {
					if (this.ships <= ships) {
						this.ships = ships - this.ships;
						this.owner = attacker;
					} else {
						this.ships -= ships;
					}
				}
			}
		}

		@Override
		public Planet clone() {
			return new Planet(name, x, y, size, ships, owner);
		}

	}

	/**
	 * Planets keyed by their number, which populateSpace assigns from 0 upward.
	 */
	private HashMap<Integer, Planet> planets;
	/**
	 * Colour per player; neutral planets have no entry, so their lookup gives null.
	 */
	private HashMap<Player, String> colorPlayer;
	private Vector<Fleet> fleets;
	/**
	 * Origin tokens already used in the response being validated; cleared at the start of each
	 * validateResponse call.
	 */
	private Vector<String> usedPlanets;
	private int xsize, ysize;
	/**
	 * Message from the last failed validation, which play() writes to the result log.
	 */
	private String error = "";
	private int maxRund;
	/**
	 * Counter that gives each new fleet its own number.
	 */
	private int name;

	public SpaceBattleship() {
		maxRund = 1000;
		xsize = 100;
		ysize = 100;

		planets = new HashMap<Integer, Planet>();

		colorPlayer = new HashMap<Player, String>();

		fleets = new Vector<Fleet>();

		usedPlanets = new Vector<String>();

		name = 0;

	}

	/**
	 * Seeds 4 to 7 planets in the top half (y below ysize/2), each of size 0.1 to 1.0, with planet
	 * 0 owned by the first player. It then adds the point reflection of each planet through the
	 * centre, for 8 to 14 planets in all. A planet at (30,20) is mirrored to (70,80), and the
	 * mirror of the first player's planet goes to the second player.
	 */
	private void populateSpace(Vector<Player> players) {
		SecureRandom rand = new SecureRandom();
		int numPlanets = 4 + rand.nextInt(4);
		int i = 0;
		HashMap<Integer, Planet> planetsTmp = new HashMap<Integer, Planet>();
		for (i = 0; i < numPlanets; i++) {
			planets.put(i, new Planet(i, rand.nextInt(xsize), rand.nextInt(ysize / 2), (rand.nextInt(10) + 1) / 10.0, (i == 0 ? players.elementAt(0) : null)));
		}
		// mirror every planet through the centre so both players start symmetrically
		for (Planet p : planets.values()) {
			// Copies take the numbers after the originals, since i carries on from numPlanets.
			// They go into planetsTmp and are merged after the loop, because adding to planets
			// while iterating over its values can throw ConcurrentModificationException.
			planetsTmp.put(i, new Planet(i++, xsize - p.getX(), ysize - p.getY(), p.size, (p.owner == players.elementAt(0) ? players.elementAt(1) : null)));
		}
		planets.putAll(planetsTmp);
	}

	/**
	 * Checks a whole response before any of it is applied. Each line must start with A or E; an L
	 * line fails with the line itself as the error. Each A line needs an origin and a destination
	 * naming existing planets, its origin must belong to this player, and no origin may repeat. An
	 * empty response passes, and ship counts are not checked here.
	 */
	public boolean validateResponse(final String output, final Player player) {
		usedPlanets.clear();
		if (output.length() == 0)
			return true;
		final String[] lines = output.split("\n");
		for (final String line : lines) {
			char cmd = '_';
			if (line.length() == 0) {
				error = "Validation error: response must be one of A or E";
				return false;
			}
			switch (line.charAt(0)) {
			case 'A':
				cmd = 'A';
				break;
			case 'E':
				cmd = 'E';
				break;
			case 'L':
				cmd = 'L';
				break;
			default:
				error = "Validation error: response must be one of A or E";
				return false;
			}
			if (cmd == '_') {
				error = "Validation error: response must be one of A or E";
				return false;
			}
			if (cmd == 'A') {
				String[] tokens = line.split(" ");
				if (tokens.length < 3) {
					error = "Validation error: A command requires an origin and a destination planet";
					return false;
				}
				Planet izvor;
				Planet ponor;
				try {
					izvor = planets.get(Integer.parseInt(tokens[1]));
					ponor = planets.get(Integer.parseInt(tokens[2]));
				} catch (final NumberFormatException e) {
					error = "Validation error: Planet must be given as a number";
					return false;
				}
				if (izvor == null || ponor == null) {
					error = "Validation error: Unknown planet";
					return false;
				}
				if (izvor.owner != player) {
					error = "Validation error: Origin planet must be owned by the player";
					return false;
				}

				// Repeats are found by the origin token's text, gathered across the lines of this
				// one response.
				if (usedPlanets.contains(tokens[1])) {
					error = "Validation error: Cannot send more than one fleet from a planet in one turn";
					return false;
				} else {
					usedPlanets.add(tokens[1]);
				}
			} else if (cmd == 'L') {
				error = "Player sent:" + line;
				return false;
			}
		}
		return true;
	}

	/**
	 * Serialises the state for the players: one P line per planet with its number, position, size,
	 * ships and owner colour (printed as null for neutral planets), then one F line per fleet with
	 * its number, ships, origin, destination, turns flown and turns needed, ending with S.
	 */
	private String getOutput() {
		String output = "";
		for (Planet planet : planets.values()) {
			output += "P " + planet.getName() + " " + planet.getX() + " " + planet.getY() + " " + planet.getSize() + " " + planet.getShips() + " " + colorPlayer.get(planet.owner) + "\n";
		}
		for (Fleet fleet : fleets) {
			output += "F " + fleet.getName() + " " + fleet.getShips() + " " + fleet.getIzvor().getName() + " " + fleet.getPonor().getName() + " " + fleet.getTurn() + " "
			      + fleet.getTurns() + "\n";
		}
		output += "S";
		// the log omits the trailing "\nS"
		System.out.println(output.substring(0, output.length() - 2));
		return output;
	}

	/**
	 * Turns each non-E line of an already validated response into a Fleet. Each construction
	 * halves its origin at once, so the second player's launches act on planets already drained by
	 * the first player's, even though both players were sent the same state text.
	 */
	private void processResponse(final String response, final Player player) {
		final String[] lines = response.split("\n");
		for (final String line : lines) {
			final String[] tokens = line.split(" ");
			if (!tokens[0].equals("E")) {
				Planet izvor = planets.get(Integer.parseInt(tokens[1]));
				Planet ponor = planets.get(Integer.parseInt(tokens[2]));
				fleets.add(new Fleet(name++, izvor, ponor, player));
			}
		}
	}

	/**
	 * Advances the game one step and reports the result. Owned planets grow first; then every
	 * fleet moves one turn, and those that reach their travel time land in vector order, so a
	 * planet captured here grows only on the next call. The method then sums ships on planets and
	 * in flight for each player. It returns the index of a player with none, 2 if both have none,
	 * or -1 otherwise.
	 */
	public int getStatus() {
		for (Planet planet : planets.values()) {
			if (planet.owner != null) {
				planet.increaseNumShips();
			}
		}
		for (int i = 0; i < fleets.size(); i++) {
			Fleet flota = fleets.elementAt(i);
			flota.setTurn(flota.getTurn() + 1);
			if (flota.getTurn() >= flota.getTurns()) {
				flota.getPonor().respondToAttack(flota.getOwner(), flota.getShips());
				// Removal shifts later fleets down one place, so i steps back to visit the fleet
				// that moved into slot i.
				fleets.remove(flota);
				i--;
			}
		}
		int stevecPlayer1 = 0;
		int stevecPlayer2 = 0;
		for (Planet planet : planets.values()) {
			if (planet.owner == players.elementAt(0)) {
				stevecPlayer1 += planet.getShips();
			}
		}
		for (Fleet fleet : fleets) {
			if (fleet.owner == players.elementAt(0)) {
				stevecPlayer1 += fleet.getShips();
			}
		}
		for (Planet planet : planets.values()) {
			if (planet.owner == players.elementAt(1)) {
				stevecPlayer2 += planet.getShips();
			}
		}
		for (Fleet fleet : fleets) {
			if (fleet.owner == players.elementAt(1)) {
				stevecPlayer2 += fleet.getShips();
			}
		}

		System.out.println("R " + stevecPlayer1 + " " + colorPlayer.get(players.get(0)));
		System.out.println("R " + stevecPlayer2 + " " + colorPlayer.get(players.get(1)));

		if (stevecPlayer1 == 0 && stevecPlayer2 == 0)
			return 2;
		if (stevecPlayer1 == 0)
			return 0;
		if (stevecPlayer2 == 0)
			return 1;
		return -1;
	}

	/**
	 * Takes the same totals as getStatus without moving anything. It returns the first player's
	 * total minus the second's, so a positive result means the second player has fewer ships.
	 */
	private int getTheWinner() {

		int stevecPlayer1 = 0;
		int stevecPlayer2 = 0;
		for (Planet planet : planets.values()) {
			if (planet.owner == players.elementAt(0)) {
				stevecPlayer1 += planet.getShips();
			}
		}
		for (Fleet fleet : fleets) {
			if (fleet.owner == players.elementAt(0)) {
				stevecPlayer1 += fleet.getShips();
			}
		}
		for (Planet planet : planets.values()) {
			if (planet.owner == players.elementAt(1)) {
				stevecPlayer2 += planet.getShips();
			}
		}
		for (Fleet fleet : fleets) {
			if (fleet.owner == players.elementAt(1)) {
				stevecPlayer2 += fleet.getShips();
			}
		}
		return stevecPlayer1 - stevecPlayer2;

	}

	/**
	 * Sets up planets and colours and announces the board. It calls getStatus once so owned
	 * planets grow before the first state is sent, then runs rounds until alive is cleared.
	 */
	@Override
	protected void play() {
		int rund = 0;
		populateSpace(players);
		colorPlayer.put(players.elementAt(0), "red");
		colorPlayer.put(players.elementAt(1), "blue");
		for (final Player player : players) {
			player.send("U " + xsize + " " + ysize + " " + colorPlayer.get(player), thread);
		}

		System.out.println("U " + xsize + " " + ysize);
		for (final Player player : colorPlayer.keySet()) {
			System.out.println("C " + player.getName() + " " + colorPlayer.get(player));
		}
		int looser = getStatus();
		String output = getOutput();
		while (alive) {
			// rund passes this test from 0 to 999, so at most 1000 rounds are played before the
			// totals decide.
			if (rund++ < maxRund) {
				for (final Player player : players) {
					synchronized (thread) {
						try {
							// Pauses 10 ms before each player; wait needs the monitor of thread,
							// hence the synchronized block.
							thread.wait(10);
						} catch (final InterruptedException e) {
						}
					}
					player.send(output, thread);
					String response = player.getUntil(timeout, thread, "E");
					if (!validateResponse(response, player)) {
						this.output.writeln("L " + player.getName() + " " + error);
						alive = false;
						// The break leaves only the player loop, so this round's getStatus and
						// loss checks still run before the while loop ends.
						break;
					} else {
						processResponse(response, player);
					}
				}
				looser = getStatus();
				output = getOutput();
				if (looser == 2) {
					this.output.writeln("L lose-lose");
					for (Player player : players) {
						player.send("L out_of_ships", thread);
					}
					alive = false;
				} else if (looser == 0 || looser == 1) {
					// looser is the index returned by getStatus, and only that player is told it
					// ran out of ships.
					this.output.writeln("L " + players.elementAt(looser).getName() + " out_of_ships");
					players.elementAt(looser).send("L out_of_ships", thread);
					alive = false;
				}
			} else {
				int ships = getTheWinner();
				// A positive difference means the first player has more ships, so the second
				// player is named as losing on turns; equal totals give a draw.
				if (ships > 0) {
					this.output.writeln("L " + players.elementAt(1).getName() + " out_of_turns\n");
				} else if (ships < 0) {
					this.output.writeln("L " + players.elementAt(0).getName() + " out_of_turns \n");
				} else {
					this.output.writeln("D\n");
				}
				alive = false;
				break;
			}
		}
	}
}
