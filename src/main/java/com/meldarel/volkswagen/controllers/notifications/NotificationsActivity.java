/*
 * Shows the session user's notifications in a single-fragment screen, with pull-to-refresh,
 * swipe-to-reveal delete and tap-to-open detail. NotificationsFragment takes the list from Session
 * in onCreate and binds it through NotificationsAdapter, which gets one shared row touch listener.
 * It asks Session for fresh notifications on the first resume, or when a pull at the list top
 * widens the refresh bar to the full view width. The fields mSwiping, mItemPressed and
 * mListItemInDeleteMode coordinate row gestures: while a row animates, the list is disabled, and
 * animation-end callbacks reset these fields and re-enable it. A deletion records the tops of the
 * surviving rows, removes the item, then slides the rows from their old positions to their new
 * ones during the next pre-draw pass.
 */
package com.meldarel.volkswagen.controllers.notifications;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.Notification;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.views.CircularActivityIndicator;
import com.meldarel.volkswagen.views.gestures.OnTouchEventListener;

import java.util.HashMap;
import java.util.List;

/**
 * Hosts NotificationsFragment through SingleFragmentActivity and closes with a fade transition.
 */
public class NotificationsActivity extends SingleFragmentActivity {
	@Override
	protected Fragment createFragment() {
		return new NotificationsFragment();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so that the closing transition uses the fade animations
		// instead of the default ones.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@SuppressLint("ValidFragment")
	public static class NotificationsFragment extends Fragment {
		/**
		 * Milliseconds for a full row slide; a release after a partial drag gets a proportionally
		 * shorter time. MOVE_DURATION is the time for the rows that shift after a deletion.
		 */
		private static final int SWIPE_DURATION = 250;
		private static final int MOVE_DURATION = 150;

		private ImageButton mActionBarLeftImageButton;
		private TextView mActionBarTitleTextView;
		private CircularActivityIndicator mActionBarCircularActivityIndicator;
		private TextView mNewNotificationsCounterTextView;
		private View mPullToRefreshBar;
		private ListView mNotificationsListView;
		private TextView mNoNewNotificationsTextView;
		private TextView mWorthTheWaitTextView;
		private NotificationsAdapter mNotificationsAdapter;
		private LinearLayout mNoNewNotificationsLayout;
		/**
		 * Row view that is currently shifted left to show its delete area, or null when no row is
		 * open. The touch listener and the removal callbacks both read and write it.
		 */
		private View mListItemInDeleteMode;
		private List<Notification> mNotifications;
		private Notification mSelectedNotification;
		/**
		 * Maps an adapter item id to the row's top pixel just before a removal. It is filled in
		 * animateRemoval and cleared after the pre-draw pass.
		 */
		private HashMap<Long, Integer> mItemIdTopMap;
		/**
		 * Count of notifications added by refreshes that are still above the first visible row;
		 * the badge shows it.
		 */
		private int mNewNotificationsCounter;
		/**
		 * True from the moment a horizontal drag passes the touch slop until that row's settle
		 * animation ends.
		 */
		private boolean mSwiping;
		/**
		 * True between a row's down event and its up or cancel event. A second down event while it
		 * is set is ignored.
		 */
		private boolean mItemPressed;
		/**
		 * True until the first onResume starts a fetch. Later resumes only update the last opened
		 * row.
		 */
		private boolean mFetchNotifications = true;
		private View.OnTouchListener mTouchListener;

		public NotificationsFragment() {
			mSwiping = false;
			mItemPressed = false;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps the session user's list here. A successful refresh later replaces it with the
			// list the session then holds.
			mNotifications = Session.getInstance(getActivity()).getUser().getNotificationList();
			mItemIdTopMap = new HashMap<>();
			mNewNotificationsCounter = 0;
			// Runs in onCreate so the title and indicator fields are set before onResume calls
			// requestNotifications, which animates them.
			initActionBar();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
			mPullToRefreshBar = rootView.findViewById(R.id.pull_to_refresh_bar);
			mNewNotificationsCounterTextView = (TextView) rootView.findViewById(R.id.new_notifications_counter_text_view);
			// mutate() gives this drawable its own state, so setting it to black does not tint
			// other users of the same shape resource.
			GradientDrawable newNotificationsCounterTextViewBackground = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
			newNotificationsCounterTextViewBackground.setColor(Color.BLACK);
			mNewNotificationsCounterTextView.setBackground(newNotificationsCounterTextViewBackground);
			mNotificationsListView = (ListView) rootView.findViewById(R.id.notifications_list_view);
			// One listener instance serves every row. Its fields (slop, down x, delete flag) are
			// therefore shared, which is how a touch on one row can close another row that is
			// open.
			mTouchListener =  getTouchListener();
			mNotificationsAdapter = new NotificationsAdapter(getActivity(), mNotifications,mTouchListener);
			mNotificationsListView.setAdapter(mNotificationsAdapter);
			// List-level listener that drives pull-to-refresh. Each of its callbacks returns
			// false.
			mNotificationsListView.setOnTouchListener(new OnTouchEventListener(getActivity()) {
				// Drag distance since the list reached its top. A downY of 0 means no baseline has
				// been taken yet, and isCompleted limits each gesture to one refresh.
				float scrollYOffset;
				float downY;
				boolean isAnimating = false;
				boolean isCompleted = false;

				@Override
				public boolean onDownEvent(MotionEvent event) {
					// Resets the baseline so that each gesture measures from its own start.
					scrollYOffset = 0;
					downY = 0;
					return false;
				}

				@Override
				public boolean onUpEvent(MotionEvent event) {
					// Collapses the refresh bar to zero width on release.
					if (!isAnimating) {
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPullToRefreshBar.getLayoutParams();
						layoutParams.width = 0;
						mPullToRefreshBar.setLayoutParams(layoutParams);
					}
					scrollYOffset = 0;
					downY = 0;
					// Clearing isCompleted lets the next pull trigger another refresh.
					isCompleted = false;
					return false;
				}

				// Pull to refresh: while the list is at its top, the bar grows with the drag
				// and a refresh starts once it spans the whole width.
				@Override
				public boolean onDragGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					View v = mNotificationsListView.getChildAt(0);
					// Estimates the scroll offset as the hidden part of the first child plus the
					// rows above it times that child's height. For example, first position 0 with
					// top -30 gives 30. A pull counts only at 0.
					int scrollY = (v == null) ? 0 : (-v.getTop()) + mNotificationsListView.getFirstVisiblePosition() * v.getHeight();
					if (scrollY == 0) {
						// The baseline is taken at the first drag event seen while at the top, so
						// a drag that began mid-list is measured only from where the list reached
						// its top.
						if (downY == 0) {
							downY = e2.getY();
						}
						scrollYOffset = e2.getY() - downY;
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPullToRefreshBar.getLayoutParams();
						// The cast applies to scrollYOffset before the doubling. A 270 px pull
						// gives 540 px, which triggers a refresh on a 540 px wide view. An upward
						// drag gives a negative width.
						layoutParams.width = (int) scrollYOffset * 2;
						mPullToRefreshBar.setLayoutParams(layoutParams);
						// isCompleted stops further movement past full width from requesting again
						// within the same gesture.
						if (layoutParams.width >= getView().getWidth() && !isCompleted) {
							isCompleted = true;
							requestNotifications();
						}
					}
					return false;
				}
			});
			mNotificationsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Scrolling up past the new rows lowers the counter to the first visible
					// index; this listener never raises it. For example, a counter of 5 with first
					// visible 2 becomes 2.
					if (firstVisibleItem < mNewNotificationsCounter) {
						mNewNotificationsCounter = firstVisibleItem;
					}
					// After the step above, the counter is at most firstVisibleItem, so the badge
					// shows only when they are equal and above zero. With a counter of 3, first
					// visible 3 shows "3"; scrolling to 4 hides the badge, and scrolling back to 3
					// shows it again.
					if (mNewNotificationsCounter > 0 && mNewNotificationsCounter >= firstVisibleItem) {
						mNewNotificationsCounterTextView.setAlpha(0.6f);
						mNewNotificationsCounterTextView.setText(String.format("%d", mNewNotificationsCounter));
					} else {
						mNewNotificationsCounterTextView.setAlpha(0.0f);
					}
				}
			});
			mNoNewNotificationsLayout = (LinearLayout) rootView.findViewById(R.id.no_new_notifications_layout);
			mNoNewNotificationsTextView = (TextView) rootView.findViewById(R.id.no_new_notifications_text_view);
			mWorthTheWaitTextView = (TextView) rootView.findViewById(R.id.worth_the_wait_text_view);
			initFonts();
			// Sets the empty-state layout from the starting list. Later changes come from refresh
			// and deletion.
			updateNoNewNotificationsLayoutVisibility();
			AnalyticsHelper.getInstance(getActivity()).trackScreen("notificaciones");
			return rootView;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onResume() {
			super.onResume();
			// The first resume fetches. Later resumes, such as returning from the detail screen,
			// only hide the status marker of the row that was opened.
			if (mFetchNotifications) {
				requestNotifications();
				mFetchNotifications = false;
			} else {
				updateSelectedNotificationsListViewRow();
			}
		}

		@Override
		public void onDestroy() {
			// Drops the listener that requestNotifications registered, before the fragment goes
			// away.
			Session.getInstance(getActivity()).setOnNotificationsRequestListener(null);
			super.onDestroy();
		}

		private void initActionBar() {
			ActionBar actionBar = getActivity().getActionBar();
			// Inflates the custom bar only when there is none or it is not the application bar,
			// and tags it with that id so later calls skip re-inflation.
			if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				actionBar.setCustomView(R.layout.action_bar_application);
				actionBar.getCustomView().setId(R.id.action_bar_application);
				actionBar.getCustomView().setBackground(getResources().getDrawable(android.R.color.white));
				mActionBarTitleTextView = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title_text_view);
				mActionBarTitleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
				mActionBarTitleTextView.setText(R.string.notifications);
				mActionBarTitleTextView.setTextColor(Color.BLACK);
				mActionBarLeftImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
				mActionBarLeftImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_previous_item_dark));
				mActionBarLeftImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishActivity();
					}
				});
				mActionBarCircularActivityIndicator = (CircularActivityIndicator) getActivity().getActionBar().getCustomView().findViewById(R.id.circular_activity_indicator);
				// Tints the indicator black to match the white bar background.
				mActionBarCircularActivityIndicator.setForegroundColor(getActivity().getResources().getColor(android.R.color.black));
			}
		}

		private void initFonts() {
			Typeface typeface = FontHelper.getVWHeadlineSemibold(getActivity());
			Typeface textTypeface = FontHelper.getVWHeadlineBook(getActivity());
			mNoNewNotificationsTextView.setTypeface(typeface);
			mWorthTheWaitTextView.setTypeface(textTypeface);
		}

		private void updateSelectedNotificationsListViewRow() {
			// The child index is relative to the first visible position. v is null when the row is
			// off screen, and then nothing changes.
			if (mSelectedNotification != null) {
				int index = mNotifications.indexOf(mSelectedNotification);
				final View v = mNotificationsListView.getChildAt(index - mNotificationsListView.getFirstVisiblePosition());
				if (v != null) {
					v.findViewById(R.id.notification_status_view).setVisibility(View.INVISIBLE);
				}
			}
		}

		private void updateNoNewNotificationsLayoutVisibility() {
			// INVISIBLE rather than GONE, so the empty-state layout keeps its space when hidden.
			int visibility = mNotifications.size() > 0 ? View.INVISIBLE : View.VISIBLE;
			mNoNewNotificationsLayout.setVisibility(visibility);
		}

		/**
		 * Builds the per-row gesture handler: a horizontal swipe opens or closes a row's delete
		 * area, and a tap opens the detail screen, deletes, or closes an open row.
		 */
		private View.OnTouchListener getTouchListener() {
			return new View.OnTouchListener() {
				// -1 means the slop has not been read yet. It is read lazily on the first touch.
				int mSwipeSlop = -1;
				float mDownX;
				// True while some row is shifted to show its delete area.
				boolean mIsDeleteEnabled = false;

				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					// Each row has a content container above a delete layout. A swipe moves the
					// container by setting its left margin and an opposite right margin, so its
					// width stays the same.
					final RelativeLayout containerLayout = (RelativeLayout) v.findViewById(R.id.container_layout);
					final RelativeLayout deleteLayout = (RelativeLayout) v.findViewById(R.id.delete_layout);
					final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
					if (mSwipeSlop < 0) {
						mSwipeSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
					}
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// A touch on a different row while one is open slides the open row
							// back to margin 0, returns false, and does not press the touched row.
							// The list stays disabled until that animation ends.
							if (mIsDeleteEnabled && v != mListItemInDeleteMode) {
								mNotificationsListView.setEnabled(false);
								final RelativeLayout listItemInDeleteModeContainerLayout = (RelativeLayout) mListItemInDeleteMode.findViewById(R.id.container_layout);
								final int currentLeftMargin = ((RelativeLayout.LayoutParams) listItemInDeleteModeContainerLayout.getLayoutParams()).leftMargin;
								final int leftMargin = -currentLeftMargin;
								Animation animation = new Animation() {
									@Override
									protected void applyTransformation(float interpolatedTime, Transformation t) {
										RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listItemInDeleteModeContainerLayout.getLayoutParams();
										// interpolatedTime runs from 0 to 1, moving the margin
										// from its current value to 0. For example, -200 is -100
										// halfway through.
										layoutParams.leftMargin = currentLeftMargin + (int) ((leftMargin) * interpolatedTime);
										layoutParams.rightMargin = -layoutParams.leftMargin;
										listItemInDeleteModeContainerLayout.setLayoutParams(layoutParams);
									}
								};
								animation.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										mIsDeleteEnabled = false;
										mListItemInDeleteMode = null;
										mSwiping = false;
										mNotificationsListView.setEnabled(true);
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}
								});
								animation.setDuration(SWIPE_DURATION);
								listItemInDeleteModeContainerLayout.startAnimation(animation);
								return false;
							}
							// Ignores a second down event while a press is already in progress.
							if (mItemPressed) {
								return false;
							}
							mItemPressed = true;
							mDownX = event.getX();
							break;
						case MotionEvent.ACTION_UP:
							if (mSwiping) {
								float x2 = event.getX() + v.getTranslationX();
								float deltaX2 = x2 - mDownX;
								float deltaXAbs2 = Math.abs(deltaX2);
								float fractionCovered;
								float endX;
								long duration;
								// An open row closes only if it is dragged right by more than half
								// the delete width; a closed row opens only if dragged left by
								// more than half. With a 200 px width, a closed row dragged -120
								// opens (fraction 0.6, 100 ms), and a drag of -50 snaps back
								// (fraction 0.75, 62 ms).
								if (mIsDeleteEnabled) {
									if (deltaX2 > (deleteLayout.getWidth() / 2)) {
										fractionCovered = deltaXAbs2 / deleteLayout.getWidth();
										endX = 0;
										mIsDeleteEnabled = false;
										mListItemInDeleteMode = null;
									} else {
										fractionCovered = 1 - (deltaXAbs2 / deleteLayout.getWidth());
										endX = -deleteLayout.getWidth();
										mIsDeleteEnabled = true;
										mListItemInDeleteMode = v;
									}
								} else {
									if (deltaX2 < (-deleteLayout.getWidth() / 2)) {
										fractionCovered = deltaXAbs2 / deleteLayout.getWidth();
										endX = -deleteLayout.getWidth();
										mIsDeleteEnabled = true;
										mListItemInDeleteMode = v;
									} else {
										fractionCovered = 1 - (deltaXAbs2 / deleteLayout.getWidth());
										endX = 0;
										mIsDeleteEnabled = false;
										mListItemInDeleteMode = null;
									}
								}
								// Math.abs covers drags longer than the delete width. For example,
								// -300 on 200 gives a fraction of 1.5 and (1-1.5)*250 = -125,
								// which becomes 125 ms.
								duration = Math.abs((int) ((1 - fractionCovered) * SWIPE_DURATION));
								mNotificationsListView.setEnabled(false);
								final int currentLeftMargin = layoutParams.leftMargin;
								// Distance the margin still has to travel, from its current value
								// to endX.
								final int leftMargin = (int) endX - currentLeftMargin;
								Animation animation = new Animation() {
									@Override
									protected void applyTransformation(float interpolatedTime, Transformation t) {
										RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
										layoutParams.leftMargin = currentLeftMargin + (int) ((leftMargin) * interpolatedTime);
										layoutParams.rightMargin = -layoutParams.leftMargin;
										containerLayout.setLayoutParams(layoutParams);
									}
								};
								animation.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										// Ends the swipe and re-enables the list. mItemPressed was
										// already cleared at the end of the up handling.
										mSwiping = false;
										mNotificationsListView.setEnabled(true);
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}
								});
								animation.setDuration(duration);
								containerLayout.startAnimation(animation);
							} else if (mItemPressed) {
								if (mIsDeleteEnabled) {
									Rect deleteHitRect = new Rect();
									deleteLayout.getHitRect(deleteHitRect);
									if (deleteHitRect.contains((int) event.getX(), (int) event.getY())) {
										RelativeLayout deleteModeContainerLayout = (RelativeLayout) mListItemInDeleteMode.findViewById(R.id.container_layout);
										RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) deleteModeContainerLayout.getLayoutParams();
										layoutParams.leftMargin = 0;
										layoutParams.rightMargin = 0;
										deleteModeContainerLayout.setLayoutParams(containerLayoutParams);
										// handleNotificationListItemDelete reads
										// mListItemInDeleteMode, so it must still be set here. The
										// removal's end action clears it.
										handleNotificationListItemDelete();
										mIsDeleteEnabled = false;
									} else {
										mNotificationsListView.setEnabled(false);
										final RelativeLayout listItemInDeleteModeContainerLayout = (RelativeLayout) mListItemInDeleteMode.findViewById(R.id.container_layout);
										final int currentLeftMargin = ((RelativeLayout.LayoutParams) listItemInDeleteModeContainerLayout.getLayoutParams()).leftMargin;
										final int leftMargin = -currentLeftMargin;
										Animation animation = new Animation() {
											@Override
											protected void applyTransformation(float interpolatedTime, Transformation t) {
												RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listItemInDeleteModeContainerLayout.getLayoutParams();
												layoutParams.leftMargin = currentLeftMargin + (int) ((leftMargin) * interpolatedTime);
												layoutParams.rightMargin = -layoutParams.leftMargin;
												listItemInDeleteModeContainerLayout.setLayoutParams(layoutParams);
											}
										};
										animation.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {

											}

											@Override
											public void onAnimationEnd(Animation animation) {
												mIsDeleteEnabled = false;
												mListItemInDeleteMode = null;
												mSwiping = false;
												mNotificationsListView.setEnabled(true);
											}

											@Override
											public void onAnimationRepeat(Animation animation) {

											}
										});
										animation.setDuration(SWIPE_DURATION);
										listItemInDeleteModeContainerLayout.startAnimation(animation);
									}
								} else {
									// getPositionForView returns INVALID_POSITION when the view is
									// not currently in the list, and then the tap does nothing.
									int position = mNotificationsListView.getPositionForView(containerLayout);
									if (position != ListView.INVALID_POSITION) {
										// Remembered so that onResume can hide this row's status
										// marker after the detail screen closes.
										mSelectedNotification = mNotificationsAdapter.getNotification(position);
										Intent intent = new Intent(getActivity(), NotificationDetailActivity.class);
										// The detail screen receives only the notification id,
										// under this key.
										intent.putExtra("com.meldarel.volkswagen.controllers.notifications.notification_detail_activity.notification_id", mSelectedNotification.getId());
										startActivity(intent);
										getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									}
								}
							}
							// Cleared after every up event, whether it was a swipe, a tap or a
							// delete.
							mItemPressed = false;
							break;
						case MotionEvent.ACTION_MOVE:
							float x = event.getX() + v.getTranslationX();
							float deltaX = x - mDownX;
							float deltaXAbs = Math.abs(deltaX);
							if (!mSwiping) {
								// A swipe starts only once horizontal movement exceeds the system
								// touch slop. The list is then told not to intercept, so vertical
								// scrolling cannot take over the gesture.
								if (deltaXAbs > mSwipeSlop) {
									mSwiping = true;
									mNotificationsListView.requestDisallowInterceptTouchEvent(true);
								}
							}
							if (mSwiping) {
								Log.i(getActivity().getClass().getSimpleName(), "deltaX: " + deltaX);
								if (mIsDeleteEnabled) {
									// In an open row, the margin starts at minus the delete width
									// and follows the drag. With a 200 px width and a deltaX of
									// +80, it is -120.
									layoutParams.leftMargin = -deleteLayout.getWidth() + (int) deltaX;
									layoutParams.rightMargin = -layoutParams.leftMargin;
								} else {
									layoutParams.leftMargin = (int) deltaX;
									layoutParams.rightMargin = -layoutParams.leftMargin;
								}
								containerLayout.setLayoutParams(layoutParams);
							}
							break;
						case MotionEvent.ACTION_CANCEL:
							// A cancelled gesture puts the row back flush and ends the press. A
							// row that showed its delete area is then no longer in delete mode.
							layoutParams.leftMargin = 0;
							layoutParams.rightMargin = 0;
							containerLayout.setLayoutParams(layoutParams);
							mItemPressed = false;
							if (v == mListItemInDeleteMode) {
								mIsDeleteEnabled = false;
								mListItemInDeleteMode = null;
							}
							break;
						default:
							// Other actions return false. The handled ones consume the event.
							return false;
					}
					return true;
				}
			};
		}

		/**
		 * Removes the row that is currently in delete mode.
		 */
		private void handleNotificationListItemDelete() {
			ListView listView = mNotificationsListView;
			View view = mListItemInDeleteMode;
			animateRemoval(listView, view);
		}

		/**
		 * Records the top of each visible row except the removed one, keyed by item id. It then
		 * deletes the notification, and on the next pre-draw shifts each child back to its old top
		 * and animates it to its new one.
		 */
		private void animateRemoval(final ListView listView, View viewToRemove) {
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			for (int i = 0; i < listView.getChildCount(); ++i) {
				View view = listView.getChildAt(i);
				if (view != viewToRemove) {
					// Keyed by the adapter's item id at that position, so after the data change
					// the lookup finds the same item even if it now sits at another child index.
					long itemId = mNotificationsAdapter.getItemId(firstVisiblePosition + i);
					mItemIdTopMap.put(itemId, view.getTop());
				}
			}
			int position = mNotificationsListView.getPositionForView(viewToRemove);
			Notification notification = mNotificationsAdapter.getNotification(position);
			notification.delete();
			mNotificationsAdapter.remove(notification);
			mNotifications.remove(notification);
			final ViewTreeObserver observer = listView.getViewTreeObserver();
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				public boolean onPreDraw() {
					// The listener removes itself, so it runs for one frame only.
					observer.removeOnPreDrawListener(this);
					boolean firstAnimation = true;
					int firstVisiblePosition = listView.getFirstVisiblePosition();
					for (int i = 0; i < listView.getChildCount(); ++i) {
						final View child = listView.getChildAt(i);
						long itemId = mNotificationsAdapter.getItemId(firstVisiblePosition + i);
						Integer startTop = mItemIdTopMap.get(itemId);
						int top = child.getTop();
						if (startTop != null) {
							// startTop is an Integer compared with an int, so it is unboxed and
							// the values are compared.
							if (startTop != top) {
								int delta = startTop - top;
								child.setTranslationY(delta);
								child.animate().setDuration(MOVE_DURATION).translationY(0);
								// Only the first animation started gets the end action, so the
								// cleanup runs once.
								if (firstAnimation) {
									child.animate().withEndAction(new Runnable() {
										public void run() {
											mSwiping = false;
											mListItemInDeleteMode = null;
											mNotificationsListView.setEnabled(true);
											updateNoNewNotificationsLayoutVisibility();
										}
									});
									firstAnimation = false;
								}
							}
						} else {
							// A row with no recorded top has just come into view. It starts one
							// row height plus the divider below its place, or above it when it is
							// the first child. For example, height 100, divider 2, i=3 and top 300
							// give a start of 402.
							int childHeight = child.getHeight() + listView.getDividerHeight();
							startTop = top + (i > 0 ? childHeight : -childHeight);
							int delta = startTop - top;
							child.setTranslationY(delta);
							child.animate().setDuration(MOVE_DURATION).translationY(0);
							if (firstAnimation) {
								child.animate().withEndAction(new Runnable() {
									public void run() {
										mSwiping = false;
										mListItemInDeleteMode = null;
										mNotificationsListView.setEnabled(true);
										updateNoNewNotificationsLayoutVisibility();
									}
								});
								firstAnimation = false;
							}
						}
					}
					// With no row left to animate, the shared state is restored at once.
					if (firstAnimation) {
						mSwiping = false;
						mListItemInDeleteMode = null;
						mNotificationsListView.setEnabled(true);
						updateNoNewNotificationsLayoutVisibility();
					}
					// Emptied so that the next removal starts from a clean map.
					mItemIdTopMap.clear();
					// Returning true lets this frame draw with the starting translations applied.
					return true;
				}
			});
		}

		private void showActivityIndicator() {
			// Zooms the title out, hides it, then zooms the spinning indicator in. The two
			// animations are chained through their listeners.
			Animation zoomOutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.zoom_out);
			final Animation zoomInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.zoom_in);
			zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mActionBarTitleTextView.setVisibility(View.INVISIBLE);
					mActionBarCircularActivityIndicator.startAnimation(zoomInAnimation);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mActionBarCircularActivityIndicator.setVisibility(View.VISIBLE);
					mActionBarCircularActivityIndicator.startAnimating();
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			mActionBarTitleTextView.startAnimation(zoomOutAnimation);
		}

		private void hideActivityIndicator() {
			// The reverse of showActivityIndicator: the indicator zooms out, then the title zooms
			// back in while the indicator stops and is hidden.
			Animation zoomOutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.zoom_out);
			final Animation zoomInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.zoom_in);
			zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mActionBarTitleTextView.setVisibility(View.VISIBLE);
					mActionBarTitleTextView.startAnimation(zoomInAnimation);
					mActionBarCircularActivityIndicator.stopAnimating();
					mActionBarCircularActivityIndicator.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			mActionBarCircularActivityIndicator.startAnimation(zoomOutAnimation);
		}

		/**
		 * Registers a listener with the session, shows the indicator at once, and starts the
		 * session request 2000 ms later.
		 */
		private void requestNotifications() {
			final Session session = Session.getInstance(getActivity());
			session.setOnNotificationsRequestListener(new Session.OnNotificationsRequestListener() {
				// Item count taken when the listener is created, used as the baseline for counting
				// new items.
				private int itemsBeforeRequest = mNotifications.size();

				@Override
				public void onNotificationsRequestSuccess() {
					hideActivityIndicator();
					// Adds the growth since the baseline: 10 items before and 13 after add 3. The
					// baseline then moves up, so a later success counts only items added after it.
					mNewNotificationsCounter += (session.getUser().getNotificationList().size() - itemsBeforeRequest);
					itemsBeforeRequest = session.getUser().getNotificationList().size();
					if (mNewNotificationsCounter > 0) {
						mNotifications = session.getUser().getNotificationList();
						mNotificationsAdapter.reload(mNotifications);
						// Puts the row at index counter at the top, leaving the counted rows above
						// it. For example, 3 leaves rows 0 to 2 above, and the scroll listener
						// then shows "3".
						mNotificationsListView.setSelection(mNewNotificationsCounter);
						mNewNotificationsCounterTextView.setAlpha(0.6f);
						mNewNotificationsCounterTextView.setText(String.format("%d", mNewNotificationsCounter));
					}
					updateNoNewNotificationsLayoutVisibility();
				}

				@Override
				public void onNotificationsRequestFail(Exception e) {
					// On failure the title comes back and the list stays as it was.
					hideActivityIndicator();
				}
			});
			// The Handler runs the delayed request on the looper of the calling thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					session.requestNotifications();
				}
			}, 2000);
			showActivityIndicator();
		}

		/**
		 * Closes the screen with the same fade transition as the back button.
		 */
		private void finishActivity() {
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}
}
