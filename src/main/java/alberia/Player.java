/*
 * Runs one contestant program from its directory in a worker thread and talks to it line by line.
 * send writes a line to the program's input. get and getUntil hand a read request to the worker,
 * which reads the program's output, stores it and notifies the caller, while the caller waits up
 * to a timeout. The two threads coordinate through sleeping, action, outdata and interrupted. The
 * worker holds the lock on its own thread except while waiting.
 */
package alberia;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class Player implements Runnable {
	private boolean debug = false;
	private BufferedReader stdin;
	/**
	 * Writes to the contestant's standard input, with autoflush.
	 */
	private PrintStream stdout;
	private Thread thread;
	private Output output;
	private String dirname;
	private boolean alive = true;
	/**
	 * True while the worker is parked in wait; callers spin until it is.
	 */
	private boolean sleeping = true;

	private static final int ACTION_NULL = 0;
	private static final int ACTION_GET = 2;
	private static final int ACTION_GET_UNTIL = 3;
	private String until;
	private int action = ACTION_NULL;

	private static String classname = "Igralec";

	private String outdata = "";
	private Thread thatThread = null;
	/**
	 * Set by the worker once a reply is stored; if still false after the caller's wait, the
	 * request timed out.
	 */
	private boolean interrupted = false;
	/**
	 * Total milliseconds spent reading this player's replies.
	 */
	public int time = 0;

	public Player(String dirname, Output output) {
		this.dirname = dirname;
		this.output = output;

		thread = new Thread(this, dirname);
	}

	public void start() {
		alive = true;
		thread.start();
	}

	//poslje
	public void send(String data, Thread thread) {
		while (!sleeping);
		
		if (!alive) return;
		
		// Pauses about a millisecond on the caller's monitor before writing.
		synchronized (thread) {
			try {
				thread.wait(1);
			} catch (Exception e) { }
		}
			
		try {
			if (debug) System.err.println("> " + dirname + ": " + data);
			stdout.write((data + "\n").getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//caka da dobi vrstico, se prekine
	//v primeru da je game over L ze pise 
	public String get(int timeout, Thread thread) {
		while (!sleeping);
		
		if (!alive) {
			output.writeln(getName() + ">L exit");
			return "L exit";
		}
		
		synchronized (thread) {
			try {
				thread.wait(1);
			} catch (Exception e) { }

			interrupted = false;
			thatThread = thread;
			action = ACTION_GET;
			// Notifying needs the worker's lock, which is free only while it waits, so the request
			// fields are set before it wakes.
			synchronized (this.thread) {
				this.thread.notify();
			}
			try {
				// The worker's notify can only arrive once this wait has released the monitor.
				thread.wait(timeout);
			} catch (Exception e) {
				interrupted = true;
			}
			
			if (!alive) {
				output.writeln(getName() + ">L exit");
				return "L exit";
			}

			if (!interrupted) {
				output.writeln(getName() + ">L timeout");
				return "L timeout";
			} else {
				// readLine returns null at end of stream; it becomes an empty string, which play
				// treats as a loss.
				if (outdata == null)
					outdata = "";

				output.writeln(getName() + ">" + outdata);
				return outdata;
			}
		}
	}	

	/**
	 * Like get, but collects lines with newlines until one equals until or starts with L, and does
	 * not echo them.
	 */
	public String getUntil(int timeout, Thread thread, String until) {
		while (!sleeping);
		
		if (!alive) {
			output.writeln(getName() + ">L exit");
			return "L exit";
		}

		synchronized (thread) {
			this.until = until;

			try {
				thread.wait(1);
			} catch (Exception e) { }

			interrupted = false;
			thatThread = thread;
			action = ACTION_GET_UNTIL;
			synchronized (this.thread) {
				this.thread.notify();
			}
			try {
				thread.wait(timeout);
			} catch (Exception e) {
				interrupted = true;
			}

			if (!alive) {
				output.writeln(getName() + ">L exit");
				return "L exit";
			}

			if (!interrupted) {
				output.writeln(getName() + ">L timeout");
				return "L timeout";
			} else {
				if (outdata == null)
					outdata = "";
	
				return outdata;
			}
		}
	}

	public void die() {
		thread.interrupt();
	}

	public String getName() {
		return this.dirname;
	}

	public void run() {
		Process process=null;
	    sleeping = true;
		try {
			List<String> command = new ArrayList<String>();
			// Igralec.class is run with java, otherwise an Igralec executable; with neither the
			// player is marked dead.
			if (new File(dirname + "/" + classname + ".class").exists()) {
				command.add("java");
				command.add(classname);
			} else {
				if (new File(dirname + "/" + classname).exists()) {
					command.add("./" + classname);
				} else {
					alive = false;
					return;
				}
			}

			ProcessBuilder builder = new ProcessBuilder(command);
			builder.directory(new File(dirname));
			process = builder.start();
			stdin = new BufferedReader(new InputStreamReader(process.getInputStream()));
			stdout = new PrintStream(process.getOutputStream(), true);
			synchronized (thread) {
				while (alive) {
					try {
						if (debug) System.err.println("> " + dirname + " sleeping...");
						sleeping = true;
						thread.wait();
					} catch (InterruptedException e) {
					}
					sleeping = false;
					try {
						// exitValue throws IllegalThreadStateException while the process runs,
						// which is ignored.
						if (process.exitValue() != -1) {
							alive = false;
							break;
						}
					} catch (IllegalThreadStateException e) {
					}
	
					if (debug) System.err.println(">" + dirname + " woke up! action = "+ action);
					long time = 0;
					switch (action) {
					case ACTION_GET:
						time = System.currentTimeMillis();
						outdata = stdin.readLine();
						if (debug) System.err.println("< " + dirname + ": " + outdata);
						this.time += System.currentTimeMillis() - time;
						interrupted = true;
						synchronized (thatThread) {
							thatThread.notify();
						}
						break;
	
					case ACTION_GET_UNTIL:
						time = System.currentTimeMillis();
						String out = "";
						outdata = "";
						do {
							out = stdin.readLine();
							if (out == null) { //program je zaprl izhod
								alive = false;
								break;
							}
							outdata += out+"\n";
						} while (!out.equals(until) && !out.startsWith("L"));
	
						if (debug) System.err.println("< " + dirname + ": " + out);
						this.time += System.currentTimeMillis() - time;
						interrupted = true;
						synchronized (thatThread) {
							thatThread.notify();
						}
						break;
	
					default:
						break;
					}
					// Clearing action makes a wake-up without a request, such as from die, do
					// nothing.
					action = ACTION_NULL;
				}
				process.destroy();
			}
		} catch (Exception e) {
			System.err.println("ERROR: " + this.dirname);
			e.printStackTrace();
		} finally {
		    if (process != null)
		    	process.destroy();
		}
	}
}
