/*
 * An ArrayList of TriConsumers that is itself a TriConsumer, forwarding each call to every element
 * in list order.
 */
package utils;

import java.util.ArrayList;

public class TriConsumerList<T,U,V> extends ArrayList<TriConsumer<T,U,V>> implements TriConsumer<T,U,V> {

	private static final long serialVersionUID = 6184562560723417273L;

	@Override
	public void accept(T t, U u, V v) {
		for (TriConsumer<T,U,V> r : this) {
			// An exception from one consumer is printed, and the remaining consumers still run.
			try {
				r.accept(t, u, v);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	

}
