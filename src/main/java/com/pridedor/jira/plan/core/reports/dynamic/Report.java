package com.pridedor.jira.plan.core.reports.dynamic;

import java.lang.reflect.Array;
import java.util.List;

/**
 * 
 * Represents a dynamic summary (e.g. a resource usage report).
 * Is essentially a 2D sparse array with user-defined row/column 
 * heading transformers, to group and/or filter entries.
 */
public class Report<T> {
	
	/**
	 * Heading transformer used to transform entries.
	 * Responsible for grouping entries into rows/columns
	 */
	public interface Transformer<T> {
		int rows();
		int cols();
		int getRow(T entry);
		int getColumn(T entry);
		T merge(T left, T right); //merge two entries
	}
	
	private T [][] data;
	
	/**
	 * Builds a rows() x cols() grid from the entries. getRow/getColumn must stay within those
	 * bounds, or the array store throws ArrayIndexOutOfBoundsException. Cells that no entry maps
	 * to stay null.
	 */
	public Report(Class<T> clazz, List<T> unfiltered, Transformer<T>transformer) {
		@SuppressWarnings("unchecked")
		T [][] newData = (T[][])Array.newInstance(clazz, transformer.rows(), transformer.cols());
		data = newData;
		for(T e : unfiltered) {
			int row = transformer.getRow(e);
			int column = transformer.getColumn(e);
			// The first entry in a cell is stored as is. Each later entry for that cell is folded
			// in with merge(existing, new), so list order decides the left argument.
			data[row][column] = data[row][column] == null ? e : transformer.merge(data[row][column], e);
		}
	}

	public T [][] getData() {
		return data;
	}
	
	/**
	 * Prints every cell, empty ones as "null", each followed by ", ", with one line per row.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for(T [] t : data) {
			for(T tt : t) {
				if(tt != null)
					sb.append(tt.toString());
				else
					sb.append("null");
				sb.append(", ");
			}
			sb.append('\n');
		}
		return sb.toString();
	}
}
