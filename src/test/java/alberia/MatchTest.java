/*
 * Runs whole matches of alberia.Evaluator in a separate java process and checks the lines it
 * prints. evaluator() starts the process with a game name and two player directories, waits for it
 * within a time limit, and returns the non-empty lines of its standard output. last() picks the
 * final line, which the tests match against how the match ended. player() builds a throwaway
 * player from a shell script, so a test can make one that misbehaves on cue.
 */
package alberia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

//matches started as the README starts them, in a child JVM: the evaluator ends with System.exit
class MatchTest {

	static List<String> evaluator(int seconds, String... args) throws Exception {
		// Output goes to a file rather than a pipe, so the child never blocks on a full pipe
		// buffer while the test is only waiting.
		File log = File.createTempFile("match", ".log");
		log.deleteOnExit();
		// Uses the java binary of the JVM running the test and the relative path target/classes,
		// so the classes must already be compiled and the working directory must be the project
		// root.
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "alberia.Evaluator"));
		command.addAll(List.of(args));
		// Standard error is thrown away, so only what the evaluator prints to standard output can
		// be asserted on.
		Process process = new ProcessBuilder(command).redirectOutput(log).redirectError(Redirect.DISCARD).start();
		// waitFor returns false when the time runs out; the process is killed either way before
		// the assertion, so a hung match does not outlive the test.
		boolean ended = process.waitFor(seconds, TimeUnit.SECONDS);
		process.destroyForcibly();
		assertTrue(ended, "the match did not end in " + seconds + " s");
		List<String> lines = Files.readAllLines(log.toPath());
		// Blank lines are dropped so that last() returns the final line that has text.
		lines.removeIf(String::isEmpty);
		return lines;
	}

	static String last(List<String> lines) {
		// Throws IndexOutOfBoundsException when the match printed nothing.
		return lines.get(lines.size() - 1);
	}

	@Test
	void battleshipEndsWhenAFleetIsSunk() throws Exception {
		// Both players run the same stub directory, so the final line names the first player,
		// followed by out_of_ships and a numeric cas value.
		List<String> lines = evaluator(60, "Battleship", "stubs/battleship", "stubs/battleship");
		assertTrue(lines.contains("Evaluator>N stubs/battleship"));
		assertTrue(lines.contains("stubs/battleship>D"));
		assertTrue(last(lines).matches("Evaluator>L stubs/battleship out_of_ships cas: \\d+"), last(lines));
	}

	@Test
	void spaceBattleshipPlaysToItsEnd() throws Exception {
		List<String> lines = evaluator(120, "SpaceBattleship", "stubs/spacebattleship", "stubs/spacebattleship");
		assertTrue(lines.contains("U 100 100"));
		assertTrue(lines.contains("C stubs/spacebattleship red"));
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("F ")), "no fleet flew");
		String end = last(lines);
		// Either outcome is accepted, because the stubs can end the game either way.
		assertTrue(end.equals("D") || end.startsWith("L "), end);
	}

	//a player given as a shell script, in a directory of its own
	static String player(String script) throws Exception {
		File dir = Files.createTempDirectory("player").toFile();
		// The program file must be called Igralec inside the returned directory, and it is made
		// executable so it can be run directly.
		File program = new File(dir, "Igralec");
		Files.writeString(program.toPath(), "#!/bin/sh\n" + script + "\n");
		program.setExecutable(true);
		return dir.getPath();
	}

	@Test
	void spaceBattleshipPlayerQuittingMidTurnExits() throws Exception {
		// The script reads lines until it gets exactly S, then waits 0.3 s and exits without
		// answering.
		String quitter = player("while read line; do [ \"$line\" = S ] && sleep 0.3 && exit; done");
		List<String> lines = evaluator(20, "SpaceBattleship", quitter, "stubs/spacebattleship");
		assertTrue(lines.contains("L " + quitter + " Player sent:L exit"));
	}

	@Test
	void firstPlayerWithoutAProgramLoses() throws Exception {
		// The first player's directory does not exist; in the final line the regex " +exit" allows
		// one or more spaces before exit.
		List<String> lines = evaluator(20, "Battleship", "no-such-player", "stubs/battleship");
		assertTrue(lines.contains("no-such-player>L exit"));
		assertTrue(last(lines).matches("Evaluator>L no-such-player +exit cas: \\d+"), last(lines));
	}
}
