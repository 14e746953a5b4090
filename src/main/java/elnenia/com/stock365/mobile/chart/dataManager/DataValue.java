/*
 * Holds one ordered series of doubles for a chart, where NaN marks a missing value, plus the min
 * and max last computed over all of it or over an index window. Index-based accessors ignore
 * out-of-range indexes instead of throwing: reads return NaN and writes do nothing. min and max
 * change only when a resetMinMax method is called.
 */
package elnenia.com.stock365.mobile.chart.dataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataValue implements Serializable
{
    private static final long serialVersionUID = 1L;
    public double min = Double.NaN;// 今のデータの最小値
    public double max = Double.NaN;// 今のデータの最大値
    private final List<Double> dataValue = new ArrayList<Double>();// データリスト

    public void add(double dataValue)
    {
    	this.dataValue.add(dataValue);
    }
    
    public void addAll(List<Double> dataValue)
    {
        this.dataValue.addAll(dataValue);
    }

    public double numberAtIndex(int index)
    {
        if (0 <= index && index < dataValue.size())
        {
        	return dataValue.get(index);
        }
        return Double.NaN;
    }
    
    public void updateAtIndex(double val, int index) 
    {
        if (0 <= index && index < dataValue.size()) 
        {
            dataValue.set(index, val);
        }
    }
    
    /**
     * Inserts before index and shifts later values right. An index equal to size is refused, so
     * this cannot append; add does that.
     */
    public void insertAtIndex(double val, int index) 
    {
        if (0 <= index && index < dataValue.size()) 
        {
        	dataValue.add(index, val);
        }
    }

    public void removeAtIndex(int index)
    {
        if (0 <= index && index < dataValue.size()) 
        {
            dataValue.remove(index);
        }
    }

    public int size()
    {
        return dataValue.size();
    }

    //全データの最大値、最小値を求める
    public void resetMinMax()
    {
        // An empty series leaves min and max as they were instead of resetting them to NaN.
        if (dataValue.size() == 0) 
        {
            return;
        }

        // Seeding from element 0 may seed NaN, in which case the isNaN checks below take the first
        // real value instead.
        min = dataValue.get(0);
        max = dataValue.get(0);

        for (int i = 0; i < dataValue.size(); i++)
        {
            double d = dataValue.get(i);
            if (Double.isNaN(d))
            {
            	continue;
            }
            if (Double.isNaN(min)) 
            {
                min = d;
            } 
            else 
            {
                if (d < min) 
                {
                    min = d;
                }
            }

            if (Double.isNaN(max)) 
            {
                max = d;
            } 
            else 
            {
                if (d > max) 
                {
                    max = d;
                }
            }
        }
    }

    //指定範囲のデータの最大値、最小値を求める
    public void resetMinMax(int start, int end)
    {
    	// A negative start, an end before start, or a start past the last element sets both to
    	// NaN. An unset ChartData window with start -1 lands here.
    	if (start < 0 || end < start)
    	{
    		min = Double.NaN;
    		max = Double.NaN;
    		return;
    	}
    	
    	if (start > dataValue.size() - 1)
    	{
    		min = Double.NaN;
    		max = Double.NaN;
    		return;
    	}

        min = dataValue.get(start);
        max = dataValue.get(start);

        // end is inclusive and clamped to the list size, so start 95 and end 104 over 100 values
        // scans 95..99.
        for (int i = start; i <= end && i < dataValue.size(); i++) 
        {
            double d = dataValue.get(i);
            if (Double.isNaN(d)) 
            {
                continue;
            }
            if (Double.isNaN(min)) 
            {
                min = d;
            } 
            else 
            {
                if (d < min) 
                {
                    min = d;
                }
            }

            if (Double.isNaN(max))
            {
                max = d;
            } 
            else 
            {
                if (d > max)
                {
                    max = d;
                }
            }
        }
    }
}
