/*
 * Shows one currency pair's live quote as a list row. The constructor inflates the row layout into
 * this frame and caches each child view. setData copies display strings from an ItemBeanRate into
 * those views and keeps its decimal bid and ask. updateData compares the new decimal prices with
 * those kept values, sets and fades the matching arrow for any price that moved, then calls
 * setData to store the new baseline. This view also listens to the fade animations, showing an
 * arrow while it runs and hiding it afterwards; the first update after construction only stores
 * prices.
 */
package elnenia.com.stock365.mobile.rate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.ProductsInfo;

public class RateViewListItemView extends FrameLayout implements Animation.AnimationListener{
	private final TextView curr;// 通貨
	private final TextView currName;// 通貨ペア
	private final ImageView nationalFlag;
	
	private final TextView kehaiBid;// 売建
	private final TextView kehaiAsk;// 買建
	
	private final TextView priceBid;// 売
	private final TextView priceAsk;// 買
	
	private final TextView spread;// スプレッド
	private final TextView openPrivce;// 始値
	private final TextView priBidHigh;// 高値
	private final TextView priAskLow;// 安値
	private final TextView volume;// 出来高
	private final TextView yesRate;// 前日比
	
	private final ImageView bidArrow;// 売
	private final ImageView askArrow;// 買
	
	// 売値増減
	private BigDecimal bid;
	
	// 買値増減
	private BigDecimal ask;
	
	/**
	 * Most recent fade started on the bid arrow; the animation callbacks compare against this
	 * reference by identity to tell which arrow an event belongs to.
	 */
	private Animation bidAnime;
	
	private Animation askAnime;
	
	/**
	 * One animation resource is shared by both arrows, but each change loads its own instance from
	 * it.
	 */
	private static final int ALPHA_ANIMATION_ID = R.anim.alpha;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context アプリケーションコンテキスト
	 */
    public RateViewListItemView(Context context) {
        super(context);
        // Inflating with this view as the root attaches the layout as children of this frame, so
        // the findViewById lookups below search the inflated row.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_rate_view, this);
        
        curr = (TextView)view.findViewById(R.id.label_currencydata1_l);
        
        currName = (TextView)view.findViewById(R.id.label_currecypair_l);
        nationalFlag = (ImageView) view.findViewById(R.id.flag_icon_l);
        
        kehaiBid = (TextView)view.findViewById(R.id.label_bpricefr_l);
        kehaiAsk = (TextView)view.findViewById(R.id.label_apricefr_l);
        
        priceBid = (TextView)view.findViewById(R.id.label_bpricebk_l);
        priceAsk = (TextView)view.findViewById(R.id.label_apricebk_l);
        
        spread = (TextView)view.findViewById(R.id.spread);
        openPrivce = (TextView)view.findViewById(R.id.open_price);
        priBidHigh = (TextView)view.findViewById(R.id.high_price);
        priAskLow = (TextView)view.findViewById(R.id.low_price);
        volume = (TextView)view.findViewById(R.id.volume);
        yesRate = (TextView)view.findViewById(R.id.label_currecydata2_l);
        
        bidArrow = (ImageView)view.findViewById(R.id.arrow_bid_l);
        askArrow = (ImageView)view.findViewById(R.id.arrow_ask_l);
    }
    
    /**
     * データをセットする
     * 
     * @param data 表示対象データ
     */
    public void setData(ItemBeanRate data) {
    	// A null bean leaves every view showing its previous values.
    	if (data == null) {
    		return;
    	}
    	
    	curr.setText(data.getCurrencyIcon());

    	yesRate.setText(data.getRate());
    	
    	curr.setTextColor(data.getColor());
    	yesRate.setTextColor(data.getColor());
    	nationalFlag.setImageDrawable(data.getImage());
    	
    	String symbol = data.getCurrency();
    	// The pair's display name comes from the shared ProductsInfo lookup by symbol, not from
    	// the bean.
    	currName.setText(ProductsInfo.getInstance().getProductName(symbol));
    	
    	kehaiBid.setText(data.getStartBid());
    	kehaiAsk.setText(data.getStartAsk());
    	priceBid.setText(data.getBid());
    	priceAsk.setText(data.getAsk());
    	openPrivce.setText(data.getOpenPrice());
    	priBidHigh.setText(data.getHigh());
    	priAskLow.setText(data.getLow());
    	volume.setText(data.getVolume());
    	
    	// These become the baseline that the next updateData compares against.
    	bid = data.getDecimalBid();
    	ask = data.getDecimalAsk();
    	
    	// Spread is ask minus bid, shown with BigDecimal's own scale. For example, ask 110.125 and
    	// bid 110.120 give 0.005. If either price is missing, a dash is shown instead.
    	if (bid != null && ask != null) {
    		BigDecimal spreadData = ask.subtract(bid);
    		
    		String spreadValue = spreadData.toString();
    		
    		spread.setText(spreadValue);
    	} else {
    		spread.setText("-");
    	}
    	
    }
    
    /**
     * データを更新する
     * 
     * @param data 表示対象データ
     */
    public void updateData(ItemBeanRate data) {
    	if (null == data) {
    		return;
    	}
    	
    	BigDecimal bidInt = data.getDecimalBid();
    	
		if (bid != null && bidInt != null) {
			// A negative result means the new price is higher: old 110.120 against new 110.125
			// gives -1 and the up arrow. compareTo ignores scale, so 1.10 against 1.1 counts as
			// unchanged and nothing animates.
			int bidCompInt = bid.compareTo(bidInt);
			
			if (bidCompInt != 0) {
				
				if (bidCompInt < 0) {
		            bidArrow.setImageResource(R.drawable.arrow_up);
				} else {
		            bidArrow.setImageResource(R.drawable.arrow_down);
				}
				
				// Stopping any running fade first lets the new fade restart from the beginning.
				bidArrow.clearAnimation();
		        
		        bidAnime = AnimationUtils.loadAnimation(getContext(), ALPHA_ANIMATION_ID);
		        
		        if (bidAnime != null) {
			        bidAnime.setAnimationListener(this);
		    		bidArrow.startAnimation(bidAnime);
		        }
			}
		}
		
	    BigDecimal askInt = data.getDecimalAsk();
    	
		if (ask != null && askInt != null) {
	    	int askCompInt = ask.compareTo(askInt);
	    	
	    	if (askCompInt != 0) {
	
				if (askCompInt < 0) {
		            askArrow.setImageResource(R.drawable.arrow_up);
				} else {
		            askArrow.setImageResource(R.drawable.arrow_down);
				}
				
				askArrow.clearAnimation();

				askAnime = AnimationUtils.loadAnimation(getContext(), ALPHA_ANIMATION_ID);
	            
	            if (askAnime != null) {
		            askAnime.setAnimationListener(this);
		    		askArrow.startAnimation(askAnime);
	            }
	    	}
		}
		
		// setData runs last so the comparisons above still see the previous bid and ask before
		// they are overwritten.
		setData(data);
    }

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Matching by identity means callbacks from an animation no longer held in either field
		// change no visibility.
		if (animation == bidAnime) {
			bidArrow.setVisibility(View.VISIBLE);
		} else if (animation == askAnime) {
			askArrow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
		if (animation == bidAnime) {
			// The arrow stays hidden until the next price change starts another fade.
			bidArrow.setAnimation(null);
			bidArrow.setVisibility(View.INVISIBLE);
		} else if (animation == askAnime) {
			askArrow.setAnimation(null);
			askArrow.setVisibility(View.INVISIBLE);
		}
		
		// Detaching the listener stops the finished animation object from calling back into this
		// view again.
		animation.setAnimationListener(null);
	}
}
