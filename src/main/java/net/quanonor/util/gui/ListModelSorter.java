/*
 * Sorts the String entries of a DefaultListModel in place: it copies them out, clears the model
 * and re-adds them in natural String order, then returns the same model.
 */
package net.quanonor.util.gui;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.DefaultListModel;

public final class ListModelSorter
{
    public static DefaultListModel sortModel(DefaultListModel model)
    {
        ArrayList stringList = new ArrayList();
        int modelSize   = model.getSize();
        for(int i=0;i<modelSize;++i) {
            // A non-String element makes this cast throw before the model is cleared, so the model
            // stays unchanged.
            String thisItem = (String) model.getElementAt(i);
            stringList.add(thisItem);
        }
        // empty the source
        model.removeAllElements();
        // sort the item list
        Object [] array = stringList.toArray();
        // Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
        Arrays.sort(array);
        for(int i=0;i<array.length;++i) {
            String thisItem = (String) array[i];
            model.addElement(thisItem);
        }
        return model;
    }
}
