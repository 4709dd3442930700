package net.quanonor.tail.gui;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.quanonor.loganalyser.gui.DelegatingTableModel;

/**
 * Table model wrapper that presents the rows of the wrapped model sorted by
 * a column. Clicking a column header sorts by that column, ascending unless
 * shift is held.
 */
public final class TableSorter extends DelegatingTableModel
{
  /**
   * Maps each view row to a model row. Its length must equal the model's row count.
   */
  int                                               viewToModel[];
  /**
   * Holds Integer model column indexes, where earlier entries take precedence. sortByColumnOrder
   * always leaves exactly one.
   */
  Vector                                            sortingColumns = new Vector();
  /**
   * Applies to every sort level at once.
   */
  boolean                                           ascending = true;
  /**
   * Counts compareRows calls since the last sort started.
   */
  int                                               compareCount;
  /**
   * Loaded on first use by compareRowsByColumn and then kept.
   */
  static                                            Class numberClass;
  static                                            Class dateClass;
  static                                            Class stringClass;
  static                                            Class booleanClass;

  /**
   * Creates a sorter without a model.
   */
  public TableSorter()
  {
    // No model is set here, so the mapping starts empty.
    viewToModel                                 = new int[0];
  }

  /**
   * Creates a sorter for the given model.
   * @param pModel                The model to wrap
   */
  public TableSorter( TableModel pModel )
  {
    setModel( pModel );
  }

  public final void setModel( TableModel pModel )
  {
    super.setModel( pModel );
    // Any new model starts in its own row order, and the previous sort is dropped.
    reallocateIndexes();
  }

  /**
   * Method compare two table values from two different rows for a given column.
   * It uses the columns class to decide which comparison method to invoke.
   *
   * @param pRowNumberA           The first row to compare
   * @param pRowNumberB           The second row to compare
   * @param pColumnIndex          The column index to use for the comparison
   * @return int
   */
  private final int compareRowsByColumn( int pRowNumberA, int pRowNumberB, int pColumnIndex )
  {
    Class type = model.getColumnClass( pColumnIndex );

    TableModel data = model;

    Object o1 = data.getValueAt( pRowNumberA, pColumnIndex );
    Object o2 = data.getValueAt( pRowNumberB, pColumnIndex );

    // Nulls sort before all other values when ascending. Handling them here means the casts below
    // never see null.
    if( o1 == null && o2 == null )
    {
      return 0;

    }
    else if( o1 == null )
    {
      return -1;

    }
    else if( o2 == null )
    {
      return 1;
    }

    // Only direct subclasses of Number, such as Integer or Double, match. A column class of Number
    // itself falls through to the text comparison. NaN is neither less nor greater, so it compares
    // equal to everything.
    if( type.getSuperclass() == ( numberClass == null ? ( numberClass = classForName( "java.lang.Number" ) ) : numberClass ) )
    {
      double n1 = ( ( Number )data.getValueAt( pRowNumberA, pColumnIndex ) ).doubleValue();

      double n2 = ( ( Number )data.getValueAt( pRowNumberB, pColumnIndex ) ).doubleValue();

      if( n1 < n2 )
      {
        return -1;

      }
      else if( n1 > n2 )
      {
        return 1;
      }

      return 0;

    }
    else if( type == ( dateClass == null ? ( dateClass = classForName( "java.util.Date" ) ) : dateClass ) )
    {
      long n1 = ( ( Date )data.getValueAt( pRowNumberA, pColumnIndex ) ).getTime();

      long n2 = ( ( Date )data.getValueAt( pRowNumberB, pColumnIndex ) ).getTime();

      if( n1 < n2 )
      {
        return -1;

      }
      else if( n1 > n2 )
      {
        return 1;
      }

      return 0;

    }
    else if( type == ( stringClass == null ? ( stringClass = classForName( "java.lang.String" ) ) : stringClass ) )
    {
      // Compares by character code and is case sensitive, so "B" sorts before "a".
      int result = ( ( String )data.getValueAt( pRowNumberA, pColumnIndex ) ).compareTo( ( String )data.getValueAt( pRowNumberB, pColumnIndex ) );

      if( result < 0 )
      {
        return -1;

      }
      else if( result > 0 )
      {
        return 1;
      }

      return 0;

    }
    else if( type == ( booleanClass == null ? ( booleanClass = classForName( "java.lang.Boolean" ) ) : booleanClass ) )
    {
      boolean b1 = ( ( Boolean )data.getValueAt( pRowNumberA, pColumnIndex ) ).booleanValue();

      boolean b2 = ( ( Boolean )data.getValueAt( pRowNumberB, pColumnIndex ) ).booleanValue();

      if( b1 == b2 )
      {
        return 0;

      }
      else if( b1 )
      {                 // Define false < true
        return 1;
      }

      return -1;

    }
    else
    {
      // Other types compare by their text, so "10" sorts before "9".
      Object v1 = data.getValueAt( pRowNumberA, pColumnIndex );

      String s1 = v1.toString();

      Object v2 = data.getValueAt( pRowNumberB, pColumnIndex );

      String s2 = v2.toString();

      int result = s1.compareTo( s2 );

      if( result < 0 )
      {

        return -1;

      }
      else if( result > 0 )
      {
        return 1;
      }

      return 0;
    }
  }

  /**
   * Method compares two rows for the given table model based on the current
   * sorting columns.
   *
   * @param pRowNumberA           The first row to compare
   * @param pRowNumberB           The second row to compare
   * @return int
   */
  private final int compareRows( int pRowNumberA, int pRowNumberB )
  {
    compareCount++;

    for( int level = 0; level < sortingColumns.size(); level++ )
    {
      Integer column = ( Integer )sortingColumns.elementAt( level );

      int result = compareRowsByColumn( pRowNumberA, pRowNumberB, column.intValue() );

      if( result != 0 )
      {

        // Negating the whole result reverses every level, so nulls sort last when descending.
        return ascending ? result : -result;
      }
    }

    return 0;
  }

  /**
   * Resets the view indexes to the identity order of the model rows.
   *
   */
  private final void reallocateIndexes()
  {
    int rowCount = model.getRowCount();

    viewToModel   = new int[ rowCount ];

    for( int row = 0; row < rowCount; row++ )
    {
      viewToModel[ row ] = row;
    }
  }

  /**
   * Method invoked from a tableChanged in super class wrapper, which signals that the underlying
   * table model has changed.
   *
   * @param pTableModelEvent         The TableModelEvent that has occured
   */
  public final void tableChanged( TableModelEvent pTableModelEvent )
  {
    // Any change in the model resets the view to model order before listeners are told. The sort
    // stays lost until a column is sorted again.
    reallocateIndexes();
    super.tableChanged( pTableModelEvent );
  }

  /**
   * Method verifies that the size of the indexes are correct
   */
  private final void checkModelSize()
  {
    if( viewToModel.length != model.getRowCount() )
    {
      // Only a warning is printed; the mapping is not resized.
      System.err.println( "Sorter not informed of a change in model." );
    }
  }

  /**
   * Sorts the view indexes by the current sorting columns.
   *
   */
  private final void sort()
  {
    checkModelSize();

    // The sort alternates between two arrays, so the source copy must start with the same contents
    // as the destination.
    compareCount = 0;

    // stable merge sort of the view indexes
    mergeSort( viewToModel.clone(), viewToModel, 0, viewToModel.length );
  }

  /**
   * Merge sorts the range [pStart, pEnd) of pSource into pDestination.
   *
   * @param pSource             The indexes to sort
   * @param pDestination        Receives the sorted indexes
   * @param pStart              First index of the range
   * @param pEnd                End of the range, exclusive
   */
  private final void mergeSort( int[] pSource, int[] pDestination, int pStart, int pEnd )
  {
    // Ranges of fewer than two rows are left as they are. Both arrays already hold the same values
    // there.
    if( pEnd - pStart < 2 ) return;

    // For example, pStart 0 and pEnd 5 give middle 2, so the halves are [0,2) and [2,5).
    int middle      = ( pStart + pEnd ) / 2;

    // The arrays are swapped, so each half ends up sorted in pSource, which is then merged into
    // pDestination.
    mergeSort( pDestination, pSource, pStart, middle  );
    mergeSort( pDestination, pSource, middle, pEnd    );

    int p           = pStart;
    int q           = middle;

   /*
    * When the last element of the first half is not greater than the first
    * element of the second half, the halves are already in order and are
    * simply copied.
    */
    if( pEnd - pStart >= 4 && compareRows( pSource[ middle - 1 ], pSource[ middle ] ) <= 0 )
    {
      for( int i = pStart; i < pEnd; i++ )
      {
        pDestination[ i ] = pSource[ i ];
      }

      return;
    }

    // Really all there is to a merge sort
    // if you ignore the optimisations
    for( int i = pStart; i < pEnd; i++ )
    {
      // On a tie (<= 0) the left half is taken first, which keeps equal rows in model order and
      // makes the sort stable.
      pDestination[ i ] = ( q >= pEnd || ( p < middle && compareRows( pSource[ p ], pSource[ q ] ) <= 0 ) ) ? pSource[ p++ ] : pSource[ q++ ];
    }
  }

  /**
   * Method that returns the value at the specified row and column.
   * A helper method.
   *
   * @param pRowNumber            The row number to check
   * @param pColumnIndex          The column to check
   */
  public final Object getValueAt( int pRowNumber, int pColumnIndex )
  {
    checkModelSize();

    // The view row is translated to its model row before reading.
    return model.getValueAt( viewToModel[ pRowNumber ], pColumnIndex );
  }

  /**
   * Method that sets a new value for a given row and column.
   * A helper method.
   *
   * @param pRowNumber            The row number to check
   * @param pColumnIndex          The column to check
   */
  public final void setValueAt( Object pValue, int pRowNumber, int pColumnIndex )
  {
    checkModelSize();

    // Writes go to the model row behind the view row.
    model.setValueAt( pValue, viewToModel[ pRowNumber ], pColumnIndex );
  }

  /**
   * Sorts ascending by the given column.
   *
   * @param pColumnIndex           The column index to sort by
   */
  public final void sortByColumn( int pColumnIndex )
  {
    sortByColumnOrder( pColumnIndex, true );
  }

  /**
   * Sorts by the given column and notifies the listeners.
   *
   * @param pColumnIndex           The column index to sort by
   * @param pAscending             Set to true if the sorting should be ascending
   * or otherwise descending.
   */
  public final void sortByColumnOrder( int pColumnIndex, boolean pAscending )
  {
    // This must be set before sort(), because compareRows reads it.
    ascending = pAscending;

    sortingColumns.removeAllElements();

    sortingColumns.addElement( new Integer( pColumnIndex ) );

    sort();

    // This calls the super method directly, which skips this class's tableChanged. That way the
    // indexes are not reset and the new order is kept.
    super.tableChanged( new TableModelEvent( this ) );
  }

  /**
   * Installs a listener on the table header that sorts by the clicked column.
   *
   * @param pTable                The table to install the listener on
   */
  public final void installHeaderListener( JTable pTable )
  {
    final TableSorter sorter = this;

    pTable.setColumnSelectionAllowed( false );

    MouseAdapter headerListener = new MouseAdapter()
        {
          public final void mouseClicked( MouseEvent e )
          {
            TableColumnModel columnModel    = pTable.getColumnModel();

            // A click to the right of the last column gives -1, which stays -1 after conversion
            // and is skipped below.
            int viewColumn                  = columnModel.getColumnIndexAtX( e.getX() );

            int column                      = pTable.convertColumnIndexToModel( viewColumn );

            // Only clicks with a count of 1 are handled, so a double click sorts once.
            if( e.getClickCount() == 1 && column != -1 )
            {
              int shiftPressed              = e.getModifiers() & InputEvent.SHIFT_MASK;

              // Shift held means descending order.
              boolean ascending             = ( shiftPressed == 0 );

              sorter.sortByColumnOrder( column, ascending );

              // The model column index is passed, not the view column index.
              JFrameStatistics.setSortColumn(column);
            }
          }
        };

    JTableHeader th = pTable.getTableHeader();

    th.addMouseListener( headerListener );
  }

  /**
   * Loads the class with the given name.
   *
   * @param pClassName            The class name
   * @return                      The loaded class
   */
  private static Class classForName( String pClassName )
  {
    try
    {
      return Class.forName( pClassName );

    }
    catch( ClassNotFoundException e )
    {
      // A missing core class is rethrown as an Error, so callers need no checked exception.
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }
}
