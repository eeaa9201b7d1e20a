/*
 * Enumerates three stack ordering choices: bottom to top, top to bottom, snake.
 */
package view.configuration.mda;

public enum StackOrderMode {
	
	BOTTOM_TO_TOP, 
	TOP_TO_BOTTOM, 
	SNAKE
	
}
