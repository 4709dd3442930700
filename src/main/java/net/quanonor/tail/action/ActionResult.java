package net.quanonor.tail.action;

import java.util.HashMap;

/**
 * Class ActionResult.java
 * 
 * Collection class for an action result. It contains info about the action,
 * e.g. description, parameter and property key.
 * 
 */
public final class ActionResult extends HashMap {
}
