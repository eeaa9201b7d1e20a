/*
 * Static registry that collects text messages per (dimension, scenario) key and numbered sequences
 * of such keys. add appends to the message for a key, and printSequence logs the messages of every
 * key in a sequence. The two maps have separate locks. printSequence holds the sequence lock while
 * getMessage takes the message lock, so that lock order is the one in use.
 */
package basicElement.mda.summary;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FunctionAdded {
	private static HashMap<PointDimScenario, StringBuilder> mapFunctions = new HashMap<>();
	private static HashMap<Integer, List<PointDimScenario>> mapSequence= new HashMap<>();

	private FunctionAdded() {}

	public static void add(int dimension, int scenario ,String message) {
		synchronized(mapFunctions) {
			// A null message neither creates a key nor changes one, so isEmpty stays true after
			// it; an empty string does create the key.
			if(message != null) {
				PointDimScenario key = new PointDimScenario(dimension,scenario);
				if(!mapFunctions.containsKey(key)) {
					mapFunctions.put(key,new StringBuilder());
				}
				// Messages are joined without a separator: adding "a" then "b" gives "ab".
				mapFunctions.get(key).append(message);
			}
		}
	}

	/**
	 * True only when the key was never added or was cleared; it does not check the length of the
	 * stored text.
	 */
	public static boolean isEmpty(int dimension, int scenario) {
		synchronized(mapFunctions) {
			return !mapFunctions.containsKey(new PointDimScenario(dimension,scenario));
		}
	
	}

	public static String getMessage(int dimension, int scenario) {
		return getMessage(new PointDimScenario(dimension,scenario));
	}

	private static String getMessage(final PointDimScenario key) {
		synchronized(mapFunctions) {
			if(!mapFunctions.containsKey(key))
				return null;
			return mapFunctions.get(key).toString();
		}
	}

	//remove all functions added 
	public static void clear() {
		synchronized(mapFunctions) {
			// Only messages are removed; sequences still hold their keys, and printing them
			// afterwards logs null messages.
			mapFunctions.clear();
		}
	}

	public static void clear(int dimension, int scenario) {
		synchronized(mapFunctions) {
			mapFunctions.remove(new PointDimScenario(dimension,scenario));
		}
	}

	/**
	 * Logs each key of the sequence at trace level in the order it was added; an unknown sequence
	 * number gives one warning instead.
	 */
	public static void printSequence(int numSeq) {
		synchronized(mapSequence) {
			if(mapSequence.containsKey(numSeq))
				for(PointDimScenario dimScena :mapSequence.get(numSeq)) {
					String message = getMessage(dimScena);
					if(message == null )
						System.err.println(dimScena);
					Logger.log(ELogLevel.LOG_TRACE,dimScena + " " + message);
				}
			else
				Logger.log(ELogLevel.LOG_WARN, "Sequence "+numSeq+" does not exist");
		}
	}
	public static void clearAllSequences() {
		synchronized(mapSequence) {
			mapSequence.clear();
		}
	}
	public static void clearSequence(int numSeq) {
		synchronized(mapSequence) {
			mapSequence.remove(numSeq);
		}
	}
	public static void addToSequence(int numSeq,int dimension, int scenario) {
		synchronized(mapSequence) {
			if(!mapSequence.containsKey(numSeq))
				mapSequence.put(numSeq, new ArrayList<>());
			// Duplicate keys are allowed and kept in order, so a key added twice is logged twice.
			mapSequence.get(numSeq).add(new PointDimScenario(dimension,scenario));
		}
	}
}
