/*
 * Holds the icon and title of one row of the others menu; OthersTabFragment fills it and
 * OtherAdapter reads it, and both fields are null until set.
 */
package elnenia.com.stock365.mobile.others;

import android.graphics.drawable.Drawable;

public class ItemBeanOther {
	private Drawable menuImage;
	private String menuTitle;
	
	public void setMenuImage(Drawable menuImage){
		this.menuImage = menuImage;
	}
	
	public Drawable getMenuImage(){
		return this.menuImage;
	}
	
	public void setMenuTitle(String menuTitle) {
		this.menuTitle = menuTitle;
	}
	
	public String getMenuTitle(){
		return this.menuTitle;
	}
}
