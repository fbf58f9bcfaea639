/*
 * Draws one tappable response cell. Its backdrop either shows a selected look (full size, opaque)
 * or an unselected look (scaled to 0.9, alpha 0.7), and taps turn into selection changes. setUp
 * decides whether a change is animated and when its completion handler runs, while actuallySetUp
 * stores the two flags, installs the matching click behaviour and either applies the look at once
 * or adds animators to a set. Tapping a selected cell deselects it and tapping a selectable
 * unselected cell selects it, and both report the new state through listener after the animation
 * ends; tapping an unselectable cell only shakes the backdrop.
 */
package com.dorsavia.eventcast;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PotentialResponseCVC extends LinearLayout {
    public Button button;
    public LinearLayout backdropView;
    public TextView titleLabel;

    /**
     * These hold the state last applied by actuallySetUp; setUp reads isVisuallySelected before it
     * changes, to pick the animation length.
     */
    public Boolean isVisuallySelected = false;
    public Boolean isVisuallySelectable = true;
    /**
     * Called from the click handlers after a selection change, so it has to be assigned before the
     * cell can be tapped.
     */
    public PotentialResponseCVCListener listener;

    public interface PotentialResponseCVCListener {
        void potentialResponseCVCDidUpdate(Boolean isVisuallySelected, PotentialResponseCVC potentialResponseCVC);
    }

    public PotentialResponseCVC(Context context) {
        super(context);
        init();
    }

    public PotentialResponseCVC(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PotentialResponseCVC(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the cell layout into this view and finds its children. It then applies the
     * unselected, selectable look without animation, so a new cell starts at scale 0.9 and alpha
     * 0.7 and selects itself when tapped.
     */
    private void init() {
        inflate(getContext(), R.layout.cell_potential_response, this);

        titleLabel = (TextView) findViewById(R.id.titleLabel);
        backdropView = (LinearLayout) findViewById(R.id.backdropView);
        button = (Button) findViewById(R.id.button);

        setUp(false, true, false, new CompletionHandler() {
            @Override
            public void handle(String output) {

            }
        });
    }

    /**
     * With animated false the look is applied at once and completionHandler runs before returning;
     * otherwise animators are collected into a set and the handler runs when the set ends. The
     * duration depends on the state before the change: 75 ms while the cell is currently selected,
     * 150 ms otherwise, so a tap that selects an unselected cell animates for 150 ms.
     */
    public void setUp(Boolean isVisuallySelected, Boolean isVisuallySelectable, Boolean animated, CompletionHandler completionHandler) {
        if (animated) {
            if (this.isVisuallySelected) {
                AnimatorSet animatorSet = new AnimatorSet();
                actuallySetUp(isVisuallySelected, isVisuallySelectable, animatorSet);
                animatorSet.setDuration(75);
                animatorSet.start();

                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        completionHandler.handle("done");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else {
                AnimatorSet animatorSet = new AnimatorSet();
                actuallySetUp(isVisuallySelected, isVisuallySelectable, animatorSet);
                animatorSet.setDuration(150);
                animatorSet.start();

                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        completionHandler.handle("done");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        } else {
            // Passing no animator set makes actuallySetUp write scale and alpha directly.
            actuallySetUp(isVisuallySelected, isVisuallySelectable, null);
            completionHandler.handle("done");
        }
    }

    /**
     * Records the flags, replaces the button's click listener for the new state, then sets or
     * animates the backdrop. When animatorSet is non-null the animators are only added to it, and
     * the caller sets the duration and starts it.
     */
    public void actuallySetUp(final Boolean isVisuallySelected, final Boolean isVisuallySelectable, AnimatorSet animatorSet) {
        this.isVisuallySelected = isVisuallySelected;
        this.isVisuallySelectable = isVisuallySelectable;

        if (isVisuallySelected) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselecting keeps the current selectable flag, and the listener hears false
                    // only after the animation finishes.
                    setUp(false, isVisuallySelectable, true, new CompletionHandler() {
                        @Override
                        public void handle(String output) {
                            listener.potentialResponseCVCDidUpdate(false, PotentialResponseCVC.this);
                        }
                    });
                }
            });
        } else {
            if (isVisuallySelectable) {
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setUp(true, isVisuallySelectable, true, new CompletionHandler() {
                            @Override
                            public void handle(String output) {
                                listener.potentialResponseCVCDidUpdate(true, PotentialResponseCVC.this);
                            }
                        });
                    }
                });
            } else {
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An unselectable cell never changes state on a tap; it only plays the
                        // shake animation on the backdrop.
                        Animation shake = AnimationUtils.loadAnimation(EventCastApplication.getContext(), R.anim.shake);
                        backdropView.startAnimation(shake);

                        Log.d("Casey", "No Shake");
                    }
                });
            }
        }

        // Animations

        if (isVisuallySelected) {
            if (animatorSet != null) {
                // Each animator starts from the backdrop's current value, so a repeated or
                // overlapping change continues from where the view is instead of jumping.
                ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(backdropView, "scaleX", backdropView.getScaleX(), 1.0f);
                ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(backdropView, "scaleY", backdropView.getScaleY(), 1.0f);
                ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(backdropView, "alpha", backdropView.getAlpha(), 1.0f);

                animatorSet.play(scaleXAnimation).with(scaleYAnimation).with(alphaAnimation);
            } else {
                backdropView.setScaleX(1.0f);
                backdropView.setScaleY(1.0f);
                backdropView.setAlpha(1.0f);
            }
        } else {
            // Selectable and unselectable unselected cells look the same; they differ only in the
            // click behaviour installed above.
            if (isVisuallySelectable) {
                if (animatorSet != null) {
                    ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(backdropView, "scaleX", backdropView.getScaleX(), 0.9f);
                    ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(backdropView, "scaleY", backdropView.getScaleY(), 0.9f);
                    ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(backdropView, "alpha", backdropView.getAlpha(), 0.7f);

                    animatorSet.play(scaleXAnimation).with(scaleYAnimation).with(alphaAnimation);
                } else {
                    backdropView.setScaleX(0.9f);
                    backdropView.setScaleY(0.9f);
                    backdropView.setAlpha(0.7f);
                }
            } else {
                if (animatorSet != null) {
                    ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(backdropView, "scaleX", backdropView.getScaleX(), 0.9f);
                    ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(backdropView, "scaleY", backdropView.getScaleY(), 0.9f);
                    ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(backdropView, "alpha", backdropView.getAlpha(), 0.7f);

                    animatorSet.play(scaleXAnimation).with(scaleYAnimation).with(alphaAnimation);
                } else {
                    backdropView.setScaleX(0.9f);
                    backdropView.setScaleY(0.9f);
                    backdropView.setAlpha(0.7f);
                }
            }
        }
    }

    /**
     * setUp calls this with "done" once a state has been applied.
     */
    interface CompletionHandler {
        void handle(String output);
    }
}
