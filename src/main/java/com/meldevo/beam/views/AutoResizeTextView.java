package com.meldevo.beam.views;

import android.content.Context;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/** 
* Text view that auto adjusts text size to fit within the view. 
* If the text size equals the minimum text size and still does not 
* fit, append with an ellipsis. 
* 
*/ 
public class AutoResizeTextView extends EmojiAppCompatTextView { 

  // Append an ellipsis when the text does not fit at the minimum text size 
  private boolean addEllipsis = true; 

  // This is our resize listener 
  private AutoResizeTextView$OnTextResizeListener onTextResizeListener; 

  // Flag for text and/or size changes to force a resize 
  private boolean needsResize = false; 

  // The minimum text size, below which the text will not be resized 
  private float minTextSize = 20.0f; 

  // Text size that resizing starts from 
  private float originalTextSize; 

  // Spacing parameters 
  private float lineSpacingMultiplier = 1.0f; 
  /**
   * Stored so that measuring layouts and the reapply after resizing use the same spacing as the
   * view.
   */
  private float lineSpacingAdd = 0.0f; 

  // The maximum that the font can grow 
  private float maxSize = 0; 

  /** 
   * @param context
   *            Context 
   */ 
  public AutoResizeTextView( final Context context ) { 
    this( context, null ); 
  } 

  /** 
   * Main constructor, 
   * most properties are pulled from 
   * XML at this time, the resize listener has 
   * not been added at construction, so no resize listener 
   * callbacks will be received 
   * 
   * @param context
   *            Context 
   * @param attrs
   *            XML attributes 
   */ 
  public AutoResizeTextView( final Context context, final AttributeSet attrs ) { 
    this( context, attrs, 0 ); 
  } 

  /** 
   * Main constructor, 
   * most properties are pulled from 
   * XML at this time, but the resize listener has 
   * still not been added at construction, so no resize listener 
   * callbacks will be received 
   * 
   * @param context
   *            Context 
   * @param attrs
   *            XML attributes 
   * @param defStyle
   *            XML theme 
   */ 
  public AutoResizeTextView( final Context context, final AttributeSet attrs, final int defStyle ) { 
    super( context, attrs, defStyle ); 

    // Captured in pixels after super has applied any XML size. Resizing starts from this value.
    this.originalTextSize = super.getTextSize(); 
  } 


  @Override 
  protected void onTextChanged(final CharSequence text, final int start, 
      final int before, final int after) { 
    // Each text change restores the original size, so the text can grow again before the next
    // layout shrinks it.
    this.needsResize = true; 
    // Reset the text size 
    resetTextSize(); 
  } 

  @Override 
  protected void onSizeChanged(final int w, final int h, final int oldw, 
      final int oldh) { 
    // Size changes only set the flag. The actual resize happens in onLayout.
    if (w != oldw || h != oldh) { 
      this.needsResize = true; 
    } 
  } 

  /** 
   * Override the set text size to update our internal reference values 
   */ 
  @Override 
  public void setTextSize( final float size ) { 
    super.setTextSize( size ); 
    // getTextSize returns pixels, so originalTextSize is always in px, matching COMPLEX_UNIT_PX in
    // resetTextSize.
    this.originalTextSize = getTextSize(); 
  } 

  /** 
   * Override the set text size to update our internal reference values 
   */ 
  @Override 
  public void setTextSize( final int unit, final float size ) { 
    super.setTextSize( unit, size ); 
    // resizeText calls super directly, so originalTextSize keeps the size that callers set.
    this.originalTextSize = getTextSize(); 
  } 

  /** 
   * Override the set line spacing to update our internal reference values 
   */ 
  @Override 
  public void setLineSpacing( final float add, final float mult ) { 
    super.setLineSpacing( add, mult ); 
    // Argument order is add, then mult, matching TextView.setLineSpacing.
    this.lineSpacingMultiplier = mult; 
    this.lineSpacingAdd = add; 
  } 

  /** 
   * Set the lower text size limit and invalidate the view 
   */  
  public void setMinTextSize( final float minTextSize ) {  
    this.minTextSize = minTextSize; 
    this.requestLayout(); 
    this.invalidate(); 
  } 

  /** 
   * Reset the text to the original size 
   */ 
  public void resetTextSize() { 
    if(originalTextSize>0.0f) {
      // Calls super so that originalTextSize is not overwritten. maxSize is pinned to the same
      // value.
      super.setTextSize( TypedValue.COMPLEX_UNIT_PX, originalTextSize );
      this.maxSize = originalTextSize; 
    }
  } 

  /** 
   * Resize the text size with default width and height 
   */ 
  @Override 
  protected void onLayout( final boolean changed, final int left, 
      final int top, final int right, final int bottom ) { 
    // Do the resize if necessary 
    if ( changed || this.needsResize ) { 
      // Available space is the view bounds minus compound padding, which includes the space for
      // any drawables.
      final int widthLimit = ( right - left ) - getCompoundPaddingLeft() 
          - getCompoundPaddingRight(); 
      final int heightLimit = ( bottom - top ) - getCompoundPaddingBottom() 
          - getCompoundPaddingTop(); 
      resizeText( widthLimit, heightLimit ); 
    } 
    // Resizing before super.onLayout lets the new size take effect in this layout pass.
    super.onLayout( changed, left, top, right, bottom ); 
  } 

  /** 
   * Resize the text size with specified width and height 
   */ 
  public void resizeText( final int width, final int height ) { 
    final CharSequence text = getText(); 
    // Do not resize if the view does not have dimensions or there is no text 
    if ( text == null || text.length() == 0 || height <= 0 || width <= 0 
        || this.originalTextSize == 0 ) { 
      return; 
    } 

    // Get the text view's paint object 
    final TextPaint textPaint = this.getPaint(); 

    // Store the current text size 
    final float oldTextSize = textPaint.getTextSize(); 

    // If there is a max text size set, use the lesser of that and the default text size
    float targetTextSize = this.originalTextSize; 
    // resetTextSize sets maxSize equal to originalTextSize, so the two usually agree.
    if ( this.maxSize > 0 ) { 
      targetTextSize = Math.min( this.originalTextSize, this.maxSize ); 
    } 

    // Get the required text height 
    int textHeight = measureTextHeight( text, textPaint, width, targetTextSize ); 

    // Until we either fit within our text view or we had reached our min 
    // text size, incrementally try smaller sizes 
    while ( ( ( textHeight > height ) && ( targetTextSize > this.minTextSize ) ) ) {  
      // Shrinks 2px per step, clamped to the minimum. From 30 with a minimum of 20, it tries 28,
      // 26, 24, 22, 20.
      targetTextSize = Math.max( targetTextSize - 2, this.minTextSize );  
      textHeight = measureTextHeight( text, textPaint, width, targetTextSize );  
    } 

    // If we had reached our minimum text size and still don't fit, append 
    // with ellipsis 
    if ( this.addEllipsis && ( targetTextSize == this.minTextSize ) 
        && ( textHeight > height ) ) { 
      // Draw using a static layout 
      final StaticLayout staticLayout = new StaticLayout( text, new TextPaint( 
          textPaint ), width, Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, 
          this.lineSpacingAdd, false ); 

      if ( staticLayout.getLineCount() > 0 ) { 

        // Get the last line of text that fits in the layout 
        final int lastLine = staticLayout.getLineForVertical( height ) - 1; 

        if ( lastLine < 0 ) { 
          // If not even the first line fits, the text is cleared.
          setText( "" ); 
        } else { 
          final int start = staticLayout.getLineStart( lastLine ); 
          int end = staticLayout.getLineEnd( lastLine ); 
          float lineWidth = staticLayout.getLineWidth( lastLine ); 
          // The ellipsis and this layout are measured with the paint's current size, not with
          // targetTextSize.
          final float ellipseWidth = textPaint.measureText( "..." ); 

          // Trim characters off until we have enough room to draw the 
          // ellipsis 
          for ( ; width < ( lineWidth + ellipseWidth ); lineWidth = textPaint.measureText( text.subSequence( start, end + 1 ) 
                .toString() ) ) { 
            end--; 
          } 
          // setText triggers onTextChanged, which resets the size and sets needsResize. The size
          // set below and the flag cleared afterwards override both.
          setText( text.subSequence( 0, end ) + "..." );
        }
      } 
    } 

    // Update the text view with our optimally sized text 
    super.setTextSize( TypedValue.COMPLEX_UNIT_PX, targetTextSize ); 
    // Reapplies the stored spacing through the override, keeping the stored fields and the view in
    // step.
    setLineSpacing( this.lineSpacingAdd, this.lineSpacingMultiplier ); 

    // Notify the listener if registered 
    if ( this.onTextResizeListener != null ) { 
      this.onTextResizeListener.onTextResize( this, oldTextSize, targetTextSize ); 
    } 

    // Reset force resize flag 
    this.needsResize = false; 
  } 

  // Set the text size of the text paint object and use an off screen layout to 
  // determine the measure text height 
  private int measureTextHeight( final CharSequence text, 
      final TextPaint textPaint, final int width, final float targetTextSize ) { 

    // Update the text paint object 
    final TextPaint paint = new TextPaint( textPaint ); 
    paint.setTextSize( targetTextSize ); 

    // Draw using a static layout 
    final StaticLayout layout = new StaticLayout( text, paint, width, Layout.Alignment.ALIGN_NORMAL, 
        this.lineSpacingMultiplier, this.lineSpacingAdd, true ); 

    return layout.getHeight(); 
  } 
}
