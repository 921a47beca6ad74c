/*
 * Checks game rules by calling Battleship and SpaceBattleship methods directly, without starting
 * any processes. The Battleship tests feed shots, answers and fields and expect refusals for bad
 * ones. The SpaceBattleship tests put planets into the game's private map by reflection, then
 * check order validation, the end-of-game status and how a planet answers attacks.
 */
package alberia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class RulesTest {
	/**
	 * JUnit 5 builds a new instance for each test method by default, so every test gets fresh
	 * players.
	 */
	Player red = new Player("red", new Output());
	Player blue = new Player("blue", new Output());

	@Test
	void battleshipRefusesMalformedAndOutOfBoundsShots() {
		Battleship game = new Battleship();
		// Only "B x,y" with both values in range is accepted; 10 and -1 are refused while 3,4
		// passes.
		assertTrue(game.validateShooting("B 3,4", red));
		assertFalse(game.validateShooting("X 3,4", red));
		assertFalse(game.validateShooting("B 3", red));
		assertFalse(game.validateShooting("B 3,x", red));
		assertFalse(game.validateShooting("B 10,4", red));
		assertFalse(game.validateShooting("B 3,-1", red));
	}

	@Test
	void battleshipRefusesCheatingAnswers() {
		Battleship game = new Battleship();
		// The array holds how many ships of each size are left, indexed by size: one of size 2,
		// two of size 3, one of size 4. The first check below gets a clone, so its refusal cannot
		// change the counts used later.
		int[] boats = { 0, 0, 1, 2, 1 };
		//no ship of size 1 in the fleet
		assertFalse(game.check(game.new Field(10, 10), boats.clone(), 'D', 3, 3, false));

		Battleship.Field field = game.new Field(10, 10);
		// H at 3,3, then D at the next cell 4,3, makes a ship of size 2, and check lowers boats[2]
		// from 1 to 0.
		assertTrue(game.check(field, boats, 'H', 3, 3, false));
		assertTrue(game.check(field, boats, 'D', 4, 3, false));
		assertEquals(0, boats[2]);
		//the only ship of size 2 is gone already
		assertTrue(game.check(field, boats, 'H', 7, 7, false));
		// Passes the same array, now with no size-2 ship left, so a second two-cell ship at 7,7
		// and 7,8 is refused.
		assertFalse(game.check(field, boats, 'D', 7, 8, false));
		//a ship touching the destroyed one
		assertFalse(game.check(field, boats, 'H', 5, 4, false));
		//no 4-ship and 2-ship cover these hits
		Battleship.Field hits = game.new Field(10, 10);
		hits.set(1, 1, 'H');
		hits.set(2, 3, 'H');
		hits.set(1, 4, 'H');
		assertFalse(game.checkField(hits, new int[] { 0, 0, 1, 0, 1 }, 4, red));
	}

	@Test
	@SuppressWarnings("unchecked")
	void spaceBattleshipRefusesBadOrders() throws Exception {
		SpaceBattleship game = new SpaceBattleship();
		// The planets map is private, so it is reached by reflection and filled by hand, keyed by
		// planet id.
		java.lang.reflect.Field field = SpaceBattleship.class.getDeclaredField("planets");
		field.setAccessible(true);
		HashMap<Integer, SpaceBattleship.Planet> planets = (HashMap<Integer, SpaceBattleship.Planet>) field.get(game);
		planets.put(0, game.new Planet(0, 10, 10, 0.5, red));
		planets.put(1, game.new Planet(1, 90, 90, 0.5, blue));
		planets.put(2, game.new Planet(2, 50, 50, 0.5, red));

		// Each order is "A from to" and the list ends with E; red sends from both of its own
		// planets, 0 and 2.
		assertTrue(game.validateResponse("A 0 1\nA 2 1\nE\n", red));
		assertFalse(game.validateResponse("A 0 7\nE\n", red), "unknown planet");
		assertFalse(game.validateResponse("A 1 0\nE\n", red), "planet of the other player");
		assertFalse(game.validateResponse("A 0 1\nA 0 2\nE\n", red), "two fleets from one planet");

		//the loser is the one left without ships
		game.players.add(blue);
		// Blue is added first, so it sits at index 0; once its only planet is removed, getStatus
		// returns 0, and it returns -1 while both players still hold a planet.
		game.players.add(red);
		assertEquals(-1, game.getStatus());
		planets.remove(1);
		assertEquals(0, game.getStatus());
	}

	@Test
	void planetIsCapturedOrReinforced() {
		SpaceBattleship game = new SpaceBattleship();
		// A neutral planet has a null owner.
		SpaceBattleship.Planet planet = game.new Planet(0, 10, 10, 0.5, null);
		// Traced by the assertions: 30 attackers leave 20 defenders, 25 attackers beat those 20
		// and capture it with 5, 10 of the owner's own ships add up to 15, and 15 attackers
		// against 15 capture it with 0, so a tie goes to the attacker.
		planet.respondToAttack(red, 30);
		assertEquals(null, planet.getOwner());
		assertEquals(20, planet.getShips());
		planet.respondToAttack(red, 25);
		assertEquals(red, planet.getOwner());
		assertEquals(5, planet.getShips());
		planet.respondToAttack(red, 10);
		assertEquals(15, planet.getShips());
		planet.respondToAttack(blue, 15);
		assertEquals(blue, planet.getOwner());
		assertEquals(0, planet.getShips());
	}
}
