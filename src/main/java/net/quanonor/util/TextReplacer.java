/*
 * Replaces regular expression matches in a string: every match, one match chosen by its 1-based
 * number, or the last one. replace first turns null inputs into defaults and resolves -1 to the
 * number of the last match. It then hands the matcher to replaceOccurrence, which copies the text
 * through appendReplacement and appendTail.
 */
package net.quanonor.util;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replace text.
 */

public final class TextReplacer {

   private int occurrence;
   private String text;
   private String searchExpression;
   private String replacement;
   private Logger logger;


   /**
    * @param text
    * @param searchExpression
    * @param replacement
    * @param occurrence - 1 based; 0 replaces all, -1 replaces the last one
    */
   public TextReplacer(String text, String searchExpression, String replacement, int occurrence) {
      this.occurrence = occurrence;
      this.text = text;
      this.searchExpression = searchExpression;
      this.replacement = replacement;
      this.logger = Logger.getLogger(this.getClass().getName());
   }


   public final String replace() {
      this.checkValues();
      logger.finest("Compiling pattern: " + searchExpression);
      Pattern pattern = Pattern.compile(searchExpression);
      logger.finest("Getting matcher from pattern for text: " + searchExpression);
      Matcher matcher = pattern.matcher(text);
      int occ = 0;
      // Counting consumes the matcher, so reset is needed before replacing. With three matches occ
      // becomes 3; with none it becomes 0, which replaces all of zero matches and leaves the text
      // unchanged.
      if (occurrence == -1) {
         while (matcher.find()) {
            occ++;
         }
         matcher.reset();
      }
      else {
         occ = occurrence;
      }
      
      return this.replaceOccurrence(matcher, occ);
   }

   
   /**
    * @param matcher
    * @param occurrence
    * @return String
    */
   private String replaceOccurrence(Matcher matcher, int occurrence) {
      logger.finest("Start to replace in text... Details: occurance No = '" + occurrence + "', search expression = '" + searchExpression
            + ", replacement = '" + replacement + "'");
      StringBuffer sb = new StringBuffer();
      int occ = 1;
      // A number above the match count, or a negative other than -1, never equals occ and is not
      // 0, so every match is kept and the text comes back unchanged.
      while (matcher.find()) {
         logger.finest("Next found search expression...");
         if (occurrence == occ) {
            logger.finest("Replacing occurance No: " + occ);
            // The replacement is read as a template, so $ and \ in it refer to groups or escapes
            // rather than standing for themselves.
            matcher.appendReplacement(sb, replacement);
            break;
         }
         if (occurrence == 0) {
            logger.finest("Replacing occurance No: " + occ);
            matcher.appendReplacement(sb, replacement);
         }
         else {
            logger.finest("Did not replace occurance No: " + occ);
         }
         occ++;
      }
      logger.finest("Appending tail...");
      matcher.appendTail(sb);
      logger.finest("Returning new text...");
      return sb.toString();
   }


   private void checkValues() {
      logger.finest("Checking values...");
      if (replacement == null) {
         replacement = "";
         logger.finer("Replacement = null -> Replaced replacement by an empty String \"\".");
      }
      if (searchExpression == null) {
         // Under occurrence 0 this also matches the empty end of the text, so "ab" yields the
         // replacement twice.
         searchExpression = ".*";
         logger.finer("Search expression = null -> Replaced search expression by \".*\".");
      }
      if (text == null) {
         text = "";
         logger.finer("Text = null -> Replaced text by an empty String \"\".");
      }
   }
}
