package com.amazon.tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.amazon.tv.animation.Animation;
import com.amazon.tv.animation.Decelerate;
import com.amazon.tv.uilibrary.R;

/**
 * MarqueeTextView provides a more sophisticated marquee effect than the SDK standard. In
 * addition to providing more control over scrolling parameters, this class can ease out of
 * the animation and fade-out text instead of abruptly cutting off.
 *
 * This widget is configured via XML similar to the standard SDK TextView. Some standard
 * attributes have been overriden, namely the following XML attributes are ignored:
 * android:inputType
 * android:maxLines
 * android:ellipsize
 * android:scrollHorizontally
 * android:marqueeRepeatLimit
 *
 * Additionally, the widget defines the following custom attributes:
 * amz:repeatLimit       - The number of times to scroll. -1 (default) repeat infinitely.
 * amz:scrollPauseTime   - The number of milliseconds to pause between each scroll.
 * amz:pixelsPerSec      - The number of pixels to move each second.
 * amz:scrollSpacing     - The gap between text when the text scrolls.
 * amz:leftEdgeFadeWidth - The distance to fade the leftmost edge of text while scrolling.
 * amz:rightEdgeFadeWidth- The distance to fade the rightmost edge of text while scrolling.
 * amz:easeOutWidth      - The distance before the end of text to ease the animation out.
 */
public class MarqueeTextView extends FontableTextView {
    public ScrollState mScrollState = ScrollState.STOPPED;
    private float mTextWidth;
    private float mXPos;
    private long mTimeAtOnDraw;
    private StaticLayout mStaticLayout;
    private Shader mDoubleEdgeFadeShader;
    private Shader mRightEdgeFadeShader;
    private final Matrix mShaderMatrix = new Matrix();
    private float mEasePosition;
    private Animation mEaseAnimation;

    private int mRepeatLimit;
    private int mRepeatsLeft;
    private int mScrollPauseTime;
    private float mPixelsPerSec;
    private float mScrollSpacing;
    private float mLeftEdgeFadeWidth;
    private float mRightEdgeFadeWidth;
    private float mEaseOutWidth;

    public enum ScrollState {
        STOPPED, PAUSED, STARTED, RUNNING;
    }

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Standard constructor.
     * @param context The current context.
     * @param attrs The set of attributes set in the XML layout.
     */
    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The text is drawn as one unwrapped line by onDraw, so the TextView's own ellipsizing and
        // wrapping are switched off here.
        setEllipsize(null);
        setSingleLine();
        setIncludeFontPadding(false);

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MarqueeTextView);
        // -1 keeps scrolling forever, because the repeats left are counted down only while positive.
        mRepeatLimit = a.getInt(R.styleable.MarqueeTextView_repeatLimit, -1);
        mScrollPauseTime = a.getInt(R.styleable.MarqueeTextView_scrollPauseTime, 2000);
        mPixelsPerSec = a.getFloat(R.styleable.MarqueeTextView_pixelsPerSec, 150);
        mScrollSpacing = a.getFloat(R.styleable.MarqueeTextView_scrollSpacing, 180);
        mLeftEdgeFadeWidth = a.getFloat(R.styleable.MarqueeTextView_leftEdgeFadeWidth, 100);
        mRightEdgeFadeWidth = a.getFloat(R.styleable.MarqueeTextView_rightEdgeFadeWidth, 300);
        mEaseOutWidth = a.getFloat(R.styleable.MarqueeTextView_easeOutWidth, 240);
        a.recycle();

        addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public final void afterTextChanged(Editable s) {
                setTextWidth();
                setStaticLayout();
                mScrollState = ScrollState.STOPPED;
            }});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Shader textShader = null;

        if (canMarquee()) {
            switch (mScrollState) {
                case STOPPED:
                {
                    // Both fade shaders are built only once, from the first measured width and
                    // text color. Later changes to the size, color or fade widths do not rebuild
                    // them. Example: width 1000 with fades 100 and 300 gives stops 0.1 and 0.7.
                    if (mDoubleEdgeFadeShader == null) {
                        int color = getCurrentTextColor();
                        float fadeL = mLeftEdgeFadeWidth / getMeasuredWidth();
                        float fadeR = (getMeasuredWidth() - mRightEdgeFadeWidth) / getMeasuredWidth();
                        mDoubleEdgeFadeShader = new LinearGradient(getPaddingLeft(), 0, getMeasuredWidth() - getPaddingRight(), 0,
                                new int[] {Color.TRANSPARENT, color, color, Color.TRANSPARENT}, new float[] {0, fadeL, fadeR, 1.0f}, Shader.TileMode.CLAMP);
                        mRightEdgeFadeShader = new LinearGradient(getPaddingLeft(), 0, getMeasuredWidth() - getPaddingRight(), 0,
                                new int[] {color, color, Color.TRANSPARENT}, new float[] {0, fadeR, 1.0f}, Shader.TileMode.CLAMP);
                    }

                    mXPos = 0;
                    // A new scroll starts from the beginning: all repeats and no ease-out left
                    // from an earlier text or window focus.
                    mRepeatsLeft = mRepeatLimit;
                    if (mEaseAnimation != null) {
                        mEaseAnimation.release();
                        mEaseAnimation = null;
                    }
                    mEasePosition = 0f;
                    // FALLS THROUGH
                }
                case PAUSED:
                {
                    textShader = mRightEdgeFadeShader;
                    // The pause before scrolling comes from the delayed invalidate below, which is
                    // posted only in STARTED.
                    mScrollState = ScrollState.STARTED;
                    break;
                }
                case STARTED:
                {
                    mScrollState = ScrollState.RUNNING;
                    // The clock restarts here so the pause is not counted as scroll distance.
                    mTimeAtOnDraw = System.nanoTime();
                    // FALLS THROUGH
                }
                default:
                {
                    long time = System.nanoTime();
                    long milliElapsed = (time - mTimeAtOnDraw) / 1000000;
                    mTimeAtOnDraw = time;

                    float offset;
                    float secondTextPos = getSecondTextPos();
                    // Example: 150 px/s over a 16 ms frame moves the text 2.4 px.
                    float pixelIncrement = (milliElapsed * mPixelsPerSec) / 1000;
                    // Once the second copy's start is within the ease-out width of the left edge,
                    // the Decelerate animation replaces linear motion. The offset is that
                    // animation's change since the last frame.
                    if (secondTextPos < mEaseOutWidth && mEaseAnimation != null) {
                        float value = mEaseAnimation.update();
                        offset = -1.0f * (value - mEasePosition);
                        mEasePosition = value;
                    } else {
                        // The ease-out is created once, on the frame that would cross the ease-out
                        // width, or on the first frame when the text starts within it.
                        if (secondTextPos - pixelIncrement < mEaseOutWidth) {
                            mEaseAnimation = Decelerate.transition(
                                secondTextPos - pixelIncrement - getPaddingRight(), mPixelsPerSec);
                        }
                        offset = -1.0f * pixelIncrement;
                    }
                    mXPos += offset;

                    // Both edges fade while the first copy still reaches the left edge; after
                    // that, only the right edge fades.
                    if (getSecondTextPos() - mScrollSpacing >= 0) {
                        textShader = mDoubleEdgeFadeShader;
                    } else {
                        textShader = mRightEdgeFadeShader;
                    }

                    // When the ease-out finishes, the text snaps back to the start and one repeat
                    // is used up. A negative limit never reaches zero.
                    if (null != mEaseAnimation && mEaseAnimation.isComplete()) {
                        if (mRepeatsLeft > 0) {
                            mRepeatsLeft--;
                        }
                        mXPos = 0;
                        mScrollState = ScrollState.PAUSED;
                        mEaseAnimation.release();
                        mEaseAnimation = null;
                        mEasePosition = 0f;
                    }

                    break;
                }
            }

            getPaint().setColor(getCurrentTextColor());
            canvas.save();

            float canvasLeft = getPaddingLeft();
            float canvasTop = getPaddingTop();
            float canvasBottom = getBottom() - getTop() - getPaddingBottom();
            float canvasRight = getRight() - getLeft() - getPaddingRight();
            canvas.clipRect(canvasLeft, canvasTop, canvasRight, canvasBottom);

            float textXPos = canvasLeft + mXPos;
            float secondTextXPos = canvasLeft + (mTextWidth + mScrollSpacing);
            // The canvas moves with the text, so the shader is shifted back to keep the fade fixed
            // to the view.
            mShaderMatrix.setTranslate(-textXPos, 0f);
            textShader.setLocalMatrix(mShaderMatrix);
            getPaint().setShader(textShader);

            canvas.translate(textXPos, canvasTop);
            if (null == mStaticLayout) {
                setStaticLayout();
            }
            mStaticLayout.draw(canvas);

            // A second copy, one text width plus the spacing behind the first, is drawn once the
            // first has moved further left than the spacing.
            if (mXPos < -mScrollSpacing) {
                mShaderMatrix.setTranslate(-secondTextXPos - mXPos - getPaddingRight(), 0f);
                mRightEdgeFadeShader.setLocalMatrix(mShaderMatrix);
                getPaint().setShader(mRightEdgeFadeShader);

                canvas.translate(secondTextXPos, 0);
                mStaticLayout.draw(canvas);
            }

            canvas.restore();

            // No further frames are requested once no repeats are left. With a limit of 2, the
            // text scrolls twice and then stays at its start.
            if (mRepeatsLeft != 0) {
                if (mScrollState == ScrollState.STARTED) {
                    postInvalidateDelayed(mScrollPauseTime);
                } else {
                    postInvalidateOnAnimation();
                }
            }
        } else {
            getPaint().setColor(getCurrentTextColor());
            canvas.save();

            float canvasLeft = getPaddingLeft();
            float canvasTop = getPaddingTop();
            float canvasBottom = getBottom() - getTop() - getPaddingBottom();
            float canvasRight = getRight() - getLeft() - getPaddingRight();
            canvas.clipRect(canvasLeft, canvasTop, canvasRight, canvasBottom);

            getPaint().setShader(textShader);

            // Text that fits is drawn unshaded at the left padding and never scrolls.
            mXPos = 0;
            canvas.translate(canvasLeft + mXPos, canvasTop);
            if (null == mStaticLayout) {
                setStaticLayout();
            }
            mStaticLayout.draw(canvas);

            canvas.restore();
        }
    }

    /**
     * Determines whether the text should scroll, based whether it is wider than the widget.
     * @return True when the text is too wide for the widget, false otherwise.
     */
    public final boolean canMarquee() {
        int widgetWidth = getMeasuredWidth();
        float textWidth = mTextWidth + getPaddingLeft() + getPaddingRight();
        return textWidth > widgetWidth;
    }

    private float getSecondTextPos() {
        return (mXPos + mTextWidth + mScrollSpacing + getPaddingLeft() + getPaddingRight());
    }

    private void setTextWidth() {
        String measureText = String.valueOf(getText());
        // Rounded up to whole pixels so the layout width below never cuts off the last glyph.
        mTextWidth = (int)(Math.ceil(getPaint().measureText(measureText)));
    }

    /**
     * Builds a layout wide enough to hold the whole text plus padding.
     */
    private void setStaticLayout() {
        mStaticLayout = new StaticLayout(getText(), getPaint(),
            Math.round(mTextWidth + getPaddingLeft() + getPaddingRight()),
            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The paint can change with layout, for example through font or size, so the text is
        // measured again.
        setTextWidth();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            // Losing focus restarts the scroll from the beginning when the view is next drawn.
            mScrollState = ScrollState.STOPPED;
        }
    }

    public void setPixelsPerSec(float pixelsPerSec) {
        mPixelsPerSec = pixelsPerSec;
    }

    public void setScrollSpacing(float scrollSpacing) {
        mScrollSpacing = scrollSpacing;
    }

    /**
     * Takes effect only if the fade shaders have not yet been built in onDraw.
     */
    public void setLeftEdgeFadeWidth(float leftEdgeFadeWidth) {
        mLeftEdgeFadeWidth = leftEdgeFadeWidth;
    }

    /**
     * Takes effect only if the fade shaders have not yet been built in onDraw.
     */
    public void setRightEdgeFadeWidth(float rightEdgeFadeWidth) {
        mRightEdgeFadeWidth = rightEdgeFadeWidth;
    }

    public void setRepeatLimit(int repeatLimit) {
        mRepeatLimit = repeatLimit;
    }

    public void setScrollPauseTime(int pauseTime) {
        mScrollPauseTime = pauseTime;
    }

    public void setEaseOutWidth(float easeOutWidth) {
        mEaseOutWidth = easeOutWidth;
    }

    public float getEaseOutWidth(){
        return mEaseOutWidth;
    }

    public int getRepeatLimit() {
        return mRepeatLimit;
    }

    public int getScrollPauseTime() {
        return mScrollPauseTime;
    }

    public float getPixelsPerSec() {
        return mPixelsPerSec;
    }

    public float getScrollSpacing() {
        return mScrollSpacing;
    }

    public float getLeftEdgeFadeWidth() {
        return mLeftEdgeFadeWidth;
    }

    public float getRightEdgeFadeWidth() {
        return mRightEdgeFadeWidth;
    }
}
