/*
 * Writes evaluator and player messages to standard output.
 */
package alberia;

public class Output {
	public void write(String str) {
		System.out.print(str);
	}
	
	public void writeln(String str) {
		write(str + "\n");
	}
}
