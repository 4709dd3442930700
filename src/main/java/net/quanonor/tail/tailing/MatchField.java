/*
 * Counts uses of a labelled field against a limit: it reports exhausted once increment has been
 * called limit times, so a limit of 0 or less is exhausted from the start.
 */
package net.quanonor.tail.tailing;

 public final class MatchField {

    private String label;
    private int limit;
    private int count;
    private int order;


    public MatchField(String label, int limit, int order) {
	this.label = label;
	this.limit = limit;
	this.order = order;
    }


    public final void increment() {
	this.count++;
    }
    
    
    public final int getOrder() {
        return this.order;
    }
    

    public final boolean isExhausted() {
	if (this.count >= this.limit) {
	    return true;
	}
	return false;
    }


    public final String toString() {
	return label;
    }
}
