package net.quanonor.loganalyser.gui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Wraps another TableModel and passes its events on as this model's own, so the wrapped model can
 * be swapped under a table.
 */
public class DelegatingTableModel extends AbstractTableModel 
      implements TableModelListener {
    protected TableModel model;
    
    /**
     * Stops listening to the previous model and tells this model's listeners that the structure
     * changed. Passing null throws.
     */
    public void setModel(TableModel model){
        if (this.model != null) {
            this.model.removeTableModelListener(this);
        }
        this.model = model;
        this.model.addTableModelListener(this);
        fireTableStructureChanged();
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
        // just delegate the call to our model
        return model.getValueAt(rowIndex, columnIndex);
    }
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // just delegate the call to our model
        model.setValueAt(aValue, rowIndex, columnIndex);
    }
    /**
     * Row and column counts are 0 while no model is set; the other methods need a model and throw
     * without one.
     */
    public final int getRowCount() {
        if( model == null) return 0;
        return model.getRowCount();
    }
    public final int getColumnCount() {
        if( model == null) return 0;
        return model.getColumnCount();
    }
    public final String getColumnName(int columnIndex) {
        return model.getColumnName(columnIndex);  
    }

    public final Class getColumnClass(int columnIndex) {
        return model.getColumnClass(columnIndex);
    }

    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        return model.isCellEditable(rowIndex, columnIndex);
    }

    public void tableChanged(TableModelEvent e) {
        // just delegate the event to all our listeners
        fireTableChanged(e);
    }
  }
