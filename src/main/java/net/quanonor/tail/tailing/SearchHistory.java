/*
 * Holds one search: string properties keyed by names such as reg_expression and file, a hit
 * counter, and a list of ExpressionResult entries. record adds or refreshes entries through
 * findEntry, which compares them with isSameAs. copy builds a new SearchHistory with its own map
 * and list.
 */
package net.quanonor.tail.tailing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quanonor.tail.util.TimeStamp;

public final class SearchHistory {


    private Map properties;
    private int hits;
    private List entries;


    public SearchHistory() {
	this.properties = new HashMap();
	this.entries = new ArrayList();
    }
    

    /**
     * Two histories are the same query when both reg_expression and file are equal. This instance
     * must hold both keys, because calling equals on a missing value throws NullPointerException,
     * while missing keys on the other side only yield false.
     */
    public final boolean isSameQuery(SearchHistory toBeTested) {
	
	String expression = (String) this.properties.get("reg_expression");
	String filepath = (String) this.properties.get("file");
	
	String otherExpression = (String) toBeTested.properties.get("reg_expression");
	String otherFilePath = (String) toBeTested.properties.get("file");
	if (expression.equals(otherExpression) && filepath.equals(otherFilePath)) {
	    return true;
	}
	return false;
    }
    
    public final SearchHistory copy() {
	
	Map props = new HashMap();

	// The map is rebuilt key by key; its values are immutable Strings, so sharing them still
	// leaves the two maps independent.
	Iterator iterator = this.properties.keySet().iterator();
	String key;
	String value;
	while (iterator.hasNext()) {
	    
	    key = (String) iterator.next();
	    value = (String) this.properties.get(key);
	    props.put(key, value);
	}

	ExpressionResult entry;
	List entriesDup = new ArrayList();

	iterator = this.entries.iterator();
	while (iterator.hasNext()) {
	    
	    entry = (ExpressionResult) iterator.next();
	    // The new list is a separate container filled with each entry's copy() result.
	    entriesDup.add(entry.copy());
	}
	
	SearchHistory copy = new SearchHistory();
	copy.entries = entriesDup;
	copy.properties = props;
	copy.hits = this.getHits();
	
	return copy;		    	
    }
    
    
    /**
     * Returns the live list, so changes made by callers affect this history.
     */
    public final List getEntries() {
	return this.entries;
    }
    
    
    /**
     * Returns 0 when an equal entry exists, after bumping its usage count and timestamp, otherwise
     * 1. With existingOnly true, nothing is added yet 1 is still returned.
     */
    public final int record(String expression, String match, boolean existingOnly) {
   
	// The probe carries only the expression and the result, so these decide equality in isSameAs.
	// A new entry gets one usage increment and the current timestamp.
	ExpressionResult entry = new ExpressionResult();
	int created = 1;
	ExpressionResult existing;

	String timestamp = TimeStamp.now();

	entry.setProperty("reg_expression", expression);
	entry.setProperty("result", match);
	
	Iterator iterator = this.entries.iterator();
	
	existing = findEntry(entry);
	if (existing != null) {
	    existing.incrementUsageCount();
	    existing.setProperty("timestamp", timestamp);
	    created = 0;
	    return created;
	}
	
	if (existingOnly) {
	    return created;
	}

	entry.incrementUsageCount();
	entry.setProperty("timestamp", timestamp);
	this.entries.add(entry);
	return created;
    }
	


    /**
     * Linear scan that returns the first entry isSameAs reports as equal, or null when none does
     * or the list is null.
     */
    private ExpressionResult findEntry(ExpressionResult entry) {
	
	if (entries == null) {
	    return null;
	}
	
	int count = entries.size();
	ExpressionResult current;
	
	for (int i=0; i<count; i++) {
	 
	    current = (ExpressionResult) entries.get(i);
	    if (current.isSameAs(entry)) {
		return current;
	    }
	}

	return null;
    }
    
    
    
    /**
     * Carried over by copy and raised only by addHit.
     */
    public final int getHits() {
	return this.hits;
    }
    

    public final void addHit() {
	this.hits++;
    }
    
    public final void putProperty(String key, String value) {
	this.properties.put(key, value);
    }

    
    public final String getProperty(String key) {
	return (String) this.properties.get(key);
    }
    


}
