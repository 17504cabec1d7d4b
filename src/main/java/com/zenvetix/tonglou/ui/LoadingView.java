/*
 * Shows and hides one shared modal loading dialog whose content is a view that spins on its
 * vertical axis through four images. Both public methods re-post themselves to the main thread
 * through the application handler when called from another thread, so all dialog work runs on the
 * main thread. showLoading reuses the static dialog unless none exists or its owner activity is
 * finishing, in which case it builds a new dialog around a fresh, already animating view, and then
 * applies the cancel flags and shows it. hideLoading only dismisses, so the next showLoading shows
 * the same dialog and view again.
 */
package com.zenvetix.tonglou.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class LoadingView
{
	/**
	 * All callers share this dialog. It is built with the context of the first showLoading call,
	 * and later contexts are ignored while it exists and its owner activity is not finishing.
	 */
	private static Dialog loadingDialog;
	
	public static void showLoading(final Context context)
	{
		// Both flags false, so neither the back key nor a touch outside the dialog can dismiss it.
		showLoading(context, false, false);
	}
	
	public static void showLoading(final Context context, final boolean cancelable, final boolean canceldOnTouchOutside)
	{
		// Off the main thread the same arguments are posted back to this method, which then
		// returns before the dialog exists or is shown.
		if(!isCurrentThreadIsMainThread())
		{
			MainApplication.getInstance().getHandler().post(new Runnable()
			{
				@Override
				public void run()
				{
					showLoading(context, cancelable, canceldOnTouchOutside);
				}
			});
		}
		else
		{
			// A dialog with no owner activity is never rebuilt here and keeps the context it was
			// first built with.
			if(LoadingView.loadingDialog == null || (LoadingView.loadingDialog.getOwnerActivity() != null && LoadingView.loadingDialog.getOwnerActivity().isFinishing()))
			{
				LoadingView.loadingDialog = new Dialog(context, R.style.LoadingDialog);
				LoadingViewImpl loadingViewImpl = new LoadingViewImpl(context);
				LoadingView.loadingDialog.setContentView(loadingViewImpl);
				// The flip loop starts before show(), so it is already running when the dialog
				// first appears.
				loadingViewImpl.startAnimation();
				LoadingView.loadingDialog.setCanceledOnTouchOutside(false);
				LoadingView.loadingDialog.setCancelable(false);
			}
			// The flags are applied on every call, so a reused dialog takes the settings of the
			// latest caller.
			LoadingView.loadingDialog.setCanceledOnTouchOutside(canceldOnTouchOutside);
			LoadingView.loadingDialog.setCancelable(cancelable);
			LoadingView.loadingDialog.show();
		}
	}
	
	public static void hideLoading()
	{
		if(!isCurrentThreadIsMainThread())
		{
			MainApplication.getInstance().getHandler().post(new Runnable()
			{
				@Override
				public void run()
				{
					hideLoading();
				}
			});
		}
		else
		{
			// A hide before any show finds no dialog and does nothing.
			if(LoadingView.loadingDialog != null)
			{
				LoadingView.loadingDialog.dismiss();
			}
		}
	}
	
	private static boolean isCurrentThreadIsMainThread()
	{
		// A thread without a Looper gets null from myLooper(), which never equals the main looper,
		// so such calls are posted too.
		return Looper.myLooper() == Looper.getMainLooper(); 
	}
	
	/**
	 * Shows one of four bitmaps as its background and rotates about the Y axis in four 150 ms
	 * steps, swapping the bitmap when the view is edge-on at 90 and 270 degrees so the change is
	 * hidden.
	 */
	private static class LoadingViewImpl extends View
	{
		public LoadingViewImpl(Context context)
		{
			super(context);
			// In the layout editor no bitmaps are decoded and the list stays empty.
			if (!this.isInEditMode())
			{
				this.images.add(new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.common_loading_1)));
				this.images.add(new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.common_loading_2)));
				this.images.add(new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.common_loading_3)));
				this.images.add(new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.common_loading_4)));
			}
		}

		//images
		private List<BitmapDrawable> images = new ArrayList<BitmapDrawable>();
		/**
		 * Starts at 0, so the first image shown is the first one added.
		 */
		private int imageIndex;
		private boolean isShowingAnimation;

		//animation logic
		private void showNextImage()
		{
			// Wraps past the last image: with four images the index goes 3, then 4, which resets
			// to 0.
			this.imageIndex++;

			if (this.imageIndex < 0)
			{
				this.imageIndex = 0;
			}
			else if (this.imageIndex > this.images.size() - 1)
			{
				this.imageIndex = 0;
			}

			this.setBackground(this.images.get(this.imageIndex));
		}

		public void startAnimation()
		{
			this.isShowingAnimation = true;
			// The current image is set before rotating so the first quarter turn already shows a
			// picture.
			this.setBackground(this.images.get(this.imageIndex));
			this.startAnimationImpl();
		}
		
		public void stopAnimation()
		{
			// Clearing the flag ends the loop, because prepareAndStartAnimation starts nothing and
			// runs no callback while it is false.
			this.isShowingAnimation = false;
			this.clearAnimation();
		}

		private void startAnimationImpl()
		{
			// First quarter turn, 0 to 90 degrees; with interpolatedTime 0.5 the angle is 0 + 90 *
			// 0.5 = 45.
			final Animation animation1 = new Animation()
			{
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t)
				{
					float startAngle = 0;
					float stopAngle = 90;

					float diff = stopAngle - startAngle;

					float currentAngle = startAngle + (diff * interpolatedTime);
					LoadingViewImpl.this.setRotationY(currentAngle);
				}
			};

			final Animation animation2 = new Animation()
			{
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t)
				{
					float startAngle = 90;
					float stopAngle = 180;

					float diff = stopAngle - startAngle;

					float currentAngle = startAngle + (diff * interpolatedTime);
					LoadingViewImpl.this.setRotationY(currentAngle);
				}
			};

			final Animation animation3 = new Animation()
			{
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t)
				{
					float startAngle = 180;
					float stopAngle = 270;

					float diff = stopAngle - startAngle;

					float currentAngle = startAngle + (diff * interpolatedTime);
					LoadingViewImpl.this.setRotationY(currentAngle);
				}
			};

			final Animation animation4 = new Animation()
			{
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t)
				{
					float startAngle = 180;
					float stopAngle = 359.9f;
					float diff = stopAngle - startAngle;
					float currentAngle = startAngle + (diff * interpolatedTime);
					LoadingViewImpl.this.setRotationY(currentAngle);
				}
			};

			// One pass chains in (0 to 90, accelerating), image swap, out (90 to 180,
			// decelerating), in (180 to 270), image swap, out, then starts again; each pass takes
			// about 600 ms and advances the image twice.
			this.prepareAndStartAnimation(animation1, true, new Runnable()
			{
				@Override
				public void run()
				{
					LoadingViewImpl.this.showNextImage();
					LoadingViewImpl.this.prepareAndStartAnimation(animation2, false, new Runnable()
					{
						@Override
						public void run()
						{
							LoadingViewImpl.this.prepareAndStartAnimation(animation3, true, new Runnable()
							{
								@Override
								public void run()
								{
									LoadingViewImpl.this.showNextImage();
									LoadingViewImpl.this.prepareAndStartAnimation(animation4, false, new Runnable()
									{
										@Override
										public void run()
										{
											// Restarting builds four new Animation objects each
											// pass, and the loop runs for as long as
											// isShowingAnimation stays true.
											LoadingViewImpl.this.startAnimationImpl();
										}
									});
								}
							});
						}
					});
				}
			});
		}

		private void prepareAndStartAnimation(Animation animation, boolean effectTrueInOrFalseOut, final Runnable finishCallBack)
		{
			if (this.isShowingAnimation)
			{
				animation.setDuration(150);

				// true eases in toward the edge-on angle with acceleration, false eases out with
				// deceleration.
				if (effectTrueInOrFalseOut)
				{
					animation.setInterpolator(new AccelerateInterpolator());
				}
				else
				{
					animation.setInterpolator(new DecelerateInterpolator());
				}

				animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{

					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						// The callback may be null, in which case the chain simply ends after this
						// step.
						if (finishCallBack != null)
						{
							finishCallBack.run();
						}
					}
				});

				this.startAnimation(animation);
			}
		}
	}

}
