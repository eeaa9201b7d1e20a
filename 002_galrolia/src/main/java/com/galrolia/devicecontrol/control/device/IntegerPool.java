/*
 * Hands out integers counting up from a start value, and reuses freed values before issuing new
 * ones.
 */
package com.galrolia.devicecontrol.control.device;

import java.util.PriorityQueue;
import java.util.Queue;

public class IntegerPool {
    private int nextElem;
    private final Queue<Integer> pool = new PriorityQueue<>();

    public IntegerPool(){
        this(0);
    }
    public IntegerPool(int firstElem){
        this.nextElem = firstElem;
    }

    public int get(){
        if(pool.isEmpty()){
            int elem = nextElem;
            nextElem++;
            return elem;
        }else{
            // PriorityQueue polls the smallest freed value: after free(5) and free(2), get returns
            // 2.
            return pool.poll();
        }
    }
    public void free(int elem){
        pool.offer(elem);
    }
}
