/*
 * Base for command-line evaluators: main instantiates the class named by the first argument in
 * package alberia, adds a Player per remaining directory argument, and starts the player threads
 * before the evaluator thread. run waits about three seconds, calls the subclass's play, then
 * stops the players and exits the JVM.
 */
package alberia;

import java.util.Vector;

public abstract class Evaluator implements Runnable {	
	protected Vector<Player> players;
	/**
	 * Also the monitor that Player.send and Player.get wait on.
	 */
	protected Thread thread;
	protected Output output;
	protected int timeout = 1000;
	protected boolean alive = true;

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("Usage: <evaluator class> <player1> <player2>");
			System.exit(0);
		}

		try {
			Evaluator evaluator = (Evaluator) (Class.forName("alberia."+args[0]).newInstance());
			for (int i = 1; i<args.length; i++)
				evaluator.addPlayer(args[i]);
			evaluator.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Evaluator() {
		thread = new Thread(this);
		output = new Output();
		players = new Vector<Player>();
	}

	public void addPlayer(String dirname) {
		players.add(new Player(dirname, output));
	}

	public void start() {
		for (Player player : players) {
			player.start();
		}
		thread.start();
	}

	public void die() {
		alive = false;
	}

	protected void play() {
	}
	
	public void run() {
		synchronized (thread) {
			try {
				System.err.print(".");
				thread.wait(1000);
				System.err.print(".");
				thread.wait(1000);
				System.err.print(".");
				thread.wait(1000);
				System.err.print("\n");
			} catch (InterruptedException e) { }
		}

		play();

		for (Player player : players) {
			player.die();
		}
		System.exit(1);
	}

	public String toString() {
		return "hello!";
	}

}
