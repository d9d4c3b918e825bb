/*
 * An EditText whose left and right compound drawables respond to input. When enabled, the left
 * image switches between a focused resource and a default resource as focus changes. The right
 * image alternates between two resources on each tap. Options come from layout attributes read
 * once in init, or from the public setters. onTouchEvent hit-tests a press against the drawable
 * strips and records the side hit in isClickRight or isClickLeft. On release it runs changeDR for
 * the right side, then notifies the side listener followed by the general drawable listener.
 */
package app.yx3x.com.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.core.com.ResourceUtil;

/**
 * EditText whose left drawable changes with focus and whose right drawable
 * toggles on click. Configured through the DLOnFocusEven, DROnClickEven,
 * DLImgOnFocusId, DLImgDefaultId, DRImgOnClickId and DRImgDefaultId attributes.
 */
public class Yx3xDrawableEditText extends EditText {
	
	/**
	 * Set on ACTION_DOWN when the press lands on a drawable and cleared on ACTION_UP or
	 * ACTION_CANCEL; at most one is set per press, because the down handler returns as soon as one
	 * side matches.
	 */
	private boolean isClickRight ;
	private boolean isClickLeft ;
	private OnDrawableRightListener mRightListener ;
	private OnDrawableLeftListener mLeftListener ;
	/**
	 * Fired for taps on either side, after the side-specific listener; both sides pass the same
	 * view, so the argument does not tell them apart.
	 */
	private OnDrawableClickListener drawableListener;
	public interface OnDrawableClickListener {
		public void onDrawableClick(View view);
	}
    public interface OnDrawableRightListener{
    	public void onDrawableRightClick(View view);
    }
    public interface OnDrawableLeftListener{
    	
    	public void onDrawableLeftClick(View view);
    }

	//drawableLeft   DLOnFocus  显示不同的图片	型同为复选框效果
	final int DRAWABLE_LEFT = 0;  
	final int DRAWABLE_TOP = 1;  
	final int DRAWABLE_RIGHT = 2;  
	final int DRAWABLE_BOTTOM = 3;  
	//DroawableRight  DROnClick  显示不同的图片
	
	private boolean DLOnFocusEven = false ;   // false :disable  ;  true : enable
	/**
	 * Gates only changeDR; right-side listeners are still notified when this is false, as long as
	 * a right drawable exists.
	 */
	private boolean DROnClickEven = false ;   // false :disable  ;  true : enable
	
	
	/**
	 * -1 means no resource; the matching swap step is then skipped and the current drawable stays.
	 */
	private int DLImgOnFocusId = -1 ;
	private int DLImgDefaultId = -1 ;
	private int DRImgOnClickId = -1 ;
	private int DRImgDefaultId = -1 ;
	
	/**
	 * Picks the image the next right tap loads: true loads the on-click image, false the default;
	 * starting true makes the first tap show the on-click image.
	 */
	private boolean showDefaultDR = true ;
	
	/**
	 * Built without attributes, so init does not run and every option keeps its default: both
	 * effects off and all image ids -1 until the setters are used.
	 */
	public Yx3xDrawableEditText(Context context) {
		super(context);
		
	}

	/**
	 * The four-argument super constructor exists only from API 21, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	public Yx3xDrawableEditText(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}


	public Yx3xDrawableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	public Yx3xDrawableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		changeDL(focused);
	}
	
	/**
	 * Only the left slot changes: the current right drawable is passed back in, while top and
	 * bottom become null. Bounds are set to the image's minimum size because setCompoundDrawables
	 * expects drawables whose bounds are already set.
	 */
	private void changeDL(boolean focused) {
		if(DLOnFocusEven){
			if(focused){
				if(getDLImgOnFocusId() != -1){
					Drawable lDrawable = getResources().getDrawable(getDLImgOnFocusId()) ;
					lDrawable.setBounds(0, 0, lDrawable.getMinimumWidth(), lDrawable.getMinimumHeight());
					setCompoundDrawables(lDrawable, null,getCompoundDrawables()[DRAWABLE_RIGHT], null );
				}
			}else{
				if(getDLImgDefaultId() != -1){
					Drawable lDrawable = getResources().getDrawable(getDLImgDefaultId()) ;
					lDrawable.setBounds(0, 0, lDrawable.getMinimumWidth(), lDrawable.getMinimumHeight());
					setCompoundDrawables(lDrawable, null,getCompoundDrawables()[DRAWABLE_RIGHT], null );
					
				}
			}
		}
		
	}

	/**
	 * Runs on each release of a right-side tap: loads the image chosen by showDefaultDR, keeps the
	 * left drawable, nulls top and bottom, then flips the flag, so taps alternate between the
	 * on-click image and the default.
	 */
	private void changeDR() {
		if(DROnClickEven){
			
			Drawable rDrawable ;
			if(showDefaultDR){
				if(getDRImgOnClickId() != -1){
					rDrawable = getResources().getDrawable(getDRImgOnClickId());
					
					rDrawable.setBounds(0, 0, rDrawable.getMinimumWidth(), rDrawable.getMinimumHeight());
					
					setCompoundDrawables(getCompoundDrawables()[DRAWABLE_LEFT], null,rDrawable, null);
				}
				
			}else{
				if(getDRImgDefaultId() != -1){
					rDrawable = getResources().getDrawable(getDRImgDefaultId());
					rDrawable.setBounds(0, 0, rDrawable.getMinimumWidth(), rDrawable.getMinimumHeight());
					setCompoundDrawables(getCompoundDrawables()[DRAWABLE_LEFT], null,rDrawable, null);
				}
			}
			// The flag flips even when the chosen id is -1 and nothing was drawn, so the
			// alternation stays in step with the tap count.
			showDefaultDR=!showDefaultDR;
		}
	
	}
	// 初始化其他属性
	private void init(AttributeSet attrs){
		// Attributes are matched by local name alone, whatever their namespace; unmatched names
		// are ignored, and a later duplicate overwrites an earlier one.
		int count = attrs.getAttributeCount();
		for(int i = 0; i < count; i ++){
			if("DLOnFocusEven".equals(attrs.getAttributeName(i))){
				DLOnFocusEven = attrs.getAttributeBooleanValue(i, false);
			}
			if("DROnClickEven".equals(attrs.getAttributeName(i))){
				DROnClickEven = attrs.getAttributeBooleanValue(i, false);
			}
			if("DLImgOnFocusId".equals(attrs.getAttributeName(i))){
				// A value that is not a resource reference yields -1, which leaves that image off.
				DLImgOnFocusId = attrs.getAttributeResourceValue(i, -1);
			}
			if("DLImgDefaultId".equals(attrs.getAttributeName(i))){
				DLImgDefaultId = attrs.getAttributeResourceValue(i, -1);
			}
			
			if("DRImgOnClickId".equals(attrs.getAttributeName(i))){
				DRImgOnClickId = attrs.getAttributeResourceValue(i, -1);
			}
			if("DRImgDefaultId".equals(attrs.getAttributeName(i))){
				DRImgDefaultId = attrs.getAttributeResourceValue(i, -1);
			}
			
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Taps on a drawable are consumed: ACTION_DOWN and ACTION_UP both return true without
		// calling super, so the base EditText handling does not run for them.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:  
			// The right strip is tested whenever the toggle is on or a listener that could hear a
			// right tap is set.
			if(DROnClickEven || drawableListener !=null || mRightListener!=null){
				Drawable drawable = getCompoundDrawables()[DRAWABLE_RIGHT] ;
				//如果右边有图片
				if(drawable != null){
					
					// x is relative to the view and padding is ignored, so with a 600 px wide view
					// and a 48 px drawable, any x ≥ 552 counts as a hit.
					if(event.getX() >= (getWidth() - drawable.getBounds().width()) ){
						isClickRight = true;
						return true;
					}
					
				}
			}
			
			// The left strip is tested only when a listener is set, because a left tap has no
			// drawable effect of its own.
			if(!isClickRight && (drawableListener !=null || mLeftListener!=null)){
				Drawable drawable = getCompoundDrawables()[DRAWABLE_LEFT] ;
				//如果左边有图片
				if(drawable != null){
					
					// x is relative to the view, so the zone is the leftmost strip as wide as the
					// drawable. For example, a 48 px drawable gives x ≤ 48.
					if(event.getX() <= drawable.getBounds().width()  ){
						isClickLeft = true;
						return true;
					}
					
				}
			}
			
			break;
		case MotionEvent.ACTION_UP:
			if(isClickRight){
				// changeDR runs before the listeners, so they already see the new right image.
				changeDR();
				if(mRightListener != null){
					
					mRightListener.onDrawableRightClick(this);
				}
				if (drawableListener != null){
					drawableListener.onDrawableClick(this);
				}
				isClickRight = false;
				return true;
			}
			// The release counts as a click on the side hit at press time wherever the finger ends
			// up, since only the flag is checked.
			if(isClickLeft){
				if(mLeftListener != null){
					
					mLeftListener.onDrawableLeftClick(this);
					
				}
				if (drawableListener != null){
					drawableListener.onDrawableClick(this);
				}
				isClickLeft = false;
				return true;
			}
			
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled press clears its hit, so the next tap starts with none.
			isClickRight = false;
			isClickLeft = false;
			break;
		default:
			break;
					
		
		}
		// Reached for presses outside both strips, for releases with no recorded hit, and for all
		// other actions.
		return super.onTouchEvent(event);

	}

	/**
	 * 设置焦点效果图片名称
	 * @param DlImgDefaultName 默认图片名称
	 * @param DlImgOnFocusName 焦点效果图片名称
	 */
	public void setDLDrawableImgName(String DlImgDefaultName, String DlImgOnFocusName){
		// Only the ids change, and the new left image appears at the next focus change; the mipmap
		// variant below looks the names up as mipmap resources instead.
		this.DLImgDefaultId = ResourceUtil.getResourceId(getContext(), "drawable", DlImgDefaultName);
		this.DLImgOnFocusId = ResourceUtil.getResourceId(getContext(), "drawable", DlImgOnFocusName);
	}
	
	public void setDLMipmapImgName(String DlImgDefaultName, String DlImgOnFocusName){
		this.DLImgDefaultId = ResourceUtil.getResourceId(getContext(), "mipmap", DlImgDefaultName);
		this.DLImgOnFocusId = ResourceUtil.getResourceId(getContext(), "mipmap", DlImgOnFocusName);
	}
	public int getDLImgDefaultId() {
		return DLImgDefaultId;
	}
	public int getDLImgOnFocusId() {
		return DLImgOnFocusId;
	}         //是否开启
	/**
	 * Takes effect at the next focus change; the current left image is not redrawn.
	 */
	public void setDLOnFocusEven(boolean dLOnFocusEven) {
		this.DLOnFocusEven = dLOnFocusEven;
	}
	/**
	 * 设置点击效果图片名称
	 * @param DrImgDefaultName 默认图片名称
	 * @param DrImgOnClickName 点击效果图片名称
	 */
	public void setDRDrawableImgName(String DrImgDefaultName, String DrImgOnClickName){
		this.DRImgDefaultId = ResourceUtil.getResourceId(getContext(), "drawable", DrImgDefaultName);
		this.DRImgOnClickId = ResourceUtil.getResourceId(getContext(), "drawable", DrImgOnClickName);
	}
	public void setDRMipmapImgName(String DrImgDefaultName, String DrImgOnClickName){
		this.DRImgDefaultId = ResourceUtil.getResourceId(getContext(), "mipmap", DrImgDefaultName);
		this.DRImgOnClickId = ResourceUtil.getResourceId(getContext(), "mipmap", DrImgOnClickName);
	}
	public int getDRImgDefaultId() {
		return DRImgDefaultId;
	}
	public int getDRImgOnClickId() {
		return DRImgOnClickId;
	}
	/**
	 * Takes effect on the next right tap; showDefaultDR is not reset, so the alternation continues
	 * from its current state.
	 */
	public void setDROnClickEven(boolean dROnClickEven) {
		this.DROnClickEven = dROnClickEven;
	}
	/**
	 * Each setter replaces the previous listener; with all listeners null and the toggle off,
	 * drawable taps fall through to super.
	 */
	public void setOnDrawableClickListener(OnDrawableClickListener listener) {
		this.drawableListener = listener;
	}
	
	public void setOnDrawableLeftListener(OnDrawableLeftListener mLeftListener){
		this.mLeftListener = mLeftListener ;
	}
	public void setOnDrawableRightListener(OnDrawableRightListener mRightListener){
		this.mRightListener = mRightListener ;
	}

}
