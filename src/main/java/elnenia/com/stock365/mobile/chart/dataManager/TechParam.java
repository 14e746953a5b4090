/*
 * Holds the numeric parameters of one technical indicator and its drawing colour, starting with an
 * empty list and black.
 */
package elnenia.com.stock365.mobile.chart.dataManager;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//テクニカル・パラメーター
public class TechParam implements Serializable 
{
    private static final long serialVersionUID = 3086504487678528482L;
    
    private List<Double> paramList;
    private int color;

    public TechParam() 
    {
        paramList = new ArrayList<Double>();
        color = Color.BLACK;
    }

    public List<Double> getParamList() 
    {
        return paramList;
    }

    public void setParamList(List<Double> paramList)
    {
        this.paramList = paramList;
    }

    public int getColor() 
    {
        return color;
    }

    public void setColor(int color) 
    {
        this.color = color;
    }

	public double getParamByIndex(int index) 
	{
		// Indexes past the end give NaN, e.g. index 2 on a list of size 2. A negative index is not
		// checked and throws from List.get.
		if (index > paramList.size() - 1)
		{
			return Double.NaN;
		}
		
		return paramList.get(index);
	}

}
