/*
 * Drives a passenger progress strip with four step containers, of which updateUiToStep leaves
 * exactly one visible. That call stores the step that startAnimation and endAnimation switch on,
 * so it must come first. For Pay, Geton and Getoff a card view acts as a progress bar whose width
 * is set from AnimateUtil callbacks: startAnimation grows it over 5000 ms, and endAnimation grows
 * it from its current width to the full span over 350 ms and then runs the caller's Runnable. Over
 * has no card, and endAnimation runs the Runnable at once.
 */
package com.zenvetix.tonglou.module.carpool.order.detail;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.util.cache.AnimateUtil;

public class PassengerStepController{
	
	public enum Step{
		Pay,
		Geton,
		Getoff,
		Over,
	}
	private View view;
	private View payContainer;
	private View getOnContainer;
	private View getOffContainer;
	private View overContainer;
	private Step step;
	
	/**
	 * stepView is taken from the given root, and the four containers are looked up from that same
	 * root, not from stepView.
	 */
	public PassengerStepController(View view) {
		this.view = view.findViewById(R.id.stepView);
		payContainer = view.findViewById(R.id.payContainer);
		getOnContainer = view.findViewById(R.id.getOnContainer);
		getOffContainer = view.findViewById(R.id.getOffContainer);
		overContainer = view.findViewById(R.id.overContainer);
	}
	
	public void setVisible(boolean visible){
		this.view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	
	/**
	 * Hides every container, then shows the one for the step and resets its card (animation
	 * cleared, GONE), so a bar left by an earlier step or run starts empty.
	 */
	public void updateUiToStep(Step step){
		this.step = step;
		payContainer.setVisibility(View.GONE);
		getOnContainer.setVisibility(View.GONE);
		getOffContainer.setVisibility(View.GONE);
		overContainer.setVisibility(View.GONE);
		switch (step) {
		case Pay:
			payContainer.setVisibility(View.VISIBLE);
			View card = payContainer.findViewById(R.id.animate0);
			card.clearAnimation();
			card.setVisibility(View.GONE);
			break;
		case Geton:
			getOnContainer.setVisibility(View.VISIBLE);
			card = getOnContainer.findViewById(R.id.animate1);
			card.clearAnimation();
			card.setVisibility(View.GONE);
			break;
		case Getoff:
			getOffContainer.setVisibility(View.VISIBLE);
			card = getOffContainer.findViewById(R.id.animate2);
			card.clearAnimation();
			card.setVisibility(View.GONE);
			break;
		case Over:
			overContainer.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	// Grows the progress bar of the current step to 80% of its range; endAnimation fills the rest.
	public void startAnimation(){
		// Over and any other value fall to default and do nothing.
		switch (step) {
		case Pay:
			final View card = payContainer.findViewById(R.id.animate0);
			card.setVisibility(View.VISIBLE);
			final FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) card.getLayoutParams();
			// The bar starts at zero width and is pushed out from its left edge by each callback.
			fl.width = 0;
			card.setLayoutParams(fl);
			// The Pay span runs from the card's origin to the right edge of the indicator, read
			// immediately, so it depends on the container already being laid out.
			final int totalWidth = payContainer.findViewById(R.id.animate0Indicater).getRight();
			AnimateUtil.startAutoIncreaseAnimation(card, 5000, new DecelerateInterpolator(1.5f),
					new AnimateUtil.IScheduleInterpolatorCallback() {
						
						@Override
						public void onSchedule(float per) {
							// With totalWidth 500, per 0.5 gives 200 and per 1.0 gives 400, the
							// 80% ceiling.
							fl.width = (int)(totalWidth * 0.8 * per);
							card.setLayoutParams(fl);
						}
					});
			break;
		case Geton:
			final View card1 = getOnContainer.findViewById(R.id.animate1);
			card1.setVisibility(View.VISIBLE);
			final FrameLayout.LayoutParams fl1 = (FrameLayout.LayoutParams) card1.getLayoutParams();
			fl1.width = 0;
			View indicate1 = getOnContainer.findViewById(R.id.animate1Indicater1);
			View indicate2 = getOnContainer.findViewById(R.id.animate1Indicater2);
			// The Geton bar starts at the first indicator's left and spans to the second
			// indicator's right, e.g. left 100 and right 600 give a span of 500.
			fl1.leftMargin = indicate1.getLeft();
			card1.setLayoutParams(fl1);
			final int totalWidth1 = indicate2.getRight() - indicate1.getLeft();
			AnimateUtil.startAutoIncreaseAnimation(card1, 5000, new DecelerateInterpolator(1.5f),
					new AnimateUtil.IScheduleInterpolatorCallback() {
						
						@Override
						public void onSchedule(float per) {
							fl1.width = (int)(totalWidth1 * 0.8 * per);
							card1.setLayoutParams(fl1);
						}
					});
			break;
		case Getoff:
			final View card2 = getOffContainer.findViewById(R.id.animate2);
			card2.setVisibility(View.VISIBLE);
			final FrameLayout.LayoutParams fl2 = (FrameLayout.LayoutParams) card2.getLayoutParams();
			fl2.width = 0;
			View indicate3 = getOffContainer.findViewById(R.id.animate2Indicater2);
			fl2.leftMargin = indicate3.getLeft();
			card2.setLayoutParams(fl2);
			// The Getoff bar runs from its indicator's left edge to the container's full width.
			final int totalWidth2 = getOffContainer.getWidth() - indicate3.getLeft();
			AnimateUtil.startAutoIncreaseAnimation(card2, 5000, new DecelerateInterpolator(1.5f),
					new AnimateUtil.IScheduleInterpolatorCallback() {
						
						@Override
						public void onSchedule(float per) {
							fl2.width = (int)(totalWidth2 * 0.8 * per);
							card2.setLayoutParams(fl2);
						}
					});
			break;
		default:
			break;
		}
	}

	public void endAnimation(final Runnable finishCallback){
		switch (step) {
		case Pay:
			final View card = payContainer.findViewById(R.id.animate0);
			// Clears any animation on the card before the final fill, which begins from whatever
			// width the grow phase reached.
			card.clearAnimation();
			// The posted Runnable reads the widths and the current layout params on a later UI
			// loop pass rather than inside this call.
			card.post(new Runnable() {
				@Override
				public void run() {
					final FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) card.getLayoutParams();
					final int totalWidth = payContainer.findViewById(R.id.animate0Indicater).getRight();
					final int fromWidth = fl.width;
					AnimateUtil.startAutoIncreaseAnimation(card, 350, new AccelerateInterpolator(1.5f),
							new AnimateUtil.IScheduleInterpolatorCallback() {
								@Override
								public void onSchedule(float per) {
									// Interpolates from the reached width to the full span:
									// fromWidth 400 and totalWidth 500 give 450 at per 0.5 and 500
									// at per 1.0.
									fl.width = fromWidth + (int)((totalWidth - fromWidth) * per);
									card.setLayoutParams(fl);
									// The callback fires only on a callback whose per is exactly
									// 1.0f, so it runs once only if AnimateUtil reports that value
									// once.
									if (per == 1.0f && finishCallback != null) {
										finishCallback.run();
									}
								}
							});
				}
			});
			
			break;
		case Geton:
			final View card1 = getOnContainer.findViewById(R.id.animate1);
			card1.clearAnimation();
			card1.post(new Runnable() {
				@Override
				public void run() {
					final FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) card1.getLayoutParams();
					View indicate1 = getOnContainer.findViewById(R.id.animate1Indicater1);
					View indicate2 = getOnContainer.findViewById(R.id.animate1Indicater2);
					// Uses the same span as startAnimation's Geton case, so the fill ends at the
					// second indicator's right edge.
					final int totalWidth = indicate2.getRight() - indicate1.getLeft();
					final int fromWidth = fl.width;
					AnimateUtil.startAutoIncreaseAnimation(card1, 350, new AccelerateInterpolator(1.5f),
							new AnimateUtil.IScheduleInterpolatorCallback() {
								
								@Override
								public void onSchedule(float per) {
									fl.width = fromWidth + (int)((totalWidth - fromWidth) * per);
									card1.setLayoutParams(fl);
									if (per == 1.0f && finishCallback != null) {
										finishCallback.run();
									}
								}
							});
				}
			});

			
			break;
		case Getoff:
			final View card2 = getOffContainer.findViewById(R.id.animate2);
			card2.clearAnimation();
			card2.post(new Runnable() {
				@Override
				public void run() {
					final FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) card2.getLayoutParams();
					View indicate3 = getOffContainer.findViewById(R.id.animate2Indicater2);
					// Same span as the Getoff grow phase: from the indicator's left edge to the
					// container's width.
					final int totalWidth = getOffContainer.getWidth() - indicate3.getLeft();
					final int fromWidth = fl.width;
					AnimateUtil.startAutoIncreaseAnimation(card2, 350, new AccelerateInterpolator(1.5f),
							new AnimateUtil.IScheduleInterpolatorCallback() {
								
								@Override
								public void onSchedule(float per) {
									fl.width = fromWidth + (int)((totalWidth - fromWidth) * per);
									card2.setLayoutParams(fl);
									if (per == 1.0f && finishCallback != null) {
										finishCallback.run();
									}
								}
							});
				}
			});

			break;
		case Over:
			// Over has no bar to fill, so a non-null callback runs synchronously.
			if (finishCallback != null) {
				finishCallback.run();
			}
			break;
		default:
			break;
		}
	}
}
