/*
 * First-in, first-out queue of untyped objects backed by a LinkedList; findSynthesizerLength keeps
 * pause-marker seconds in it.
 */
package com.galdarex.fishes.bl.tts;

import java.util.LinkedList;

public class ControlQueue {

    private LinkedList list=new LinkedList();

    public boolean QueueEmpty(){
        return list.isEmpty();
    }

    public int QueueLength(){
        return list.size();
    }

    public Object QueuePeek(){
        return list.getFirst();
    }

    public void clear(){
        list.clear();
    }

    public Object deQueue(){
        if(!list.isEmpty()){
            return list.removeFirst();
        }
        // An empty queue yields this fixed string rather than an exception, while QueuePeek throws
        // on empty.
        return "队列为空";
    }

    public void enQueue(Object object){
        list.addLast(object);
    }

}
