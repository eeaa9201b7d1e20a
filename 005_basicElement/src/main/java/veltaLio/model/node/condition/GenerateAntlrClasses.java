/*
 * When run, prints a single completion message and does no other work.
 */
package veltaLio.model.node.condition;

public class GenerateAntlrClasses {
	public static void main(String[] args) {
		System.out.println("Generation done.");
	}
}
