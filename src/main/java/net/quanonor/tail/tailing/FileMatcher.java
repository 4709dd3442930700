/*
 * Lists the plain files directly inside one directory whose absolute path contains a match for a
 * regular expression; the expression is compiled lazily on first use and then cached.
 */
package net.quanonor.tail.tailing;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileMatcher {

    private Pattern pattern;
    private String regex;
    

    public FileMatcher(String regex) {
	this.regex = regex;
    }

    
    public final List listMatchingFiles(File dir) {

	List matchingFiles = new ArrayList();
	File[] files;
	
	
	if (dir == null) {
	    return matchingFiles;
	}
	// listFiles returns null for a non-directory or on an I/O error, which gives an empty list.
	files = dir.listFiles();
	if (files == null) {			//  Not a directory or not readable
	    return matchingFiles;
	}
	
	
	File file;
	for (int i=0, j=files.length; i<j; i++) {
	    file = files[i];
	    
	    if (file.isDirectory()) {		//  No deep scan
		continue;
	    }
	
	    if (matches(file.getAbsolutePath())) {
		matchingFiles.add(file);
	    }
	}
	
	return matchingFiles;
    }
    

    public final boolean matches(String fileName) {
	// A null regex becomes an empty string before compiling, so Pattern.compile never receives
	// null.
	if (pattern == null) {
	    
	    if (this.regex == null) {
		this.regex = "";
	    }   	    
	    
	    pattern = Pattern.compile(regex);
	}
	Matcher matcher = pattern.matcher(fileName);
	// find accepts a match anywhere in the path, so \.log$ matches /var/app.log.
	if (matcher.find()) {
	    return true;
	}
	return false;
    }

}
