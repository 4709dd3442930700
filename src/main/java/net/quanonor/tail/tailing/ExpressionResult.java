/*
 * Holds string properties of a regular expression result, under keys such as "reg_expression" and
 * "result", plus a usage counter. isSameAs compares two results by those two keys only. copy
 * builds a separate map with the same entries and count, so later setProperty calls on either
 * object leave the other alone.
 */
package net.quanonor.tail.tailing;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public final class ExpressionResult {

  private Map properties;
  /**
   * Starts at 0 and only ever increases; copy carries the current value over.
   */
  private int usageCount;
  {
    // A Hashtable throws NullPointerException on a null key or value in setProperty, but copies
    // use a HashMap instead.
    properties = new Hashtable();
  }

  public ExpressionResult() {
    super();
  }

  public final boolean isSameAs(final ExpressionResult result) {

    final String myExpression = (String) this.properties.get("reg_expression");
    final String myResult = (String) this.properties.get("result");

    final String yourExpression = (String) result.properties.get("reg_expression");
    final String yourResult = (String) result.properties.get("result");

    // Throws NullPointerException if this result lacks either key, whereas missing values in the
    // other result simply give false.
    if (myExpression.equals(yourExpression) && myResult.equals(yourResult)) {
      return true;
    }

    return false;
  }

  public final ExpressionResult copy() {

    final ExpressionResult newResult = new ExpressionResult();
    final Map copyProperites = new HashMap();

    String key = null;
    for (final Iterator iter = this.properties.keySet().iterator(); iter.hasNext();) {
      key = (String) iter.next();
      // The values are immutable Strings, so copying references is enough to make the two maps
      // independent.
      copyProperites.put(key, (String)this.properties.get(key));
    }

    newResult.properties = copyProperites;
    newResult.usageCount = this.getUsageCount();

    return newResult;
  }

  public final int getUsageCount() {
    return this.usageCount;
  }

  public final void incrementUsageCount() {
    this.usageCount++;
  }

  public final void setProperty(final String key, final String value) {
    this.properties.put(key, value);
  }

  public final String getProperty(final String key) {
    return (String)this.properties.get(key);
  }

}
