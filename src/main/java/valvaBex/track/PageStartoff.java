/*
 * Holds a Track reference; getStartNote returns 0 whatever the track contains.
 */
package valvaBex.track;

import valvaBex.Track;

public class PageStartoff {
    public final Track track;
    public PageStartoff(Track t){
        track = t;

    }


    public int getStartNote(){
        track.notes.size();
        return 0;
    }

}
