/*
 * guessWorkLoad does nothing and guessDuration returns 0 in every case.
 */
package basicElement.performance;

public class Guesser {
	
	
	public void guessWorkLoad() {
		
	}
	
	public long guessDuration() {
		
		return 0;
	}

}
