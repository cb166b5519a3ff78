/*
 * Holds two public lists of SoundEvent; get, size and toString read only the allocated list.
 */
package com.dorroRo.player;

import java.util.ArrayList;

public class SoundEventRecycler {
    public final ArrayList<SoundEvent> allocated = new ArrayList<>();
    /**
     * Nothing in this class reads or writes cached.
     */
    public final ArrayList<SoundEvent> cached = new ArrayList<>();
    public SoundEvent get(int index){
        return allocated.get(index);
    }
    public int size(){
        return allocated.size();
    }

    @Override
    public String toString() {
        return allocated.toString();
    }
}
