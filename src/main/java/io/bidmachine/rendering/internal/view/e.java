/*
 * Sizes children as a fraction of a base size, then lays them out with RelativeLayout rules.
 * onMeasure first rewrites the width and height of every child whose params are the nested type a,
 * and only then lets RelativeLayout measure, so the rewritten sizes take effect in the same pass.
 * Type a keeps the width and height given to its constructor as a fixed base, so repeated measure
 * passes scale from that base and never compound. Type a also turns ElementLayoutParams margins,
 * center bindings and side bindings to named siblings into RelativeLayout rules.
 */
package io.bidmachine.rendering.internal.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import io.bidmachine.rendering.model.ElementLayoutParams;
import io.bidmachine.rendering.model.SideBindParams;
import io.bidmachine.rendering.model.SideType;

import java.util.List;

// RelativeLayout that scales children by a percent of their base or parent size
public class e extends RelativeLayout {

    public e(Context context) {
        super(context);
    }

    /**
     * The content box is the spec size minus padding. Only children whose params are of type a are
     * scaled; all other children keep their own width and height.
     */
    void a(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof a) {
                a(widthSize, heightSize, child, (a) params);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This must run before super.onMeasure, because RelativeLayout reads the width and height
        // fields that this step overwrites.
        a(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A percent takes effect only when it lies strictly between 0 and 1. The default of 1, zero,
     * negative values and values of 1 or more all leave the size as it is.
     */
    private void a(int widthSize, int heightSize, View child, a params) {
        if (params.a == LayoutParams.WRAP_CONTENT || params.b == LayoutParams.WRAP_CONTENT) {
            // Measures the natural content size so a wrap base is not taken from a scaled size.
            child.measure(MeasureSpec.makeMeasureSpec(widthSize, widthSize > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(heightSize, heightSize > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED));
        }
        float widthPercent = params.c;
        if (widthPercent > 0 && widthPercent < 1f) {
            // Example: base WRAP_CONTENT, measured width 300, percent 0.5 gives 150, which becomes
            // params.width.
            Integer percentSize = a(params.a, widthSize, child.getMeasuredWidth(), widthPercent);
            if (percentSize != null) {
                // Only the public width changes. Field a still holds the constructor value, so the
                // next measure pass resolves the base the same way again.
                params.width = percentSize;
            }
        }

        float heightPercent = params.d;
        if (heightPercent > 0 && heightPercent < 1f) {
            Integer percentSize = a(params.b, heightSize, child.getMeasuredHeight(), heightPercent);
            if (percentSize != null) {
                params.height = percentSize;
            }
        }
    }

    /**
     * Resolves the base, then returns the rounded product, or null to mean "keep the current
     * size". A positive base is taken as pixels, MATCH_PARENT takes the parent content size, and
     * WRAP_CONTENT takes the child's measured size. Example: base 400 at 0.25 gives 100.
     * MATCH_PARENT with a parent of 1080 at 0.333 gives round(359.64) = 360.
     */
    Integer a(int baseSize, int parentSize, int currentSize, float percent) {
        int backSize;
        if (baseSize > 0) {
            backSize = baseSize;
        } else if (baseSize == LayoutParams.MATCH_PARENT) {
            backSize = parentSize;
        } else if (baseSize == LayoutParams.WRAP_CONTENT) {
            if (currentSize != 0) {
                backSize = currentSize;
            } else {
                // A measured size of zero leaves nothing to scale, so the child keeps its size.
                return null;
            }
        } else {
            return null;
        }

        // This catches MATCH_PARENT inside a parent whose content size is zero.
        if (backSize == 0) {
            return null;
        }
        return Math.round(backSize * percent);
    }

    /**
     * Layout params that carry a base size and a percent for each axis, plus the rule building
     * from ElementLayoutParams.
     */
    public static class a extends LayoutParams {

        // width and height as passed to the constructor
        private final int a;
        private final int b;

        // width and height percent; a value of 1 leaves the size unchanged
        private float c = 1f;
        private float d = 1f;

        public a(int width, int height) {
            super(width, height);
            this.a = width;
            this.b = height;
        }

        /**
         * Stores the height percent in d. It is applied at measure time only when strictly between
         * 0 and 1.
         */
        public void a(float heightPercent) {
            this.d = heightPercent;
        }

        /**
         * Stores the width percent in c, under the same 0-to-1 rule as the height percent.
         */
        public void b(float widthPercent) {
            this.c = widthPercent;
        }

        /**
         * Percents and margins are applied first, then the vertical rules, then the horizontal
         * rules. The last step, a(), depends on the parent-align rules that the binding steps have
         * already added.
         */
        public void a(Context context, ElementLayoutParams layoutParams, List<io.bidmachine.rendering.internal.b> siblings) {
            b(layoutParams.getWidthPercent());
            a(layoutParams.getHeightPercent());
            // The right and bottom values from layoutParams are passed negated into the
            // RelativeLayout margins.
            setMargins(
                    layoutParams.getMarginLeftPx(context),
                    layoutParams.getMarginTopPx(context),
                    -layoutParams.getMarginRightPx(context),
                    -layoutParams.getMarginBottomPx(context)
            );

            SideBindParams topBindParams = layoutParams.getTopSideBindParams();
            SideBindParams bottomBindParams = layoutParams.getBottomSideBindParams();
            // A center binding takes priority. When it adds CENTER_VERTICAL, the top and bottom
            // bindings are not applied at all.
            if (!a(layoutParams.getCenterYSideBindParams(), RelativeLayout.CENTER_VERTICAL, layoutParams.getHeightPx(context))) {
                b(topBindParams, bottomBindParams, siblings);
            }

            SideBindParams leftBindParams = layoutParams.getLeftSideBindParams();
            SideBindParams rightBindParams = layoutParams.getRightSideBindParams();
            if (!a(layoutParams.getCenterXSideBindParams(), RelativeLayout.CENTER_HORIZONTAL, layoutParams.getWidthPx(context))) {
                a(leftBindParams, rightBindParams, siblings);
            }

            a();
        }

        private void b(SideBindParams topBindParams, SideBindParams bottomBindParams, List<io.bidmachine.rendering.internal.b> siblings) {
            // A top binding to a target's other side puts this view BELOW the target. A binding to
            // the target's Top side adds ALIGN_TOP. When no target is found, the view aligns to
            // the parent's top. Bottom works the same way with ABOVE and ALIGN_BOTTOM.
            a(topBindParams, SideType.Top, RelativeLayout.BELOW, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_PARENT_TOP, siblings);
            a(bottomBindParams, SideType.Bottom, RelativeLayout.ABOVE, RelativeLayout.ALIGN_BOTTOM, RelativeLayout.ALIGN_PARENT_BOTTOM, siblings);
        }

        private void a(SideBindParams leftBindParams, SideBindParams rightBindParams, List<io.bidmachine.rendering.internal.b> siblings) {
            a(leftBindParams, SideType.Left, RelativeLayout.RIGHT_OF, RelativeLayout.ALIGN_LEFT, RelativeLayout.ALIGN_PARENT_LEFT, siblings);
            a(rightBindParams, SideType.Right, RelativeLayout.LEFT_OF, RelativeLayout.ALIGN_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT, siblings);
        }

        /**
         * RelativeLayout stores a boolean rule as -1 (TRUE). When both parent-left and
         * parent-right are set, and the width percent or the explicit width is positive, the two
         * rules are replaced by CENTER_HORIZONTAL. The vertical axis is handled the same way.
         * Because c and d default to 1, the percent test passes unless the percent was set to zero
         * or below.
         */
        private void a() {
            int[] rules = getRules();
            if ((c > 0 || a > 0) &&
                    rules[RelativeLayout.ALIGN_PARENT_LEFT] == -1 &&
                    rules[RelativeLayout.ALIGN_PARENT_RIGHT] == -1) {

                removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                addRule(RelativeLayout.CENTER_HORIZONTAL);
            }

            if ((d > 0 || b > 0) &&
                    rules[RelativeLayout.ALIGN_PARENT_TOP] == -1 &&
                    rules[RelativeLayout.ALIGN_PARENT_BOTTOM] == -1) {

                removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                addRule(RelativeLayout.CENTER_VERTICAL);
            }
        }

        /**
         * Returns false when size is negative or there is no center binding, so the caller falls
         * back to the side bindings. Otherwise it adds the center rule and ignores the binding's
         * target.
         */
        private boolean a(SideBindParams centerBindParams, int center, int size) {
            if (size < 0 || centerBindParams == null) {
                return false;
            }
            addRule(center);
            return true;
        }

        /**
         * The rule passed as above is used when the binding's target side differs from targetSide.
         * The rule passed as align is used when the two sides match.
         */
        private void a(SideBindParams bindParams, SideType targetSide, int above, int align, int alignParent, List<io.bidmachine.rendering.internal.b> siblings) {
            if (bindParams == null) {
                return;
            }
            View targetView = a(siblings, bindParams.getTargetName());
            if (targetView != null) {
                addRule(
                        bindParams.getTargetSideType() != targetSide ? above : align,
                        targetView.getId()
                );
            } else {
                addRule(alignParent);
            }
        }

        /**
         * An empty name returns null, which makes the caller align to the parent. The search is
         * linear and returns the i() of the first sibling whose g().getName() equals bindName, so
         * with duplicate names the earliest one wins.
         */
        private View a(List<io.bidmachine.rendering.internal.b> siblings, String bindName) {
            if (TextUtils.isEmpty(bindName)) {
                return null;
            }
            for (io.bidmachine.rendering.internal.b element : siblings) {
                if (element.g().getName().equals(bindName)) {
                    return element.i();
                }
            }
            return null;
        }
    }
}
